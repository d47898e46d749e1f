/*
 * Static helpers for the layer info panel. They pick the platform-specific form, build gradient
 * previews, and produce read-only HTML text panes, optionally with a copy-to-clipboard button.
 * They also build HTML snippets whose keys are drawn in the theme's secondary text colour.
 */
package io.midemex.idea.plugin.workbench.ui.layerinfo;

import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.ide.CopyPasteManager;
import com.intellij.openapi.util.Pair;

import icons.MidemexIcons;

import io.midemex.idea.plugin.PluginUtil;
import io.midemex.idea.plugin.Theme;
import io.midemex.idea.plugin.common.ui.ColorCellForm;
import io.midemex.idea.plugin.common.ui.UIUtils;
import io.midemex.idea.plugin.common.ui.model.BundleModel;
import io.midemex.idea.plugin.common.util.ActionUtil;
import io.midemex.idea.plugin.components.GradientPainter;
import io.midemex.idea.plugin.model.api.Color;
import io.midemex.idea.plugin.model.api.Fill;
import io.midemex.idea.plugin.model.api.GradientColor;
import io.midemex.idea.plugin.model.api.Platform;
import io.midemex.idea.plugin.model.api.Project;
import io.midemex.idea.plugin.model.api.Value;
import io.midemex.idea.plugin.util.AssetUtil;
import io.midemex.idea.plugin.workbench.WorkbenchInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.datatransfer.StringSelection;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.text.DefaultCaret;

public final class LayerInfoFactory {

  private LayerInfoFactory() {
  }

  /**
   * The Android form is used only when the IDE project has an Android facet and the bundle targets
   * Android; every other case gets the web form.
   */
  public static LayerInfoForm create(Project apiProject, BundleModel bundleModel, WorkbenchInfo info) {
    if (PluginUtil.hasAndroidFacet(info.getProject()) && bundleModel.getBundle().getType() == Platform.android) {
      return new AndroidLayerInfoForm(apiProject, bundleModel, info);
    }
    else {
      return new WebLayerInfoForm(apiProject, bundleModel, info);
    }
  }

  public static GradientPainter createGradientPanel(Fill fill, int levels) {
    GradientPainter gp = new GradientPainter(levels);
    Value angle = fill.getAngle();
    // An explicit fill angle wins; otherwise one is derived from the gradient, and if that is null
    // too the painter keeps its own default.
    if (angle == null) {
      angle = AssetUtil.calcAngle(fill.getGradient());
    }
    if (angle != null) {
      gp.setAngle(angle.getValue());
    }
    Value scale = fill.getScale();
    if (scale != null) {
      // Scale is a percentage, e.g. 150 becomes 1.5.
      gp.setScale(scale.getValue() / 100.0f);
    }
    // Stops are added in the gradient's order, each with its own location.
    for(GradientColor color : fill.getGradient().getColors()) {
      gp.addColor(color.getColor().getColorObject(), color.getLocation());
    }
    // Radial if either the fill or its gradient says "radial"; otherwise the painter's default is
    // left as is.
    if ("radial".equals(fill.getType()) || "radial".equals(fill.getGradient().getType())) {
      gp.setRadial(true);
    }
    // Width 0 leaves the width to the layout, while the height is fixed at 25.
    gp.setPreferredSize(new Dimension(0, 25));
    return gp;
  }

  public static JComponent createKeyValueLabel(String key, String value) {
    String color = UIUtils.colorToHex(Theme.getTextSecondaryColor());
    // The key is wrapped in the secondary colour and followed by a colon and a non-breaking space;
    // no copy button is added.
    return createClipboardPanel("<span style='color:" + color + "'>" + key + ":</span>&nbsp;" + value, true, null);
  }

  public static JComponent createGrayedLabel(String text) {
    String color = UIUtils.colorToHex(Theme.getTextSecondaryColor());
    return createClipboardPanel("<span style='color:" + color + "'>" + text + "</span>", true, null);
  }

  public static JComponent createColorLabel(Project project, Color color, boolean forWeb) {
    String name = AssetUtil.getColorName(project, color);
    ColorCellForm colorCellForm = new ColorCellForm(color, name, AssetUtil.isBrandbookColor(project, color), true, forWeb);
    return colorCellForm.getComponent();
  }

