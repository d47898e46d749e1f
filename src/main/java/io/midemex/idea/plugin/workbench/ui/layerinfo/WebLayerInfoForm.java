/*
 * Turns the layer shown in the workbench into a list of CSS declarations for the web style panel
 * and lets the user copy them or change how they are written. updateWebStyle empties the shared
 * list and map, then adds declarations in a fixed order: position, size, fills, borders, radius,
 * rotation, shadows and text. Each one goes through addProperty, which writes to both collections.
 * The gear button opens a small settings popup; applying it stores the unit, positioning and em
 * base fields and rebuilds the panel. Lengths pass through calcUnits, which divides by emValue for
 * any unit other than px.
 */
package io.midemex.idea.plugin.workbench.ui.layerinfo;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.ide.CopyPasteManager;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.JBPopupListener;
import com.intellij.openapi.ui.popup.LightweightWindowEvent;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Pair;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.ui.popup.NotLookupOrSearchCondition;

import icons.MidemexIcons;

import io.midemex.idea.plugin.PluginUtil;
import io.midemex.idea.plugin.Theme;
import io.midemex.idea.plugin.common.ui.TextAction;
import io.midemex.idea.plugin.common.ui.model.BundleModel;
import io.midemex.idea.plugin.common.util.ActionUtil;
import io.midemex.idea.plugin.model.api.BlendOptions;
import io.midemex.idea.plugin.model.api.Border;
import io.midemex.idea.plugin.model.api.Color;
import io.midemex.idea.plugin.model.api.Fill;
import io.midemex.idea.plugin.model.api.Gradient;
import io.midemex.idea.plugin.model.api.GradientColor;
import io.midemex.idea.plugin.model.api.Layer;
import io.midemex.idea.plugin.model.api.ParagraphStyleRange;
import io.midemex.idea.plugin.model.api.Project;
import io.midemex.idea.plugin.model.api.Shadow;
import io.midemex.idea.plugin.model.api.ShadowOffset;
import io.midemex.idea.plugin.model.api.TextStyle;
import io.midemex.idea.plugin.model.api.TextStyleRange;
import io.midemex.idea.plugin.model.api.Value;
import io.midemex.idea.plugin.util.AssetUtil;
import io.midemex.idea.plugin.workbench.WorkbenchInfo;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.datatransfer.StringSelection;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;

public class WebLayerInfoForm extends LayerInfoForm {

    /**
     * Defaults used until the settings popup is applied: absolute positioning on, px units, and an
     * em base of 16 for converting sizes to other units.
     */
    private boolean absolutePositioning = true;
    private CssUnit cssUnit = CssUnit.px;
    private int emValue = 16;

    /**
     * Non-null only while the settings popup is showing; openSettings checks it so a second gear
     * click does not stack another popup.
     */
    private JBPopup settingsPopup;

    /**
     * Ordered list of key and value pairs, each value ending in a semicolon, used for the panel
     * HTML and the copy action; a repeated key keeps every entry here.
     */
    private List<Pair> properties;
    /**
     * Same declarations without the semicolon, keyed by name, so a repeated key such as several
     * borders or text ranges keeps only the last value.
     */
    private Map<String, String> propertiesMap;

    public WebLayerInfoForm(Project apiProject, BundleModel bundleModel, WorkbenchInfo info) {
        super(apiProject, bundleModel, info);

        AnAction settingsAction = new AnAction("Settings", "Settings", AllIcons.General.GearPlain) {
            @Override
            public void actionPerformed(AnActionEvent e) {
                openSettings(e);
            }
        };

        AnAction copyAction = new TextAction("Copy", "Copy", MidemexIcons.EMPTY_ICON) {
            @Override
            public void actionPerformed(AnActionEvent e) {
                StringBuilder clipboard = new StringBuilder();
                // Writes one "key: value;" line per declaration, separated by newlines; with an
                // empty list the loop never runs and the clipboard is left untouched.
                for (Pair<String, String> val : properties) {
                    if (clipboard.length() > 0) {
                        clipboard.append("\n");
                    }
                    clipboard.append(val.first).append(": ").append(val.second);
                    StringSelection contents = new StringSelection(clipboard.toString());
                    CopyPasteManager.getInstance().setContents(contents);
                }
            }
        };

        // The copy button comes first and the gear second in the toolbar of the web style section.
        ActionToolbar toolbar = ActionUtil.createActionToolbar(webstylep.getToolbarPanel(), "webSectionToolbar", true, true, copyAction, settingsAction);
        toolbar.setMinimumButtonSize(ActionToolbar.NAVBAR_MINIMUM_BUTTON_SIZE);

        webstylep.setToolbar(toolbar);

        // Creates the list and map before any update, so the copy action and getProperties never
        // see null collections.
        clear();

    }

