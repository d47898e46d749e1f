/*
 * Shows the details of the selected layers in a scrollable side panel: their names, bounds and
 * corner radii, blend options, text styles, fills, inner and drop shadows, and borders. A caller
 * passes the selection to update, which keeps the last layer in the field layer and rebuilds each
 * LayerInfoSectionForm from that layer's model. Each section is cleared, filled and shown, or
 * hidden when the layer has no data for it. The form registers with MidemexManager in its
 * constructor so that RulerBoundsChanged events refresh the bounds, and it unregisters in dispose.
 * Values are turned into display sizes through WorkbenchInfo and suffixed with the bundle's units.
 */
package io.midemex.idea.plugin.workbench.ui.layerinfo;

import com.google.common.collect.Lists;
import com.google.common.eventbus.Subscribe;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.components.JBLabel;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import icons.MidemexIcons;

import io.midemex.idea.plugin.PluginUtil;
import io.midemex.idea.plugin.Theme;
import io.midemex.idea.plugin.codegeneration.GenerateStyleDialog;
import io.midemex.idea.plugin.common.ui.DisposableForm;
import io.midemex.idea.plugin.common.ui.UIUtils;
import io.midemex.idea.plugin.common.ui.model.BundleModel;
import io.midemex.idea.plugin.common.util.ActionUtil;
import io.midemex.idea.plugin.event.editor.MainToolbarEvent;
import io.midemex.idea.plugin.event.editor.RulerBoundsChanged;
import io.midemex.idea.plugin.model.api.BlendOptions;
import io.midemex.idea.plugin.model.api.Border;
import io.midemex.idea.plugin.model.api.Bounds;
import io.midemex.idea.plugin.model.api.Bundle;
import io.midemex.idea.plugin.model.api.ColorItem;
import io.midemex.idea.plugin.model.api.Fill;
import io.midemex.idea.plugin.model.api.Layer;
import io.midemex.idea.plugin.model.api.ParagraphStyleRange;
import io.midemex.idea.plugin.model.api.Project;
import io.midemex.idea.plugin.model.api.Shadow;
import io.midemex.idea.plugin.model.api.ShadowOffset;
import io.midemex.idea.plugin.model.api.TextStyle;
import io.midemex.idea.plugin.model.api.TextStyleRange;
import io.midemex.idea.plugin.model.api.Value;
import io.midemex.idea.plugin.toolwindow.MidemexManager;
import io.midemex.idea.plugin.util.AssetUtil;
import io.midemex.idea.plugin.workbench.WorkbenchInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;

/**
 * The Swing panels are built by setupUI and filled by the update methods; the LayerInfoSectionForm
 * fields each own one of those panels.
 */
public class LayerInfoForm extends DisposableForm {
    protected JPanel mainPanel;
    protected JPanel namesPanel;
    protected JPanel topPanel;
    protected JPanel boundsPanel;
    protected JPanel fillsPanel;
    protected JPanel shadowsPanel;
    protected JPanel innerShadowsPanel;
    protected JPanel textPanel;
    protected JPanel generateStylePanel;
    protected JPanel blendPanel;
    protected JPanel bordersPanel;
    protected JPanel webStylePanel;

    /**
     * Section forms created in createUIComponents; each panel field below the section list is the
     * component of one of these forms.
     */
    protected InfoTopForm topForm;
    protected LayerInfoSectionForm boundsp;
    protected LayerInfoSectionForm blendp;
    protected LayerInfoSectionForm textp;
    protected LayerInfoSectionForm fillsp;
    protected LayerInfoSectionForm shadowsp;
    protected LayerInfoSectionForm ishadowsp;
    protected LayerInfoSectionForm bordersp;
    protected LayerInfoSectionForm webstylep;
    protected BoundsInfoForm boundsInfoForm;

