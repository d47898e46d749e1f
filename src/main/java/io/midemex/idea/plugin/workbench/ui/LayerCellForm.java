/*
 * A single row showing one layer: a name label that can carry an icon, and a checkbox on the right
 * whose icon shows visible or invisible. Callers set the text, icon, visibility and selection
 * colors per row, and can attach mouse listeners to the label and action listeners to the
 * checkbox. setPrefferedWidth fixes the row width and gives the label that width minus a scaled 32
 * units. The panel and both children are made non-focusable.
 */
package io.midemex.idea.plugin.workbench.ui;

import com.intellij.ui.components.JBCheckBox;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.util.ui.UIUtil;

import icons.MidemexIcons;

import io.midemex.idea.plugin.Theme;
import io.midemex.idea.plugin.common.ui.DisposableForm;
import io.midemex.idea.plugin.common.ui.UIUtils;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.plaf.FontUIResource;
import javax.swing.text.StyleContext;

public class LayerCellForm extends DisposableForm {

    private JPanel mainPanel;
    private JBCheckBox visibilityCheckbox;
    private JLabel layerName;

    public LayerCellForm() {
        $$$setupUI$$$();
        // Applied after setup, so these replace the icon set there: unchecked shows the invisible
        // icon and checked shows the visible one.
        visibilityCheckbox.setIcon(MidemexIcons.LAYER_INVISIBLE);
        visibilityCheckbox.setSelectedIcon(MidemexIcons.LAYER_VISIBLE);
        visibilityCheckbox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, UIUtils.sysScale(5)));
        // Replaces the 12-point font applied during setup.
        layerName.setFont(UIUtils.FONT_DEFAULT);
        layerName.setMinimumSize(UIUtils.sysScale(10, 10));
    }

    /**
     * @param name      - name of layer
     * @param secondary - secondary styling
     */
    public void setName(String name, boolean secondary) {
        layerName.setText(name);
        // Secondary rows use the theme's secondary text color; others use the primary color.
        if (secondary) {
            layerName.setForeground(Theme.getTextSecondaryColor());
        } else {
            layerName.setForeground(Theme.getTextPrimaryColor());
        }
    }

    /**
     * For selected rows the label foreground becomes the tree selection color; the unselected
     * branch leaves the foreground as setName last set it.
     */
    public void updateBackground(boolean selected, boolean focused) {
        mainPanel.setBackground(UIUtil.getListBackground());
        if (selected) {
            layerName.setForeground(UIUtil.getTreeSelectionForeground());
            // The focused flag chooses between the focused and unfocused selection background,
            // applied to both panel and checkbox.
            mainPanel.setBackground(UIUtil.getTreeSelectionBackground(focused));
            visibilityCheckbox.setBackground(UIUtil.getTreeSelectionBackground(focused));
        } else {
            mainPanel.setBackground(UIUtil.getTreeBackground());
            visibilityCheckbox.setBackground(UIUtil.getTreeBackground());
        }
    }

    public void setIcon(Icon icon) {
        layerName.setIcon(icon);
    }

    public void setVisibility(boolean visible) {
        visibilityCheckbox.setSelected(visible);
    }

    public void setVisibilityEnabled(boolean enabled) {
        // Hides the checkbox rather than disabling it.
        visibilityCheckbox.setVisible(enabled);
    }

    public void addTextListener(MouseListener listener) {
        layerName.addMouseListener(listener);
    }

    public void addCheckBoxListener(ActionListener listener) {
        visibilityCheckbox.addActionListener(listener);
    }

    /**
     * Keeps the current preferred height and clamps both dimensions to at least 1. For example,
     * width 200 at scale 1 gives a 168-wide label, while width 20 gives a label width of 1 because
     * 20-32 is negative.
     */
    public void setPrefferedWidth(int width) {
        int desiredHeight = mainPanel.getPreferredSize().height;
        Dimension dimension = new Dimension(Math.max(1, width), Math.max(1, desiredHeight));
        mainPanel.setSize(dimension);
        mainPanel.setPreferredSize(dimension);
        Dimension nameDimension = new Dimension(Math.max(1, width - UIUtils.sysScale(32)), Math.max(1, layerName.getPreferredSize().height));
        layerName.setPreferredSize(nameDimension);
    }

    @Override
    public JComponent getComponent() {
        return mainPanel;
    }

    private void $$$setupUI$$$() {
        mainPanel = new JPanel();
        // One row and two columns, with insets of 5 top, 0 left, 5 bottom and 11 right, and no
        // gaps.
        mainPanel.setLayout(new GridLayoutManager(1, 2, new Insets(5, 0, 5, 11), 0, 0, false, false));
        mainPanel.setFocusable(false);
        mainPanel.setRequestFocusEnabled(false);
        mainPanel.setVerifyInputWhenFocusTarget(false);
        layerName = new JLabel();
        layerName.setFocusable(false);
        // A null name and style -1 keep the label's current family and style; only the size
        // changes to 12.
        Font layerNameFont = $$$getFont$$$(null, -1, 12, layerName.getFont());
        if (layerNameFont != null) {
            layerName.setFont(layerNameFont);
        }
        layerName.setRequestFocusEnabled(false);
        layerName.setText("Layer");
        layerName.setVerifyInputWhenFocusTarget(false);
        // The label column can grow and fills horizontally, taking the space the checkbox leaves.
        mainPanel.add(layerName, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        visibilityCheckbox = new JBCheckBox();
        visibilityCheckbox.setFocusPainted(false);
        visibilityCheckbox.setFocusable(false);
        visibilityCheckbox.setHideActionText(false);
        visibilityCheckbox.setIcon(new ImageIcon(getClass().getResource("/icons/layer_visible.png")));
        visibilityCheckbox.setRequestFocusEnabled(false);
        // The checkbox sits at the east edge of its column without stretching.
        mainPanel.add(visibilityCheckbox, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    }

    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }

    /**
     * Builds a font from the requested name, style and size. It uses currentFont's values for a
     * null name, a negative style or size, or a name whose font cannot display 'a' and '1'. On
     * macOS a plain Font of that family is created; elsewhere StyleContext supplies it. The result
     * is wrapped in FontUIResource unless it already is one.
     */
    private Font $$$getFont$$$(String fontName, int style, int size, Font currentFont) {
        if (currentFont == null) return null;
        String resultName;
        if (fontName == null) {
            resultName = currentFont.getName();
        } else {
            Font testFont = new Font(fontName, Font.PLAIN, 10);
            if (testFont.canDisplay('a') && testFont.canDisplay('1')) {
                resultName = fontName;
            } else {
                resultName = currentFont.getName();
            }
        }
        Font font = new Font(resultName, style >= 0 ? style : currentFont.getStyle(), size >= 0 ? size : currentFont.getSize());
        boolean isMac = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH).startsWith("mac");
        Font fontWithFallback = isMac ? new Font(font.getFamily(), font.getStyle(), font.getSize()) : new StyleContext().getFont(font.getFamily(), font.getStyle(), font.getSize());
        return fontWithFallback instanceof FontUIResource ? fontWithFallback : new FontUIResource(fontWithFallback);
    }

}