    private void openSettings(AnActionEvent e) {
        if (settingsPopup != null) {
            return;
        }

        // Applying the form copies its three choices back into this object's fields, rebuilds the
        // declarations with them, then closes the popup.
        CssSettingsForm form = new CssSettingsForm(cssUnit, absolutePositioning, emValue) {
            @Override
            public void rebuild() {
                absolutePositioning = isAbsolutePositioning();
                cssUnit = getCssUnit();
                emValue = getEmValue();
                updateWebStyle();
                webstylep.getComponent().revalidate();
                closeSettings();
            }
        };

        form.getComponent().setPreferredSize(new Dimension(190, 150));

        JBPopupListener listener = new JBPopupListener() {
            @Override
            public void beforeShown(LightweightWindowEvent event) {
            }

            // Runs however the popup is dismissed, so the field is cleared and the gear can open a
            // new popup later.
            @Override
            public void onClosed(LightweightWindowEvent event) {
                closeSettings();
            }
        };

        settingsPopup = JBPopupFactory.getInstance()
                .createComponentPopupBuilder(form.getComponent(), form.getComponent())
                .setRequestFocusCondition(info.getProject(), (Condition) NotLookupOrSearchCondition.INSTANCE)
                .setProject(info.getProject())
                .setResizable(false)
                .setMovable(false)
                .setRequestFocus(true)
                .addListener(listener)
                .createPopup();

        settingsPopup.getContent().setBorder(BorderFactory.createLineBorder(Theme.getSeparatorColor()));

        // Right-aligns the 190-wide popup with the button and places it one pixel below it. For
        // example, a 22 by 22 button at screen point (500, 100) gives x = 500 - 190 + 22 = 332 and
        // y = 100 + 22 + 1 = 123.
        Component actionButton = e.getInputEvent().getComponent();
        Point point = actionButton.getLocationOnScreen();
        point.translate(-form.getComponent().getPreferredSize().width + actionButton.getWidth(), actionButton.getHeight() + 1);

        settingsPopup.show(new RelativePoint(point));
    }

    /**
     * Cancels the popup and drops the reference; the null check means a call with no popup open
     * does nothing.
     */
    private void closeSettings() {
        if (settingsPopup != null) {
            settingsPopup.cancel();
            settingsPopup = null;
        }
    }

    @Override
    public void updateWebStyle() {

        // Starts from empty collections and an empty panel, so rebuilding after a settings change
        // does not repeat earlier declarations.
        clear();

        // Top and left are written only in absolute mode, while height and width are written
        // always; all four come from the bounds form and are converted to the chosen unit.
        if (absolutePositioning) {

            addProperty("position", "absolute");
            addProperty("top", getUnitsValue(boundsInfoForm.getY()));
            addProperty("left", getUnitsValue(boundsInfoForm.getX()));

        }

        addProperty("height", getUnitsValue(boundsInfoForm.getH()));
        addProperty("width", getUnitsValue(boundsInfoForm.getW()));

        addFills();
        addBorders();
        addRadius();
        addRotation();
        addShadows();
        addText();

        // The HTML is built from the ordered list, so the panel shows declarations in the order
        // they were added above.
        String content = LayerInfoFactory.createKeyValueHtml(properties);

        webstylep.addContent(LayerInfoFactory.createClipboardPanel(content, true, null));
        webstylep.show();

    }

    @Override
    public void hideInfo() {
        super.hideInfo();
        clear();
    }

    private void clear() {
        webstylep.clear();
        properties = Lists.newArrayList();
        propertiesMap = Maps.newHashMap();
    }

    /**
     * The trailing semicolon is added only to the list copy, so getProperties returns bare CSS
     * values.
     */
    private void addProperty(String key, String value) {
        properties.add(new Pair<String, String>(key, value + ";"));
        propertiesMap.put(key, value);
    }

    public Map<String, String> getProperties() {
        return propertiesMap;
    }

    /**
     * Only borders with a solid color fill are written, each as its own "border" declaration,
     * using thickness in the chosen unit, then "solid", then the fill color string.
     */
    private void addBorders() {
        if (layer.getLayerEffects() == null || layer.getLayerEffects().getBorders() == null || layer.getLayerEffects().getBorders().isEmpty()) {
            return;
        }
        for (Border border : layer.getLayerEffects().getBorders().getItems()) {
            if (border.getFill().getClazz() == Fill.Class.solidColor) {
                addProperty("border", getUnitsValue(border.getThickness()) + " solid " + border.getFill().getColor().getColorString());
            }
        }
    }

