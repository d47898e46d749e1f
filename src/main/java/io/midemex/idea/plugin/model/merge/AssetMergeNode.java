/*
 * Pairs a left and a right Asset under one name with their MergeType and ImportSettings; the short
 * constructor derives the type from AssetUtil.compareAssets and the settings from the right asset.
 * Nodes sort by name and report validity from a flag combined with an Android resource name check.
 */
package io.midemex.idea.plugin.model.merge;

import com.intellij.openapi.util.text.StringUtil;

import io.midemex.idea.plugin.util.AssetUtil;

import org.jetbrains.annotations.NotNull;

public class AssetMergeNode implements Comparable<AssetMergeNode> {
  /**
   * Whole-name match of lowercase letters, digits and underscores with an optional .9 suffix:
   * ic_launcher and ic_launcher.9 pass, IcLauncher does not.
   */
  public static final String ANDROID_RESOURCE_PATTERN = "[a-z0-9_]+(\\.9)?";

  private String name;
  private MergeType type;
  private Asset left;
  private Asset right;
  private ImportSettings settings;
  private boolean valid = true;

  public AssetMergeNode(String name, MergeType type, Asset left, Asset right, ImportSettings settings) {
    this.name = name;
    this.type = type;
    this.left = left;
    this.right = right;
    this.settings = settings;
  }

  public AssetMergeNode(String name, Asset left, Asset right) {
    this(name, AssetUtil.compareAssets(left, right), left, right, ImportSettings.generateImportSettings(right));
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
    // Renaming clears any earlier invalid mark, so the pattern check alone decides until
    // setValid(false) is called again.
    valid = true;
  }

  public MergeType getType() {
    return type;
  }

  public Asset getLeft() {
    return left;
  }

  public Asset getRight() {
    return right;
  }

  public ImportSettings getSettings() {
    return settings;
  }

  public boolean canBeSelected() {
    return settings != null && settings.isBitmapAvailable();
  }

  public boolean hasSelected() {
    return settings != null && settings.isSelected();
  }

  public boolean isAllSelected() {
    return settings != null && settings.isAllSelected();
  }

  public boolean isValid() {
    return valid && getName().matches(ANDROID_RESOURCE_PATTERN);
  }

  public void setValid(boolean valid) {
    this.valid = valid;
  }

  @Override
  public int compareTo(@NotNull AssetMergeNode node) {
    // The false argument keeps the name comparison case-sensitive.
    return StringUtil.compare(name, node.name, false);
  }

  @Override
  public String toString() {
    return getName();
  }
}
