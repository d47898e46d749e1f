package io.midemex.idea.plugin.workbench.ui.layerinfo;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import io.midemex.idea.plugin.common.ui.DisposableForm;
import io.midemex.idea.plugin.model.api.Fill;
import io.midemex.idea.plugin.model.api.Gradient;
import io.midemex.idea.plugin.model.api.GradientColor;
import io.midemex.idea.plugin.model.api.Project;
import io.midemex.idea.plugin.model.api.Value;
import io.midemex.idea.plugin.model.api.XY;
import io.midemex.idea.plugin.workbench.WorkbenchInfo;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class GradientForm extends DisposableForm {
    private JPanel mainPanel;
    private JPanel painterPanel;
    private JPanel infoPanel;
    private JPanel namePanel;
    private JPanel partsPanel;
    private JPanel bottomPanel;
    private Fill fill;
    private int levels;

    public GradientForm(Project apiProject, WorkbenchInfo info, Fill fill, boolean forWeb) {
        this.fill = fill;
        $$$setupUI$$$();

        namePanel.setLayout(new BoxLayout(namePanel, BoxLayout.Y_AXIS));
        infoPanel.setLayout(new BoxLayout(infoPanel, BoxLayout.Y_AXIS));

        Gradient gradient = fill.getGradient();

        if (gradient.getName() != null) {
            int idx = gradient.getName().lastIndexOf('=');
            String name = idx < 0 ? gradient.getName() : gradient.getName().substring(idx + 1);
            namePanel.add(LayerInfoFactory.createKeyValueLabel("Gradient", name));
        }

        StringBuilder sb = new StringBuilder();
        if (fill.getType() != null) {
            sb.append(StringUtil.capitalize(fill.getType())).append(' ');
        }
        sb.append("Gradient Fill");
        infoPanel.add(LayerInfoFactory.createCopyableLabel(sb.toString(), false));

        addKeyValueLabel("Scale", fill.getScale(), "%");
        addKeyValueLabel("Angle", fill.getAngle(), "\u00b0");
        boolean dither = fill.getDither() != null ? fill.getDither() : false;
        if (dither) {
            addKeyValueLabel("Dither", String.valueOf(dither));
        }

        partsPanel.setLayout(new GridLayoutManager(gradient.getColors().size(), 2, new Insets(0, 0, 0, 0), 5, 0));
        int i = 0;
        for (GradientColor gc : gradient.getColors()) {
            JTextPane pLabel = LayerInfoFactory.createCopyableLabel(Math.round(100.0f * gc.getLocation() / getGradientLevels()) + "%", true);
            StyledDocument doc = pLabel.getStyledDocument();
            SimpleAttributeSet center = new SimpleAttributeSet();
            StyleConstants.setAlignment(center, StyleConstants.ALIGN_RIGHT);
            doc.setParagraphAttributes(0, doc.getLength(), center, false);
            GridConstraints gridConstraints =
                    new GridConstraints(i, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                            GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                            GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                            null, null, null);
            partsPanel.add(pLabel, gridConstraints);

            gridConstraints =
                    new GridConstraints(i, 1, 1, 1, GridConstraints.ANCHOR_NORTHWEST, GridConstraints.FILL_HORIZONTAL,
                            GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                            GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                            null, null, null);
            partsPanel.add(LayerInfoFactory.createColorLabel(apiProject, gc.getColor(), forWeb), gridConstraints);
            i++;
        }

        if (gradient.getFrom() == null && gradient.getTo() == null) {
            bottomPanel.setVisible(false);
        } else {
            StringBuilder xysb = new StringBuilder("<html>(");
            appendXY(xysb, gradient.getFrom(), info);
            xysb.append(") &rarr; (");
            appendXY(xysb, gradient.getTo(), info);
            xysb.append(")</html>");
            bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.Y_AXIS));
            bottomPanel.add(LayerInfoFactory.createCopyableLabel(xysb.toString(), true));
        }
    }


    private void appendXY(StringBuilder sb, XY xy, WorkbenchInfo info) {
        if (xy == null) {
            return;
        }
        sb.append("x: ").append(info.getDpSizeLabel(xy.getX())).append(" y: ").append(info.getDpSizeLabel(xy.getY()));
    }

    private void addKeyValueLabel(String key, Value value, String suffix) {
        if (value != null) {
            String val = new DecimalFormat("#.###").format(value.getValue());
            addKeyValueLabel(key, val + suffix);
        }
    }

    private void addKeyValueLabel(String key, String value) {
        if (value != null) {
            infoPanel.add(LayerInfoFactory.createKeyValueLabel(key, value));
        }
    }

    private int getGradientLevels() {
        if (levels == 0) {
            levels = fill.getGradient().getInterfaceIconFrameDimmed() > 0 ?
                            fill.getGradient().getInterfaceIconFrameDimmed() : 4096;
        }
        return levels;
    }

    @Override
    public JComponent getComponent() {
        return mainPanel;
    }

    private void createUIComponents() {
        painterPanel = LayerInfoFactory.createGradientPanel(fill, getGradientLevels());
        painterPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        createUIComponents();
        mainPanel = new JPanel();
        mainPanel.setLayout(new GridLayoutManager(4, 2, new Insets(0, 0, 0, 0), 0, 0, false, false));
        mainPanel.add(painterPanel, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(30, 30), new Dimension(30, 30), new Dimension(30, 30)));
        infoPanel = new JPanel();
        infoPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        mainPanel.add(infoPanel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        namePanel = new JPanel();
        namePanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        mainPanel.add(namePanel, new GridConstraints(0, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        partsPanel = new JPanel();
        partsPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        mainPanel.add(partsPanel, new GridConstraints(2, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        bottomPanel = new JPanel();
        bottomPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        mainPanel.add(bottomPanel, new GridConstraints(3, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }
}