    /**
     * Joins whichever of the four corner radii are present, separated by spaces; for example,
     * corners of 4 and 8 in px give "4px 8px". If no corner is present, no border-radius is
     * written.
     */
    private void addRadius() {
        StringBuilder sb = new StringBuilder();
        appendRadius(boundsInfoForm.getRadius1(), sb);
        appendRadius(boundsInfoForm.getRadius2(), sb);
        appendRadius(boundsInfoForm.getRadius3(), sb);
        appendRadius(boundsInfoForm.getRadius4(), sb);

        if (sb.length() > 0) {
            addProperty("border-radius", sb.toString());
        }
    }

    /**
     * A solid fill becomes background-color, with layer and fill opacity applied. A gradient fill
     * becomes background-image, but only for linear or radial types; any other type leaves the
     * builder empty, so nothing is added.
     */
    private void addFills() {
        if (!layer.hasFills()) {
            return;
        }

        for (Fill fill : layer.getFills().getItems()) {
            if (fill.getClazz() == Fill.Class.solidColor) {
                addProperty("background-color", getBgColor(layer, fill.getColor(), false));
            }
            else if (fill.getGradient() != null) {
                Gradient gradient = fill.getGradient();
                StringBuilder val = new StringBuilder();

                if ("linear".equals(fill.getType())) {
                    val.append("linear-gradient(");
                    if (fill.getAngle() != null) {
                        // Converts the stored angle to a CSS gradient direction as 90 minus the
                        // angle: 0 gives 90deg and 90 gives 0deg. Without an angle, only the color
                        // stops are written.
                        val.append(90f - fill.getAngle().getValue()).append("deg, ");
                    }
                    val.append(getColorsVal(gradient)).append(')');
                }
                else if ("radial".equals(fill.getType())) {
                    val.append("radial-gradient(");
                    val.append(getColorsVal(gradient)).append(')');
                }

                if (val.length() > 0) {
                    addProperty("background-image", val.toString());
                }
            }
        }
    }

    private void addRotation() {
        // A rotation of zero writes no transform.
        if (layer.getShape() != null && layer.getShape().getRotation() != 0) {
            addProperty("transform", "rotate(" + layer.getShape().getRotation() + "deg)");
        }
    }

    private void addShadows() {
        if (layer.getLayerEffects() == null)
            return;

        StringBuilder sb = new StringBuilder();

        // Inner shadows are written before drop shadows, and both go into one comma-separated
        // value. A text layer uses text-shadow and every other layer type uses box-shadow.
        if (layer.getLayerEffects().getInnerShadows() != null && !layer.getLayerEffects().getInnerShadows().isEmpty()) {
            addShadows(sb, layer.getLayerEffects().getInnerShadows().getItems(), true);
        }

        if (layer.getLayerEffects().getDropShadows() != null && !layer.getLayerEffects().getDropShadows().isEmpty()) {
            addShadows(sb, layer.getLayerEffects().getDropShadows().getItems(), false);
        }

        if (sb.length() > 0) {
            String key = (layer.getType() == Layer.Type.textLayer) ? "text-shadow" : "box-shadow";
            addProperty(key, sb.toString());
        }
    }

