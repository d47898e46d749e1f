/*
 * Shows a layer's position, size and up to four corner radii as small text labels, with a gear
 * toolbar whose popup toggles whether measurement units are rounded. The constructor builds the
 * component tree, restyles every caption and value label, and attaches the toolbar. Callers set
 * the unit suffix with setUnits, then call setBounds, which caches the values for the getters and
 * rewrites the labels. A null radius hides its row. Toggling the checkbox writes the shared
 * Settings state and posts a SettingsChanged event. The form re-renders only when setBounds is
 * called again.
 */
package io.midemex.idea.plugin.workbench.ui.layerinfo;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.ActionPopupMenu;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.ex.CheckboxAction;
import com.intellij.openapi.util.Pair;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import io.midemex.idea.plugin.PluginUtil;
import io.midemex.idea.plugin.Midemex;
import io.midemex.idea.plugin.Theme;
import io.midemex.idea.plugin.action.PopupMenuAction;
import io.midemex.idea.plugin.common.ui.DisposableForm;
import io.midemex.idea.plugin.common.ui.UIUtils;
import io.midemex.idea.plugin.common.util.ActionUtil;
import io.midemex.idea.plugin.event.application.SettingsChanged;
import io.midemex.idea.plugin.service.Settings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class BoundsInfoForm extends DisposableForm {

    /**
     * Value labels whose placeholder text from the layout setup is replaced on every setBounds
     * call; the matching *Label fields hold the fixed captions x:, w:, h: and y:.
     */
    private JLabel xText;
    private JLabel wText;
    private JLabel yText;
    private JLabel hText;
    private JPanel mainPanel;
    private JLabel xLabel;
    private JLabel wLabel;
    private JLabel hLabel;
    private JLabel yLabel;
    /**
     * Corner rows are indexed 1 to 4; each row's caption and value labels sit in the roundsPanel
     * of the same index, and setRounds hides that panel when its radius is null.
     */
    private JLabel roundsLabel1;
    private JLabel roundsText1;
    private JLabel roundsLabel2;
    private JLabel roundsLabel3;
    private JLabel roundsLabel4;
    private JLabel roundsText2;
    private JLabel roundsText3;
    private JLabel roundsText4;
    private JPanel roundsPanel1;
    private JPanel roundsPanel2;
    private JPanel roundsPanel3;
    private JPanel roundsPanel4;
    /**
     * Holds the gear toolbar in the top-right cell of mainPanel's first row.
     */
    private JPanel toolbarPanel;

    /**
     * Suffix appended to every displayed number, including radii; it stays null until setUnits is
     * called.
     */
    private String units;

    /**
     * Last values passed to setBounds, returned unchanged by the getters; they are 0 before the
     * first call.
     */
    private float x;
    private float y;
    private float w;
    private float h;

    /**
     * Last corner radii passed to setBounds as a caption and value pair; null means that corner
     * row is hidden, and all four are null before the first call.
     */
    private Pair<String, Float> radius1;
    private Pair<String, Float> radius2;
    private Pair<String, Float> radius3;
    private Pair<String, Float> radius4;

    public BoundsInfoForm() {
        // Must run first because it creates every component field; the setup calls below would
        // throw NullPointerException without it.
        $$$setupUI$$$();
        // setupLabel replaces the fixed foreground colour assigned during layout with the theme's
        // secondary text colour, so captions follow the current theme.
        setupLabel(xLabel);
        setupLabel(yLabel);
        setupLabel(wLabel);
        setupLabel(hLabel);
        setupLabel(roundsLabel1);
        setupLabel(roundsLabel2);
        setupLabel(roundsLabel3);
        setupLabel(roundsLabel4);
        setupText(xText);
        setupText(yText);
        setupText(wText);
        setupText(hText);
        setupText(roundsText1);
        setupText(roundsText2);
        setupText(roundsText3);
        setupText(roundsText4);

        // The first radius row gets a 7 pixel top gap to separate it from the coordinate grid; the
        // other rows are spaced 2 pixels apart.
        roundsPanel1.setBorder(BorderFactory.createEmptyBorder(7, 0, 0, 0));
        roundsPanel2.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
        roundsPanel3.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
        roundsPanel4.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));

        // The gear button opens a popup with a single checkbox; each createPopupMenu call builds a
        // new checkbox action that reads and writes the shared Settings state directly.
        AnAction settingsAction = new PopupMenuAction(AllIcons.General.GearPlain) {
            @Override
            public ActionPopupMenu createPopupMenu() {
                AnAction roundAction = new CheckboxAction("Round units", "Round measurement units", null) {
                    public void setSelected(final AnActionEvent anActionEvent, final boolean round) {
                        Settings.State state = Settings.getInstance().getState();
                        // Checked means precise display is off, so there is work only while the
                        // stored flag still equals round. Example: round true with precise true
                        // passes, sets precise to false and posts the event; round true with
                        // precise already false returns without posting.
                        if (state.isDisplayPreciseUnits() != round) return;
                        Settings.getInstance().getState().setDisplayPreciseUnits(!round);
                        // Other components learn of the change only through this event; this form
                        // keeps its current text until setBounds runs again.
                        final SettingsChanged event = new SettingsChanged();
                        event.setPreciseUnitsCanged(true);
                        Midemex.postEvent(event);
                    }

                    public boolean isSelected(final AnActionEvent anActionEvent) {
                        // Derived from the stored flag on every query, so the checkbox also
                        // reflects changes made elsewhere.
                        return !Settings.getInstance().getState().isDisplayPreciseUnits();
                    }
                };
                return ActionUtil.createActionPopup("boundSettingsPopup", roundAction);
            }
        };

        // The toolbar is given toolbarPanel as its target, and its component is then placed into
        // that panel's BorderLayout.
        ActionToolbar toolbar = ActionUtil.createActionToolbar(toolbarPanel, "boundSettingsToolbar", true, true, settingsAction);
        toolbar.setMinimumButtonSize(ActionToolbar.NAVBAR_MINIMUM_BUTTON_SIZE);
        toolbarPanel.add(toolbar.getComponent());
    }

    /**
     * Call before setBounds: the string is appended verbatim to every value, and a null suffix
     * appears as the text null through Java string concatenation.
     */
    public void setUnits(String units) {
        this.units = units;
    }

    /**
     * Captions get the secondary colour and then the same small font as values.
     */
    public void setupLabel(JLabel label) {
        label.setForeground(Theme.getTextSecondaryColor());
        setupText(label);
    }

    public void setupText(JLabel label) {
        label.setFont(UIUtils.FONT_SMALL);
    }

    /**
     * Caches all eight arguments for the getters, then rewrites every label. Values are not
     * checked, so negative or NaN floats are formatted as given. Coordinates are formatted with
     * PluginUtil.getFloatStr, while radii are handled by setRounds.
     */
    public void setBounds(final float x, final float y, final float w, final float h, Pair<String, Float> radius1, Pair<String, Float> radius2, Pair<String, Float> radius3, Pair<String, Float> radius4) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;

        this.radius1 = radius1;
        this.radius2 = radius2;
        this.radius3 = radius3;
        this.radius4 = radius4;

        // Example: with units dp, each of x, y, w and h becomes its getFloatStr text followed by
        // dp, replacing placeholders such as 123dp.
        xText.setText(PluginUtil.getFloatStr(x) + units);
        yText.setText(PluginUtil.getFloatStr(y) + units);
        wText.setText(PluginUtil.getFloatStr(w) + units);
        hText.setText(PluginUtil.getFloatStr(h) + units);
        // Each radius goes to the row with the same index, whose placeholder captions read
        // top-left, top-right, bottom-right and bottom-left in that order; the caption actually
        // shown comes from the pair's first element.
        setRounds(roundsPanel1, roundsLabel1, roundsText1, radius1);
        setRounds(roundsPanel2, roundsLabel2, roundsText2, radius2);
        setRounds(roundsPanel3, roundsLabel3, roundsText3, radius3);
        setRounds(roundsPanel4, roundsLabel4, roundsText4, radius4);
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getW() {
        return w;
    }

    public float getH() {
        return h;
    }


    public Pair<String, Float> getRadius1() {
        return radius1;
    }

    public Pair<String, Float> getRadius2() {
        return radius2;
    }

    public Pair<String, Float> getRadius3() {
        return radius3;
    }

    public Pair<String, Float> getRadius4() {
        return radius4;
    }

    /**
     * Fills or hides one radius row. A null pair clears both labels and hides the panel. Otherwise
     * the caption is the pair's first element plus a colon, and the value is its second element.
     */
    private void setRounds(JPanel panel, JLabel labelRound, JLabel value, Pair<String, Float> radius) {

        if (radius == null) {
            labelRound.setText(null);
            value.setText(null);
            panel.setVisible(false);
        } else {
            labelRound.setText(radius.first + ":");
            // The Float is concatenated directly rather than through getFloatStr, so
            // Float.toString applies: the pair (Top, 4f) with units dp shows Top: and " 4.0dp".
            // The leading space is the only separation, because the panel's BorderLayout has no
            // gap.
            value.setText(" " + radius.second + units);
            panel.setVisible(true);
        }
    }

    @Override
    public JComponent getComponent() {
        // Returns the root panel built during layout setup; $$$getRootComponent$$$ returns the
        // same panel.
        return mainPanel;
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        mainPanel = new JPanel();
        // Five rows by two columns: row 0 holds the coordinate grid in column 0 and the toolbar in
        // column 1; rows 1 to 4 hold the radius panels, each spanning both columns.
        mainPanel.setLayout(new GridLayoutManager(5, 2, new Insets(0, 0, 0, 0), 0, 0, false, false));
        final Container container1 = new JPanel();
        // Two rows by five columns: captions sit in columns 0 and 3 anchored east, values in
        // columns 1 and 4 anchored west, and column 2 is a spacer.
        container1.setLayout(new GridLayoutManager(2, 5, new Insets(4, 0, 0, 0), 3, 3, false, false));
        mainPanel.add(container1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_NORTHWEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        xLabel = new JLabel();
        // This colour is overwritten by setupLabel in the constructor, as it is for every caption.
        xLabel.setForeground(new Color(-6974059));
        xLabel.setOpaque(false);
        xLabel.setText("x:");
        container1.add(xLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        wLabel = new JLabel();
        wLabel.setForeground(new Color(-6974059));
        wLabel.setText("w:");
        container1.add(wLabel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        xText = new JLabel();
        // Placeholder text, replaced by setBounds.
        xText.setText("123dp");
        container1.add(xText, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        wText = new JLabel();
        wText.setText("78dp");
        container1.add(wText, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        hText = new JLabel();
        hText.setText("90dp");
        container1.add(hText, new GridConstraints(1, 4, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        yText = new JLabel();
        yText.setText("456dp");
        container1.add(yText, new GridConstraints(0, 4, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        hLabel = new JLabel();
        hLabel.setForeground(new Color(-6974059));
        hLabel.setText("h:");
        container1.add(hLabel, new GridConstraints(1, 3, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        yLabel = new JLabel();
        yLabel.setForeground(new Color(-6974059));
        yLabel.setText("y:");
        container1.add(yLabel, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JPanel panel1 = new JPanel();
        // An empty spacer whose 15 pixel left inset sets the gap between the x/w column pair and
        // the y/h pair for both grid rows.
        panel1.setLayout(new GridLayoutManager(1, 1, new Insets(0, 15, 0, 0), -1, -1, false, false));
        panel1.setOpaque(false);
        container1.add(panel1, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        roundsPanel1 = new JPanel();
        roundsPanel1.setLayout(new BorderLayout(0, 0));
        // Radius row 1 spans both columns of mainPanel; rows 2 to 4 below repeat this pattern for
        // the other corners.
        mainPanel.add(roundsPanel1, new GridConstraints(1, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        roundsLabel1 = new JLabel();
        roundsLabel1.setForeground(new Color(-6974059));
        roundsLabel1.setText("Radius top-left:");
        // Caption goes in WEST and value in CENTER with zero gap, which is why setRounds prefixes
        // the value with a space.
        roundsPanel1.add(roundsLabel1, BorderLayout.WEST);
        roundsText1 = new JLabel();
        roundsText1.setText("10dp");
        roundsPanel1.add(roundsText1, BorderLayout.CENTER);
        roundsPanel2 = new JPanel();
        roundsPanel2.setLayout(new BorderLayout(0, 0));
        mainPanel.add(roundsPanel2, new GridConstraints(2, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        roundsLabel2 = new JLabel();
        roundsLabel2.setForeground(new Color(-6974059));
        roundsLabel2.setText("Radius top-right:");
        roundsPanel2.add(roundsLabel2, BorderLayout.WEST);
        roundsText2 = new JLabel();
        roundsText2.setText("10dp");
        roundsPanel2.add(roundsText2, BorderLayout.CENTER);
        roundsPanel3 = new JPanel();
        roundsPanel3.setLayout(new BorderLayout(0, 0));
        mainPanel.add(roundsPanel3, new GridConstraints(3, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        roundsLabel3 = new JLabel();
        roundsLabel3.setForeground(new Color(-6974059));
        roundsLabel3.setText("Radius bottom-right:");
        roundsPanel3.add(roundsLabel3, BorderLayout.WEST);
        roundsText3 = new JLabel();
        roundsText3.setText("10dp");
        roundsPanel3.add(roundsText3, BorderLayout.CENTER);
        roundsPanel4 = new JPanel();
        roundsPanel4.setLayout(new BorderLayout(0, 0));
        mainPanel.add(roundsPanel4, new GridConstraints(4, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        roundsLabel4 = new JLabel();
        roundsLabel4.setForeground(new Color(-6974059));
        roundsLabel4.setText("Radius bottom-left:");
        roundsPanel4.add(roundsLabel4, BorderLayout.WEST);
        roundsText4 = new JLabel();
        roundsText4.setText("10dp");
        roundsPanel4.add(roundsText4, BorderLayout.CENTER);
        toolbarPanel = new JPanel();
        toolbarPanel.setLayout(new BorderLayout(0, 0));
        // Anchored northeast in row 0, column 1, so the gear sits at the top-right beside the
        // coordinate grid.
        mainPanel.add(toolbarPanel, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_NORTHEAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }
}
