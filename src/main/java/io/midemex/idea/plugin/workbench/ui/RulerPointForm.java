/*
 * Keeps the ruler point of the workbench and two text fields showing its x and y in dp in step, in
 * both directions. When the user edits either field, both fields are parsed. If the ruler is on
 * and both parse, the dp values become a canvas point that is stored as the ruler point, and
 * RulerPointEntered is posted. When RulerPointMoved arrives on the project event bus, the point's
 * dp coordinates are written back into the fields, and lastX and lastY keep that write from
 * posting again. The form registers for events when it is built, and dispose must be called to
 * unregister it.
 */
package io.midemex.idea.plugin.workbench.ui;

import com.google.common.eventbus.Subscribe;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import io.midemex.idea.plugin.Theme;
import io.midemex.idea.plugin.common.ui.Form;
import io.midemex.idea.plugin.event.editor.RulerPointEntered;
import io.midemex.idea.plugin.event.editor.RulerPointMoved;
import io.midemex.idea.plugin.toolwindow.MidemexManager;
import io.midemex.idea.plugin.workbench.WorkbenchInfo;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class RulerPointForm implements Form {
    private JPanel mainPanel;
    private JTextField x;
    private JTextField y;
    private JLabel yLabel;
    private JLabel xDpLabel;
    private JLabel xLabel;
    private JLabel yDpLabel;
    
    private Project project;
    /**
     * lastX and lastY hold the text this form last wrote itself, until the user edits that field
     * and clears it. The document listeners compare
     * against them so the setText calls in updateBounds do not post RulerPointEntered again and
     * loop.
     */
    private String lastX;
    private String lastY;

    public RulerPointForm(Project project) {
        this.project = project;
        // Creates every component, so it must run before any field or label is used.
        $$$setupUI$$$();

        // No listeners are attached yet, so clearing the fields here posts nothing.
        x.setText("");
        y.setText("");

        // Subscribes rulerPointChanged to RulerPointMoved; dispose undoes this.
        MidemexManager.registerEventListener(project, this);
        
        xLabel.setForeground(Theme.getTextSecondaryColor());
        xDpLabel.setForeground(Theme.getTextSecondaryColor());
        yLabel.setForeground(Theme.getTextSecondaryColor());
        yDpLabel.setForeground(Theme.getTextSecondaryColor());

        x.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent documentEvent) {
                handleUpdate();
            }

            @Override
            public void removeUpdate(DocumentEvent documentEvent) {
                // A removal that leaves the field empty is ignored. Clearing a field posts
                // nothing, and neither does the remove half of setText, which replaces the old
                // text by removing it and then inserting the new text.
                if (!StringUtil.isEmpty(x.getText())) {
                    handleUpdate();
                }
            }

            @Override
            public void changedUpdate(DocumentEvent documentEvent) {
                handleUpdate();
            }

            private void handleUpdate() {
                // Text equal to what updateBounds just wrote is skipped. For example, after lastX
                // becomes "12.5", the insert of "12.5" does nothing, while the user typing "12.55"
                // clears lastX and posts.
                if (!x.getText().equals(lastX)) {
                    lastX = null;
                    updateRulerPoint();
                }
            }
        });
        y.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent documentEvent) {
                handleUpdate();
            }

            @Override
            public void removeUpdate(DocumentEvent documentEvent) {
                if (!StringUtil.isEmpty(y.getText())) {
                    handleUpdate();
                }
            }

            @Override
            public void changedUpdate(DocumentEvent documentEvent) {
                handleUpdate();
            }

            private void handleUpdate() {
                if (!y.getText().equals(lastY)) {
                    lastY = null;
                    updateRulerPoint();
                }
            }
        });
    }
    
    private void updateRulerPoint() {
        WorkbenchInfo workbenchInfo = MidemexManager.getInstance(project).getWorkbenchInfo();

        // With the ruler off, typed values are dropped and the point is left unchanged.
        if (!workbenchInfo.rulerEnabled.get()) {
            return;
        }
        
        // Both fields are read on each edit, so a point is set only once both hold numbers.
        float xf = parseFloat(x.getText());
        float yf = parseFloat(y.getText());

        // Float.MIN_VALUE is what parseFloat returns for text that did not parse, including empty
        // text.
        if (xf != Float.MIN_VALUE && yf != Float.MIN_VALUE) {
            // dp is converted to bundle size first and then to canvas coordinates; the stored
            // point is in canvas space.
            Point point = workbenchInfo.convertToCanvas(workbenchInfo.dpToBundleSize(xf), workbenchInfo.dpToBundleSize(yf));
            workbenchInfo.setRulerPoint(point);

            MidemexManager.postEvent(project, new RulerPointEntered());
        }
    }

    /**
     * Catching Exception also covers the NullPointerException that Float.parseFloat throws for
     * null.
     */
    private float parseFloat(String value) {
        try {
            return Float.parseFloat(value);
        } catch (Exception e) {
            return Float.MIN_VALUE;
        }
    }

    @Subscribe
    public void rulerPointChanged(RulerPointMoved event) {
        updateBounds();
    }
    
    private void updateBounds() {
        WorkbenchInfo workbenchInfo = MidemexManager.getInstance(project).getWorkbenchInfo();

        if (!workbenchInfo.rulerEnabled.get()) {
            return;
        }

        // Reads the bundle-space ruler point and converts each axis to dp. String.valueOf then
        // gives text such as "3.0" for 3f.
        float xf = workbenchInfo.getDpSize(workbenchInfo.getBundleRulerPoint().x);
        float yf = workbenchInfo.getDpSize(workbenchInfo.getBundleRulerPoint().y);

        // lastX and lastY are set before setText so that the document listeners already see the
        // matching value.
        lastX = String.valueOf(xf);
        lastY = String.valueOf(yf);

        x.setText(lastX);
        y.setText(lastY);
    }

    @Override
    public JComponent getComponent() {
        return mainPanel;
    }

    public void dispose() {
        // Without this the event bus keeps a reference to the form and still delivers
        // RulerPointMoved.
        MidemexManager.unregisterEventListener(project, this);
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        mainPanel = new JPanel();
        // One row and six columns, in order: x label, x field, dp, y label, y field, dp.
        mainPanel.setLayout(new GridLayoutManager(1, 6, new Insets(0, 5, 0, 5), 0, 0, false, false));
        yLabel = new JLabel();
        yLabel.setText("y:");
        mainPanel.add(yLabel, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 1));
        xDpLabel = new JLabel();
        xDpLabel.setText("dp");
        mainPanel.add(xDpLabel, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        yDpLabel = new JLabel();
        yDpLabel.setText("dp");
        mainPanel.add(yDpLabel, new GridConstraints(0, 5, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        xLabel = new JLabel();
        xLabel.setText("x:");
        mainPanel.add(xLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        // Each text field sits in a BorderLayout panel that can grow and shrink, so the fields
        // stretch while the labels keep a fixed size.
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new BorderLayout(0, 0));
        mainPanel.add(panel1, new GridConstraints(0, 4, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        y = new JTextField();
        y.setColumns(5);
        panel1.add(y, BorderLayout.CENTER);
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new BorderLayout(0, 0));
        mainPanel.add(panel2, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        x = new JTextField();
        x.setColumns(5);
        panel2.add(x, BorderLayout.CENTER);
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }
}