    /**
     * Each shadow is written as an optional "inset ", then offset x, offset y, blur and spread,
     * each converted from dp and followed by the unit, and then the color. A missing offset counts
     * as 0 0.
     */
    private void addShadows(StringBuilder sb, List<Shadow> shadows, boolean inner) {
        for (Shadow shadow : shadows) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            if (inner) {
                sb.append("inset ");
            }

            ShadowOffset offset = shadow.getOffset();
            float x, y;

            if (offset != null) {
                x = info.getDpSize(offset.getX());
                y = info.getDpSize(offset.getY());
            }
            else {
                x = 0f;
                y = 0f;
            }

            sb.append(calcUnits(x)).append(cssUnit).append(' ');
            sb.append(calcUnits(y)).append(cssUnit).append(' ');

            sb.append(calcUnits(info.getDpSize(shadow.getBlurRadius()))).append(cssUnit).append(' ');
            sb.append(calcUnits(info.getDpSize(shadow.getSpreadRadius()))).append(cssUnit).append(' ');

            // Any opacity other than 100 becomes an alpha of opacity / 100, so 25 gives
            // 0.25. At 100 the color's own web string is used.
            if (shadow.getOpacity().getValue() != 100f) {
                sb.append(new Color(shadow.getColor().getRed(), shadow.getColor().getGreen(), shadow.getColor().getBlue(), shadow.getOpacity().getValue() / 100f).getWebString());
            }
            else {
                sb.append(shadow.getColor().getWebString());
            }
        }
    }

    private void addText() {
        if (layer.getText() == null || layer.getText().getTextStyleRange() == null)
            return;

        // Each text style range adds its own font declarations, so text with several ranges
        // repeats keys in the list, and the map keeps the last range.
        for (TextStyleRange textStyleRange : layer.getText().getTextStyleRange()) {
            if (textStyleRange == null || textStyleRange.getTextStyle() == null)
                continue;

            TextStyle style = textStyleRange.getTextStyle();

            addProperty("font-family", style.getFontName());

            // Font size is scaled using the text transform before unit conversion.
            float size = info.scaleSpSize(textStyleRange, layer.getText().getTransform());

            addProperty("font-size", getUnitsValue(size));

            addProperty("color", style.getColor().getWebString());

            // Text alignment comes from the paragraph range matched to this style range's from and
            // to positions, and is skipped when none is found.
            ParagraphStyleRange paragraphStyleRange = AssetUtil.findParagraphStyleRange(layer.getText().getParagraphStyleRange(), textStyleRange.getFrom(), textStyleRange.getTo());

            if (paragraphStyleRange != null && paragraphStyleRange.getParagraphStyle() != null) {
                addProperty("text-align", paragraphStyleRange.getParagraphStyle().getAlign());
            }

            if (style.getLetterSpacing() != null) {

                // Values of 100 and 0 write nothing. A positive value counts as a percentage of
                // normal spacing, so 120 gives 0.2em and 50 gives -0.5em. A negative value is
                // divided by 100, so -50 gives -0.5em.
                float letterSpacing = info.getRoundDpSize(style.getLetterSpacing());
                if (letterSpacing != 100f && letterSpacing != 0) {
                    float ltsp = (letterSpacing > 0f) ? (letterSpacing - 100f) / 100f : letterSpacing / 100f;
                    addProperty("letter-spacing", ltsp + "em");
                }
            }

            Value lineSpacing = style.getLineSpacing();
            if (lineSpacing != null) {
                addProperty("line-height", getUnitsValue(info.scaleSpSize(lineSpacing.getInnerValue())));
            }
        }

    }

    /**
     * The radius number is in the second element of the pair; the first is not used here.
     */
    private void appendRadius(Pair<String, Float> radius, StringBuilder sb) {
        if (radius != null) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(calcUnits(radius.second)).append(cssUnit);
        }
    }

    private String getColorsVal(Gradient gradient) {
        StringBuilder sb = new StringBuilder();
        // Each stop is written as "color N%", with stops separated by commas. The color is built
        // in effect mode, so fill opacity is ignored; a location of 2048 gives 50%.
        for (GradientColor gc : gradient.getColors()) {
            if (sb.length() > 0) sb.append(", ");
            // stop locations range over 0..4096, shown as a percentage
            sb.append(getBgColor(layer, gc.getColor(), true)).append(' ').append(Math.round(gc.getLocation() / 40.96f)).append('%');
        }
        return sb.toString();
    }

    private String getUnitsValue(float val) {
        return asUnits(calcUnits(val));
    }

    private String asUnits(String val) {
        return val + cssUnit;
    }

    /**
     * Px values are formatted unchanged. Any other unit divides by emValue and rounds to three
     * decimals: 24 with a base of 16 gives 1.5, and 10 gives 0.625.
     */
    private String calcUnits(float val) {
        if (cssUnit == CssUnit.px) return PluginUtil.getFloatStr(val);

        float fval = Math.round(val * 1000f / emValue) / 1000f;
        return PluginUtil.getFloatStr(fval);
    }

    /**
     * Opacity is the product of layer opacity, fill opacity (skipped for gradient stops) and the
     * color's own alpha. For example, a layer at 50, a fill at 80 and no alpha give 0.4, which
     * produces rgba(r, g, b, 0.4). A product of exactly 1 produces plain rgb(r, g, b).
     */
    private String getBgColor(Layer layer, Color color, boolean isEffect) {
        float opacity = 1f;
        if (layer.getBlendOptions() != null) {
            BlendOptions bo = layer.getBlendOptions();
            if (bo.getOpacity() != null) {
                opacity *= bo.getOpacity().getValue() / 100f;
            }
            if (!isEffect && bo.getFillOpacity() != null) {
                opacity *= bo.getFillOpacity().getValue() / 100f;
            }
        }

        if (color.getAlpha() != null) {
            opacity *= color.getAlpha();
        }

        StringBuilder sb = new StringBuilder();
        if (opacity != 1f) {
            sb.append("rgba");
        }
        else {
            sb.append("rgb");
        }

        sb.append('(').append(color.getRedInt()).append(", ").append(color.getGreenInt()).append(", ").append(color.getBlueInt());
        if (opacity != 1f) {
            sb.append(", ").append(PluginUtil.getFloatStr(opacity));
        }
        sb.append(')');

        return sb.toString();
    }

}
