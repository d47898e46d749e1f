/*
 * Holds one named asset as bitmap files keyed by Scale plus an optional vector file, and lazily
 * builds a preview image from them. getPreview tries bitmaps first, from the last declared Scale
 * constant backwards, then falls back to rendering the vector file's text; the image and the scale
 * it came from are cached in preview and previewScale.
 */
package io.midemex.idea.plugin.model.merge;

import com.google.common.base.Charsets;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;

import io.midemex.idea.plugin.common.ui.UIUtils;
import io.midemex.idea.plugin.model.api.Scale;
import io.midemex.idea.plugin.service.VectorGraphicsService;

import java.awt.image.BufferedImage;
import java.io.InputStreamReader;
import java.util.EnumMap;
import java.util.Map;

public class Asset {
  private String name;
  private String alias;
  private Map<Scale, VirtualFile> images = new EnumMap<>(Scale.class);
  private VirtualFile vectorImage;

  private BufferedImage preview;
  private Scale previewScale;

  public Asset(String name) {
    this(name, new EnumMap<>(Scale.class));
  }

  public Asset(String name, Map<Scale, VirtualFile> images) {
    this(name, name, images);
  }

  public Asset(String name, String alias, Map<Scale, VirtualFile> images) {
    this.name = name;
    this.alias = alias;
    // Entries are copied into this asset's own EnumMap, so later changes to the caller's map are
    // not seen; setImages, by contrast, stores the given map itself.
    this.images.putAll(images);
  }

  public String getName() {
    return name;
  }

  public String getAlias() {
    return alias;
  }

  public void setAlias(String alias) {
    this.alias = alias;
  }

  public Map<Scale, VirtualFile> getImages() {
    return images;
  }

  public void setImages(Map<Scale, VirtualFile> images) {
    this.images = images;
  }

  public VirtualFile getImage(Scale scale) {
    return images.get(scale);
  }

  public void setImage(Scale scale, VirtualFile imageFile) {
    images.put(scale, imageFile);
  }

  public VirtualFile getVectorImage() {
    return vectorImage;
  }

  public void setVectorImage(VirtualFile vectorImage) {
    this.vectorImage = vectorImage;
  }

  public BufferedImage getPreview() {
    // Only a non-null preview is cached, so an asset with nothing readable is scanned again on
    // every call.
    if (preview != null) return preview;

    Scale[] scales = Scale.values();
    for (int i = scales.length - 1; i >= 0; --i) {
      VirtualFile imageFile = getImage(scales[i]);
      if (imageFile != null) {
        preview = UIUtils.readImage(imageFile);
        if (preview != null) {
          previewScale = scales[i];
          break;
        }
      }
    }

    if (preview != null) return preview;
    if (getVectorImage() == null) return null;

    // Any failure while reading or rendering the vector file is swallowed, and the method then
    // returns null.
    try {
      String vdString = FileUtil.loadTextAndClose(new InputStreamReader(getVectorImage().getInputStream(), Charsets.UTF_8));
      vdString = StringUtil.trim(vdString);
      if (!StringUtil.isEmpty(vdString)) {
        preview = VectorGraphicsService.getInstance().getVDImage(vdString);
        previewScale = Scale.mdpi;
      }
    } catch (Exception e) {
    }

    return preview;
  }

  /**
   * Replaces the cached preview without touching previewScale, which keeps its previous value.
   */
  public void setPreview(BufferedImage preview) {
    this.preview = preview;
  }

  public Scale getPreviewScale() {
    return previewScale;
  }
}