  /**
   * When clipboard is null the bare label is returned. Otherwise a copy button is added, and the
   * button copies the clipboard string, not the shown text.
   */
  public static JComponent createClipboardPanel(String text, boolean isHTML, String clipboard) {
    JComponent label = createCopyableLabel(text, isHTML);
    if (clipboard == null) {
      return label;
    }
    return createClipboardPanel(label, clipboard);
  }

  public static JComponent createClipboardPanel(JComponent component, String clipboard) {
    JPanel panel = new JPanel(new BorderLayout());
    // A zero minimum size lets layouts shrink the row below the label's width.
    panel.setMinimumSize(new Dimension(0,0));
    panel.add(component, BorderLayout.CENTER);

    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));

    AnAction copyAction = new AnAction("Copy to clipboard", "Copy to clipboard", MidemexIcons.COPY) {
      @Override
      public void actionPerformed(final AnActionEvent e) {
        StringSelection contents = new StringSelection(clipboard);
        CopyPasteManager.getInstance().setContents(contents);
      }
    };

    ActionToolbar toolbar = ActionUtil.createActionToolbar(buttonPanel, "Midemex.CopyToolbar", true, true, copyAction);
    buttonPanel.add(toolbar.getComponent());

    panel.add(buttonPanel, BorderLayout.EAST);
    return panel;
  }

  public static JTextPane createCopyableLabel(String text, boolean isHTML) {
    JTextPane pane = new JTextPane();
    pane.setFont(UIUtils.FONT_SMALL);
    pane.setEditable(false);
    pane.setBackground(Theme.getBackgroundColor());
    pane.setBorder(null);

    // NEVER_UPDATE keeps the caret from following text changes, so setting text does not move it.
    DefaultCaret caret = (DefaultCaret)pane.getCaret();
    caret.setUpdatePolicy(DefaultCaret.NEVER_UPDATE);

    // A 1x1 minimum lets surrounding layouts shrink the pane instead of honouring its text width.
    pane.setMinimumSize(new Dimension(1, 1));

    if (isHTML) {
      pane.setContentType("text/html");
      // HTML bodies are wrapped by createHtml so the rendered font matches FONT_SMALL.
      pane.setText(createHtml(text));
    }
    else {
      pane.setText(text);
    }

    return pane;
  }

  public static String createHtmlTable(List<List<Pair>> values) {
    StringBuilder sb = new StringBuilder("<table cellpadding=0 cellspacing=0>");
    String color = UIUtils.colorToHex(Theme.getTextSecondaryColor());
    int r = 0;
    for (List<Pair> row : values) {
      sb.append("<tr>");
      // Each pair becomes two cells: a right-aligned key with a colon in the secondary colour,
      // then its value. So a row of two pairs yields four cells.
      for (Pair<String, String> col : row) {
        sb.append("<td align='right' style='padding-right:3px;");
        // Rows after the first get 3px of top padding to space them apart.
        if (r > 0) {
          sb.append("padding-top:3px;");
        }
        sb.append("color:").append(color).append("'>").append(col.first).append(":</td>");
        sb.append("<td style='padding-right:10px;");
        if (r > 0) {
          sb.append("padding-top:3px;");
        }
        sb.append("'>").append(col.second).append("</td>");
      }
      sb.append("</tr>");
      r++;
    }
    sb.append("</table>");
    return sb.toString();
  }

  public static String createKeyValueHtml(List<Pair> values) {
    StringBuilder sb = new StringBuilder();
    String color = UIUtils.colorToHex(Theme.getTextSecondaryColor());
    // Each pair yields "key: value" followed by a line break, including after the last one.
    for (Pair<String, String> val : values) {
      sb.append("<span style='color:").append(color).append("'>").append(val.first).append(":</span> ").append(val.second).append("<br>");
    }
    return sb.toString();
  }

  /**
   * The div sets the point size and family of FONT_SMALL, because HTML content in a JTextPane does
   * not otherwise use the pane's font.
   */
  private static String createHtml(String body) {
    return "<html><div style='font:" + UIUtils.FONT_SMALL.getSize() + "pt " + UIUtils.FONT_SMALL.getFamily() + "'>" +
           body +
           "</div></html>";
  }
}
