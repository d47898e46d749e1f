/*
 * A titled section of the layer info panel: a header row with a title and an optional toolbar, and
 * a content column below it. Passing a null title hides the header. The borderless flag decides
 * whether a bottom separator is drawn and whether the content gap is 5 or 10 pixels. Content is
 * added through addContent, which spaces items after the first.
 */
package io.midemex.idea.plugin.workbench.ui.layerinfo;

import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import io.midemex.idea.plugin.Theme;
import io.midemex.idea.plugin.common.ui.UIUtils;
import io.midemex.idea.plugin.model.api.Value;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;

public class LayerInfoSectionForm {
  private JPanel mainPanel;
  private JPanel headPanel;
  private JPanel contentPanel;
  private JLabel titlelabel;
  private JPanel toolbarPanel;
  private JPanel contentBorderPanel;

  public LayerInfoSectionForm(String title, boolean borderless) {
    // Must run first, since it creates every panel the rest of the constructor configures.
    $$$setupUI$$$();
    if (title == null) {
      headPanel.setVisible(false);
    }
    else {
      titlelabel.setFont(UIUtils.FONT_HEADER);
      titlelabel.setText(title);
      headPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Theme.getSeparatorColor()));
    }

    // Non-borderless sections get a bottom separator line plus a 10px gap below the content.
    if (!borderless) {
      CompoundBorder border = new CompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Theme.getSeparatorColor()), BorderFactory.createEmptyBorder(0, 0, 10, 0));
      mainPanel.setBorder(border);
    }

    contentBorderPanel.setBorder(BorderFactory.createEmptyBorder(borderless ? 5 : 10, 0, 0, 0));

    // Stays hidden until setToolbar supplies a toolbar.
    toolbarPanel.setVisible(false);

    // Replaces the BorderLayout set in setup so that added components stack vertically.
    contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
  }

  public void setToolbar(ActionToolbar toolbar) {
    toolbarPanel.add(toolbar.getComponent());
    toolbarPanel.setVisible(true);
  }

  public JPanel getToolbarPanel() {
    return toolbarPanel;
  }
  public void clear() {
    contentPanel.removeAll();
  }

  public void addContent(JComponent component) {
    // Items after the first that have no border get 3px of top spacing; a component with its own
    // border keeps it and gets no gap.
    if (contentPanel.getComponentCount() > 0 && component.getBorder() == null) {
      component.setBorder(BorderFactory.createEmptyBorder(3, 0, 0, 0));
    }
    contentPanel.add(component);
  }

  public void addKeyValueLabel(String key, String value) {
    if (value != null) {
      addContent(LayerInfoFactory.createKeyValueLabel(key, value));
    }
  }

  public void addKeyValueLabel(String key, Value value, String suffix) {
    if (value != null) {
      // Formats with at most three decimals, e.g. 12.34567 becomes "12.346" and 10.0 becomes "10",
      // then appends the suffix such as "px". A null value adds nothing.
      String val = new DecimalFormat("#.###").format(value.getValue());
      addKeyValueLabel(key, val + suffix);
    }
  }

  public void addLabel(String text) {
    addContent(LayerInfoFactory.createCopyableLabel(text, false));
  }

  public void hide() {
    mainPanel.setVisible(false);
  }

  public void show() {
    mainPanel.setVisible(true);
  }

  public JPanel getComponent() {
    return mainPanel;
  }

  /**
   * Builds a two-row grid. Row 0 is the header, holding the title on the left and the toolbar on
   * the right. Row 1 is the content holder, which wraps contentPanel. The header and the content
   * holder both have a 10px left inset.
   */
  private void $$$setupUI$$$() {
    mainPanel = new JPanel();
    mainPanel.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), 0, 0, false, false));
    mainPanel.setAlignmentX(0.0f);
    mainPanel.setAlignmentY(0.0f);

    headPanel = new JPanel();
    headPanel.setLayout(new GridLayoutManager(1, 2, new Insets(0, 10, 0, 0), 0, 0, false, false));
    headPanel.setAlignmentX(0.0f);
    headPanel.setAlignmentY(0.0f);
    mainPanel.add(headPanel, new GridConstraints(0, 0, 1, 1, 1, 1, 3, 3, null, null, null));

    titlelabel = new JLabel();
    titlelabel.setText("Inner Shadows");
    headPanel.add(titlelabel, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));

    toolbarPanel = new JPanel();
    toolbarPanel.setLayout(new BorderLayout(0, 0));
    headPanel.add(toolbarPanel, new GridConstraints(0, 1, 1, 1, 4, 0, 3, 3, null, null, null));

    contentBorderPanel = new JPanel();
    contentBorderPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 10, 0, 0), 0, 0, false, false));
    mainPanel.add(contentBorderPanel, new GridConstraints(1, 0, 1, 1, 0, 3, 3, 7, null, null, null));

    contentPanel = new JPanel();
    contentPanel.setLayout(new BorderLayout(0, 0));
    contentBorderPanel.add(contentPanel, new GridConstraints(0, 0, 1, 1, 0, 3, 3, 3, null, null, null));
  }

  public JComponent $$$getRootComponent$$$() {
    return mainPanel;
  }

}