    /**
     * Model state. bundle comes from bundleModel, and its units are appended to every size label;
     * layer is the last selected layer, or null when nothing is selected.
     */
    protected Project apiProject;
    protected Bundle bundle;
    protected BundleModel bundleModel;
    /**
     * Read by the update methods and the generate-style action; every update method except
     * updateBounds expects it to be non-null.
     */
    protected Layer layer;
    protected WorkbenchInfo info;
    private JScrollPane scrollPane;
    private JPanel scrollablePanel;
    private JTextPane namesPane;
    /**
     * True when the IDE project has no Android facet; passed to every color label and gradient
     * form this class builds.
     */
    private boolean forWeb;

    /**
     * The order matters. setupUI must run first because it creates the panels that
     * createStyleButton, initNamesPanel and the bounds form use. bundle must be set before
     * setUnits is called. initNamesPanel creates namesPane, which hideInfo then clears.
     */
    public LayerInfoForm(Project apiProject, BundleModel bundleModel, WorkbenchInfo info) {
        this.apiProject = apiProject;
        this.bundleModel = bundleModel;
        setupUI();
        this.bundle = bundleModel.getBundle();
        this.info = info;
        // Decided once at construction, so a facet added later is not reflected in this form.
        forWeb = !PluginUtil.hasAndroidFacet(info.getProject());

        createStyleButton();

        boundsInfoForm.setUnits(bundle.getUnits());
        initNamesPanel();
        // Sets the scroll increment to 16, and drops the scroll pane border so the panel joins the
        // surrounding tool window without a frame.
        UIUtils.setScrollIncrement(scrollPane, 16, 0);
        scrollPane.setBorder(null);

        // Registers this form so that its @Subscribe method rulerBoundsChanged receives events;
        // dispose undoes this.
        MidemexManager.registerEventListener(info.getProject(), this);

        // Starts empty until the first call to update.
        hideInfo();
    }

    /**
     * Builds the header row: a copyable text pane with the selected names in the centre, and a
     * toolbar on the right with an action that hides the whole layer info panel.
     */
    private void initNamesPanel() {
        AnAction hideLayerInfoAction = new AnAction("Hide Layer Information Panel", "Hide Layer Information Panel", MidemexIcons.DOUBLE_ARROW_RIGHT) {
            @Override
            public void update(AnActionEvent e) {
                // The hide action is visible only while the workbench reports the layer info panel
                // as shown, so it disappears once it has been used.
                e.getPresentation().setVisible(MidemexManager.getInstance(info.getProject()).getToolWindowForm().getWorkbench().isLayerInfoVisible());
                super.update(e);
            }

            @Override
            public void actionPerformed(AnActionEvent e) {
                MidemexManager.getInstance(info.getProject()).getToolWindowForm().getWorkbench().setLayerInfoVisible(false);
                // After hiding the panel, a MainToolbarEvent is posted so that listeners on the
                // main toolbar can refresh to reflect the new visibility.
                MidemexManager.postEvent(info.getProject(), new MainToolbarEvent());
            }
        };
        ActionToolbar namesToolbar = ActionUtil.createActionToolbar(namesPanel, "namesToolbar", true, true, hideLayerInfoAction);
        namesPane = LayerInfoFactory.createCopyableLabel("", false);
        namesPane.setFont(UIUtils.FONT_HEADER_LIGHT);
        namesPane.setBorder(BorderFactory.createEmptyBorder(4, 10, 5, 0));

        namesPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Theme.getSeparatorColor()));
        namesPanel.setLayout(new BorderLayout());
        namesPanel.add(namesPane, BorderLayout.CENTER);
        namesPanel.add(namesToolbar.getComponent(), BorderLayout.EAST);
    }

    /**
     * Adds a toolbar with one text-labelled action, "Generate Styling Code", to
     * generateStylePanel. The action opens GenerateStyleDialog for the current layer.
     */
    private void createStyleButton() {
        DefaultActionGroup actionGroup = new DefaultActionGroup("Midemex.GENERATE_STYLE_ACTION_GROUP", false);
        actionGroup.add(new AnAction("  Generate Styling Code ", "Generate Style", MidemexIcons.STYLE) {

            @Override
            public boolean displayTextInToolbar() {
                // Makes the toolbar show the action's text next to its icon instead of showing the
                // icon alone.
                return true;
            }

            @Override
            public void actionPerformed(AnActionEvent e) {
                // Does nothing when no layer is selected; the dialog takes this form's root panel
                // as its parent.
                if (layer != null) {
                    new GenerateStyleDialog(getComponent(), layer).show();
                }
            }
        });
        ActionToolbar toolbar = ActionUtil.createActionToolbar(generateStylePanel,
                "GENERATE_STYLE_ACTION_TOOLBAR", false, false, actionGroup);
        JComponent generateStyleButton = toolbar.getComponent();
        generateStyleButton.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 0));
        generateStylePanel.add(generateStyleButton, BorderLayout.BEFORE_LINE_BEGINS);
        generateStylePanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Theme.getSeparatorColor()));
    }

    @Override
    public JComponent getComponent() {
        return mainPanel;
    }

    /**
     * Rebuilds the whole panel for a selection. For a selection [A, B] it shows B's details and
     * the names "A, B". An empty selection sets layer to null and hides every section; the top
     * form may still be shown.
     */
    public void update(List<Layer> selection) {
        layer = selection.isEmpty() ? null : selection.get(selection.size() - 1);
        // The top form decides for itself whether it has anything to show for the selection, and
        // its answer drives the top panel's visibility.
        boolean displayTop = topForm.update(bundleModel, selection);
        setTopPanelVisible(displayTop);

        if (layer == null) {
            hideInfo();
            return;
        }
        updateNames(selection);
        updateBounds();
        updateBlend();
        updateText();
        updateFills();
        // Inner and drop shadows share updateShadows; each is shown only when the layer has
        // effects and a non-empty list of that kind, otherwise its section is hidden.
        if (layer.getLayerEffects() != null && layer.getLayerEffects().getInnerShadows() != null && !layer.getLayerEffects().getInnerShadows().isEmpty()) {
            updateShadows(ishadowsp, layer.getLayerEffects().getInnerShadows().getItems());
        } else {
            ishadowsp.hide();
        }

        if (layer.getLayerEffects() != null && layer.getLayerEffects().getDropShadows() != null && !layer.getLayerEffects().getDropShadows().isEmpty()) {
            updateShadows(shadowsp, layer.getLayerEffects().getDropShadows().getItems());
        } else {
            shadowsp.hide();
        }
        updateBorders();
        updateWebStyle();

        // Sections change their contents and visibility above, so the root panel is revalidated
        // and repainted to lay them out again.
        mainPanel.revalidate();
        mainPanel.repaint();
    }

    private void updateNames(List<Layer> selection) {
        // Sets the header's minimum height once, to the workbench toolbar's height at the time of
        // the first update, so that the header lines up with that toolbar.
        if (!namesPanel.isMinimumSizeSet()) {
            namesPanel.setMinimumSize(new Dimension(-1, MidemexManager.getInstance(info.getProject()).getToolWindowForm().getWorkbench().getToolbarPanel().getHeight()));
        }
        String name = "";
        // Joins the trimmed names of all selected layers with ", ". For example, layers " A" and
        // "B " give "A, B".
        for (Iterator<Layer> it = selection.iterator(); it.hasNext(); ) {
            Layer layer = it.next();
            name += StringUtil.trim(layer.getName());
            if (it.hasNext()) {
                name += ", ";
            }
        }
        namesPane.setText(name);
        namesPanel.invalidate();
    }

    /**
     * Creates the custom components before setupUI lays them out. Each section form has a title;
     * only the bounds and blend sections have none. Only the bounds section holds a fixed child,
     * the BoundsInfoForm.
     */
    private void createUIComponents() {
        topForm = new InfoTopForm();
        topPanel = (JPanel) topForm.getComponent();
        // The top panel starts hidden until update reports that it has content.
        setTopPanelVisible(false);

        boundsp = new LayerInfoSectionForm(null, true);
        boundsInfoForm = new BoundsInfoForm();
        boundsp.addContent(boundsInfoForm.getComponent());
        boundsPanel = boundsp.getComponent();

        blendp = new LayerInfoSectionForm(null, false);
        blendPanel = blendp.getComponent();

        textp = new LayerInfoSectionForm("Text", false);
        textPanel = textp.getComponent();

        fillsp = new LayerInfoSectionForm("Fills", false);
        fillsPanel = fillsp.getComponent();

        shadowsp = new LayerInfoSectionForm("Drop Shadows", false);
        shadowsPanel = shadowsp.getComponent();

        ishadowsp = new LayerInfoSectionForm("Inner Shadows", false);
        innerShadowsPanel = ishadowsp.getComponent();

        bordersp = new LayerInfoSectionForm("Borders", false);
        bordersPanel = bordersp.getComponent();

        webstylep = new LayerInfoSectionForm("Web Styles", false);
        webStylePanel = webstylep.getComponent();
    }

    public void setTopPanelVisible(boolean visible) {
        topPanel.setVisible(visible);
    }

    /**
     * Resets the panel to its empty state. The bounds section is only hidden because its
     * BoundsInfoForm is overwritten on each show; the other sections are also cleared.
     */
    public void hideInfo() {
        namesPane.setText(null);
        generateStylePanel.setVisible(false);
        boundsp.hide();
        clearAndHide(blendp, textp, fillsp, shadowsp, ishadowsp, bordersp, webstylep);
    }

    /**
     * Clears each given section before hiding it, so that stale rows are not left behind when it
     * is shown again.
     */
    private void clearAndHide(LayerInfoSectionForm... sectionForms) {
        for (LayerInfoSectionForm sectionForm : sectionForms) {
            sectionForm.clear();
            sectionForm.hide();
        }
    }

    /**
     * Event-bus callback for ruler changes; it recomputes only the bounds section, and hides it
     * when no layer is selected.
     */
    @Subscribe
    public void rulerBoundsChanged(RulerBoundsChanged event) {
        updateBounds();
    }

    /**
     * Computes x, y, width and height in display units, plus up to four labelled corner radii, and
     * passes them to the BoundsInfoForm.
     */
    public void updateBounds() {
        if (layer == null) {
            boundsp.hide();
            return;
        }

        float x = 0, y = 0;
        // With the ruler enabled, x and y show the ruler's width and height instead of the layer's
        // position; if the ruler has no bounds both stay 0. Width and height always come from the
        // layer's stripped bounds.
        if (info.rulerEnabled.get()) {
            Bounds rulerBounds = info.getRulerBounds();
            if (rulerBounds != null) {
                x = info.getDpSize(rulerBounds.getWidth());
                y = info.getDpSize(rulerBounds.getHeight());
            }
        } else {
            x = info.getDpSize(layer.getStrippedBounds().getLeft());
            y = info.getDpSize(layer.getStrippedBounds().getTop());
        }
        float w = info.getDpSize(layer.getStrippedBounds().getWidth());
        float h = info.getDpSize(layer.getStrippedBounds().getHeight());

        Pair<String, Float> radius1 = null;
        Pair<String, Float> radius2 = null;
        Pair<String, Float> radius3 = null;
        Pair<String, Float> radius4 = null;
        // Each radius left null is passed as null to setBounds. The same happens for shapes of any
        // other type, and for round lists of other sizes.
        if (layer.getShape() != null && layer.getShape().getRounds() != null) {
            List<Float> rounds = layer.getShape().getRounds();
            // Ovals: one value, or two equal values such as [8, 8], give one "Radius" row, while
            // [8, 4] gives separate horizontal and vertical rows.
            if ("oval".equals(layer.getShape().getType())) {
                if (rounds.size() == 1 || (rounds.size() == 2 && rounds.get(0).equals(rounds.get(1)))) {
                    radius1 = Pair.create("Radius", info.getDpSize(rounds.get(0)));
                } else if (rounds.size() == 2) {
                    radius1 = Pair.create("Radius horizontal", info.getDpSize(rounds.get(0)));
                    radius2 = Pair.create("Radius vertical", info.getDpSize(rounds.get(1)));
                }
            } else if ("rectangle".equals(layer.getShape().getType())) {
                // Rectangles: one value, or four equal values such as [4, 4, 4, 4], give one
                // "Radius" row. Four values such as [4, 0, 4, 0] give one row per corner, in the
                // order top-left, top-right, bottom-right, bottom-left.
                if (rounds.size() == 1 || (rounds.size() == 4 && rounds.get(0).equals(rounds.get(1)) && rounds.get(0).equals(rounds.get(2)) && rounds.get(0).equals(rounds.get(3)))) {
                    radius1 = Pair.create("Radius", info.getDpSize(rounds.get(0)));
                } else if (rounds.size() == 4) {
                    radius1 = Pair.create("Radius top-left", info.getDpSize(rounds.get(0)));
                    radius2 = Pair.create("Radius top-right", info.getDpSize(rounds.get(1)));
                    radius3 = Pair.create("Radius bottom-right", info.getDpSize(rounds.get(2)));
                    radius4 = Pair.create("Radius bottom-left", info.getDpSize(rounds.get(3)));
                }
            }
        }

        boundsInfoForm.setBounds(x, y, w, h, radius1, radius2, radius3, radius4);
        boundsp.show();
    }

    /**
     * Shows the blend mode, the opacity and the fill opacity as percentages; the section is hidden
     * when the layer has no blend options.
     */
    public void updateBlend() {
        //blend options
        if (layer.getBlendOptions() == null) {
            blendp.hide();
            return;
        }
        blendp.clear();
        if (layer.getBlendOptions() != null) {
            BlendOptions bo = layer.getBlendOptions();
            blendp.addKeyValueLabel("Blend Mode", bo.getMode());
            blendp.addKeyValueLabel("Opacity", bo.getOpacity(), "%");
            blendp.addKeyValueLabel("Fill", bo.getFillOpacity(), "%");
        }
        blendp.show();
    }

    /**
     * Lists every fill of the layer. The section is shown only if at least one fill produced a
     * color or gradient row, even when labels were added for the others.
     */
    public void updateFills() {
        if (!layer.hasFills()) {
            fillsp.hide();
            return;
        }
        fillsp.clear();

        boolean hasContent = false;
        for (Fill fill : layer.getFills().getItems()) {
            // addFill is called first so that the || cannot skip it once hasContent is true; every
            // fill is rendered, not just those up to the first one with content.
            hasContent = addFill(fillsp, fill) || hasContent;
        }

        if (!hasContent) {
            fillsp.hide();
        } else {
            fillsp.show();
        }
    }

    /**
     * Appends one fill to the given section and returns whether it added a color or gradient. A
     * "Fill" header is added only for fills without a gradient, and blend options are listed when
     * present.
     */
    private boolean addFill(LayerInfoSectionForm form, Fill fill) {
        boolean hasContent = false;
        if (fill.getGradient() == null) {
            form.addLabel("Fill");
        }
        if (fill.getBlendOptions() != null) {
            BlendOptions bo = fill.getBlendOptions();
            form.addKeyValueLabel("Blend Mode", bo.getMode());
            form.addKeyValueLabel("Opacity", bo.getOpacity(), "%");
        }
        // A solid-color class is checked before the gradient, so a fill that has both is shown as
        // its color only.
        if (fill.getClazz() == Fill.Class.solidColor) {
            hasContent = true;
            form.addContent(LayerInfoFactory.createColorLabel(apiProject, fill.getColor(), forWeb));
        } else if (fill.getGradient() != null) {
            hasContent = true;
            GradientForm gradientForm = new GradientForm(apiProject, info, fill, forWeb);
            form.addContent(gradientForm.getComponent());
        }
        return hasContent;
    }

    /**
     * Renders each shadow in order, with a horizontal separator between items but not after the
     * last; three shadows give two separators. The caller guarantees that the list is non-empty.
     */
    private void updateShadows(LayerInfoSectionForm panel, List<Shadow> shadows) {
        panel.clear();
        for (int i = 0; i < shadows.size(); i++) {
            Shadow shadow = shadows.get(i);
            addShadow(panel, shadow);
            if (i < shadows.size() - 1) {
                panel.addContent(new JSeparator(SwingConstants.HORIZONTAL));
            }
        }
        panel.show();
    }

    /**
     * Shows the mode and opacity, the color when present, and a two-row table: X and Y offset,
     * then blur and spread radius, each converted to display size with the units appended.
     */
    private void addShadow(LayerInfoSectionForm panel, Shadow sh) {
        panel.addKeyValueLabel("Blend Mode", sh.getMode());
        panel.addKeyValueLabel("Opacity", sh.getOpacity(), "%");
        if (sh.getColor() != null) {
            panel.addContent(LayerInfoFactory.createColorLabel(apiProject, sh.getColor(), forWeb));
        }
        ShadowOffset offset = sh.getOffset();
        // Concatenating the float from getDpSize with the units string yields text such as "4.0"
        // followed by the units.
        List<Pair> row1 = Lists.newArrayList(new Pair("X", info.getDpSize(offset.getX()) + bundle.getUnits()),
                new Pair("Y", info.getDpSize(offset.getY()) + bundle.getUnits()));
        List<Pair> row2 = Lists.newArrayList(new Pair("Blur", info.getDpSize(sh.getBlurRadius()) + bundle.getUnits()),
                new Pair("Spread", info.getDpSize(sh.getSpreadRadius()) + bundle.getUnits()));
        String table = LayerInfoFactory.createHtmlTable(Lists.newArrayList(row1, row2));
        panel.addContent(LayerInfoFactory.createClipboardPanel(table, true, null));
    }

    /**
     * Lists each border's fill, position and thickness. Since addFill's result is ignored, the
     * section is shown whenever the border list is non-empty.
     */
    private void updateBorders() {
        if (layer.getLayerEffects() == null || layer.getLayerEffects().getBorders() == null || layer.getLayerEffects().getBorders().isEmpty()) {
            bordersp.hide();
            return;
        }

        bordersp.clear();
        for (Border border : layer.getLayerEffects().getBorders().getItems()) {
            addBorder(apiProject, border);
        }
        bordersp.show();
    }

    private void addBorder(Project project, Border border) {
        // A border's fill reuses addFill, so it gets the same "Fill" header, blend rows and color
        // or gradient as the fills section.
        if (border.getFill() != null) {
            addFill(bordersp, border.getFill());
        }
        bordersp.addKeyValueLabel("Position", border.getPosition());
        bordersp.addKeyValueLabel("Thickness", String.valueOf(info.getDpSize(border.getThickness()) + bundle.getUnits()));
    }

    public void setGenerateStyleVisible(boolean visible) {
    }

    /**
     * Builds the text section: an optional style name, then one block per styled range. A block
     * holds the font, the style and size, the alignment, the spacing, the color and the copyable
     * text of that range. The section is hidden when there is no text or no text key.
     */
    public void updateText() {
        if (layer.getText() == null || layer.getText().getTextKey() == null) {
            setGenerateStyleVisible(false);
            textp.hide();
            return;
        }

        setGenerateStyleVisible(true);
        textp.clear();

        if (!StringUtil.isEmpty(layer.getText().getTextStyleName())) {
            textp.addContent(LayerInfoFactory.createGrayedLabel(layer.getText().getTextStyleName()));
        }
        String fullText = layer.getText().getTextKey();
        // Ranges that are null or have no text style are skipped. Ranges whose extracted text is
        // empty after normalizing are skipped too, so no block is added for them.
        for (TextStyleRange textStyleRange : layer.getText().getTextStyleRange()) {
            if (textStyleRange == null || textStyleRange.getTextStyle() == null) {
                continue;
            }

            String rangeText;
            try {
                // Both ends are clamped to the text length. With the text "Hello" and the range 2
                // to 9, to becomes 5 and the result is "llo". A range whose from is still past its
                // to, such as 3 to 1, makes substring throw, and the catch below falls back to the
                // whole text.
                int from = textStyleRange.getFrom();
                if (from > fullText.length()) {
                    from = fullText.length();
                }
                int to = textStyleRange.getTo();
                if (to > fullText.length()) {
                    to = fullText.length();
                }
                rangeText = fullText.substring(from, to);
            } catch (IndexOutOfBoundsException e) {
                rangeText = fullText;
            }
            // The text is normalized as an Android string resource before the emptiness check, so
            // what is shown and copied is the normalized form.
            rangeText = AssetUtil.normalizeAndroidStringResource(rangeText, false);
            if (StringUtil.isEmpty(rangeText)) {
                continue;
            }

            TextStyle style = textStyleRange.getTextStyle();
            if (style.getFontName() != null) {
                textp.addLabel(style.getFontName());
            }
            JPanel detailsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
            StringBuilder sb = new StringBuilder();
            if (style.getFontStyleName() != null) {
                sb.append(style.getFontStyleName()).append(' ');
            }
            // The size label is always appended, so the details panel gets a grayed label whenever
            // getSpLabel returns non-empty text or a font style name is present.
            sb.append(info.getSpLabel(textStyleRange, layer.getText().getTransform()));
            if (sb.length() > 0) {
                detailsPanel.add(LayerInfoFactory.createGrayedLabel(sb.toString()));
            }

            String align = null;
            Icon alignIcon = null;
            // The paragraph style is looked up with the range's raw from and to, not the clamped
            // values used for the text above.
            ParagraphStyleRange paragraphStyleRange = AssetUtil.findParagraphStyleRange(layer.getText().getParagraphStyleRange(),
                    textStyleRange.getFrom(), textStyleRange.getTo());
            if (paragraphStyleRange != null && paragraphStyleRange.getParagraphStyle() != null) {
                align = paragraphStyleRange.getParagraphStyle().getAlign();
                alignIcon = MidemexIcons.getAlignIcon(align);
            }
            // The alignment row appears only when the matching paragraph style has a non-empty
            // align; its icon comes from MidemexIcons for that value.
            if (!StringUtil.isEmpty(align)) {
                JLabel alignLabel = new JBLabel("Align " + align, alignIcon, SwingConstants.LEADING);
                alignLabel.setToolTipText(align);
                alignLabel.setForeground(Theme.getTextSecondaryColor());
                alignLabel.setFont(UIUtils.FONT_SMALL);
                alignLabel.setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 0));
                detailsPanel.add(alignLabel);
            }
            textp.addContent(detailsPanel);

            if (style.getLetterSpacing() != null) {
                textp.addContent(LayerInfoFactory.createGrayedLabel("Letter spacing: " + PluginUtil.getFloatStr(style.getLetterSpacing()) + "%"));
            }
            Value lineSpacing = style.getLineSpacing();
            if (lineSpacing != null) {
                textp.addContent(LayerInfoFactory.createGrayedLabel("Line spacing: " + info.getSpLabel(lineSpacing.getInnerValue())));
            }

            // Uses the range's own color when it has one; otherwise it uses the bundle's color
            // item linked to this layer's id, and shows nothing if there is none.
            if (textStyleRange.getTextStyle().getColor() != null) {
                textp.addContent(LayerInfoFactory.createColorLabel(apiProject, textStyleRange.getTextStyle().getColor(), forWeb));
            } else {
                ColorItem colorItem = AssetUtil.findColorItemByLayerId(bundle.getData(), layer.getId());
                if (colorItem != null && colorItem.getColor() != null) {
                    textp.addContent(LayerInfoFactory.createColorLabel(apiProject, colorItem.getColor(), forWeb));
                }
            }

            JTextPane pane = LayerInfoFactory.createCopyableLabel(rangeText, false);
            // Setting both the preferred and maximum size to 10x10 keeps the pane from reporting
            // its text's full width as its preferred size, so long text does not widen the
            // section.
            pane.setMaximumSize(new Dimension(10, 10));
            pane.setPreferredSize(new Dimension(10, 10));
            textp.addContent(LayerInfoFactory.createClipboardPanel(pane, rangeText));
        }
        textp.show();
    }

    public void updateWebStyle() {
    }

    private String getStyleHtml(String style) {
        if (style == null) {
            return "";
        } else {
            return style;
        }
    }

    /**
     * Unregistering before super.dispose means no further ruler events reach a disposed form.
     */
    @Override
    public void dispose() {
        // Guards against a second dispose, which would unregister the listener twice.
        if (isDisposed()) {
            return;
        }
        MidemexManager.unregisterEventListener(info.getProject(), this);
        super.dispose();
    }

    /**
     * Builds the layout. The root grid has the names header in row 0, the top panel in row 1 and
     * the scroll pane in row 2. The scrollable grid holds the sections from row 0 to row 8, with a
     * spacer in row 9.
     */
    private void setupUI() {
        // Must run first: it creates topPanel and the section panels that are added to the grids
        // below. namesPanel and generateStylePanel are created here instead.
        createUIComponents();
        JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(3, 1, new Insets(0, 0, 0, 0), 0, 0, false, false));
        panel1.setAlignmentX(0.0f);
        panel1.setAlignmentY(0.0f);
        mainPanel = panel1;
        JScrollPane scrollPane1 = new JScrollPane();
        scrollPane = scrollPane1;
        scrollPane1.setAlignmentX(0.0f);
        scrollPane1.setAlignmentY(0.0f);
        scrollPane1.setHorizontalScrollBarPolicy(31);
        // Only the scroll pane wants to grow, so it takes all extra height in the root grid.
        panel1.add(scrollPane1, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, new Dimension(24, 24), null, 0, false));
        scrollablePanel = new JPanel();
        scrollablePanel.setLayout(new GridLayoutManager(10, 1, new Insets(0, 0, 0, 0), 0, 0, false, false));
        scrollablePanel.setAlignmentX(0.0f);
        scrollablePanel.setAlignmentY(1.0f);
        scrollPane1.setViewportView(scrollablePanel);
        // The row index in each GridConstraints decides the order, not the order of the add calls:
        // bounds, blend, web styles, fills, text, inner shadows, drop shadows, borders, then
        // generate style.
        scrollablePanel.add(boundsPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_NORTH, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, new Dimension(24, 22), null, 0, false));
        scrollablePanel.add(blendPanel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_NORTH, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        scrollablePanel.add(webStylePanel, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_NORTH, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        scrollablePanel.add(fillsPanel, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_NORTH, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        scrollablePanel.add(innerShadowsPanel, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_NORTH, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        scrollablePanel.add(shadowsPanel, new GridConstraints(6, 0, 1, 1, GridConstraints.ANCHOR_NORTH, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        scrollablePanel.add(bordersPanel, new GridConstraints(7, 0, 1, 1, GridConstraints.ANCHOR_NORTH, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        generateStylePanel = new JPanel();
        generateStylePanel.setLayout(new BorderLayout(0, 0));
        scrollablePanel.add(generateStylePanel, new GridConstraints(8, 0, 1, 1, GridConstraints.ANCHOR_NORTH, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        final Spacer spacer1 = new Spacer();
        // The growing spacer in the last row takes the leftover height, so the sections stay
        // packed at the top when their content is short.
        scrollablePanel.add(spacer1, new GridConstraints(9, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
        // Added last but placed in row 4, between fills and inner shadows.
        scrollablePanel.add(textPanel, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_NORTH, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        // The top panel can shrink vertically but not grow, so it keeps its content height above
        // the scroll pane.
        panel1.add(topPanel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_NORTH, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null, 0, false));
        namesPanel = new JPanel();
        namesPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), 0, 0, false, false));
        panel1.add(namesPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_NORTH, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        // Returns the same root panel as getComponent.
        return mainPanel;
    }
}
