/*
 * Shows a non-modal IntelliJ dialog of generated Android TextView code for one design layer, in
 * two sets of editors: plain and Calligraphy. The constructor stores the layer and the project's
 * workbench info, then initialize builds the form, attaches listeners to the two name fields,
 * seeds both fields with a name derived from the layer id and finally calls init(). Each snippet
 * is a CodeSnippet pairing a CodeTemplate with a parameter map built from the layer's fills,
 * effects, first text style range, font and text shadow. Editing a name field rebuilds only the
 * snippets that depend on that name, and dispose releases the form and drops the layer and info
 * references.
 */
package io.midemex.idea.plugin.codegeneration;

import com.google.common.collect.Maps;
import com.intellij.CommonBundle;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.ui.DocumentAdapter;

import io.midemex.idea.plugin.PluginUtil;
import io.midemex.idea.plugin.common.util.ActionUtil;
import io.midemex.idea.plugin.model.TextShadow;
import io.midemex.idea.plugin.model.api.Border;
import io.midemex.idea.plugin.model.api.Color;
import io.midemex.idea.plugin.model.api.FontItem;
import io.midemex.idea.plugin.model.api.ItemContainer;
import io.midemex.idea.plugin.model.api.Layer;
import io.midemex.idea.plugin.model.api.LayerEffects;
import io.midemex.idea.plugin.model.api.Shadow;
import io.midemex.idea.plugin.model.api.TextStyle;
import io.midemex.idea.plugin.model.api.TextStyleRange;
import io.midemex.idea.plugin.toolwindow.MidemexManager;
import io.midemex.idea.plugin.util.AssetUtil;
import io.midemex.idea.plugin.workbench.WorkbenchInfo;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GenerateStyleDialog extends DialogWrapper {

    private CodeSnippetsForm codeSnippetsForm;
    private Layer layer;
    private WorkbenchInfo info;

    public GenerateStyleDialog(Component parent, Layer layer) {
        super(parent, true);
        this.layer = layer;
        // The workbench info comes from the project owning the parent component; it supplies the
        // asset bundle for font, shadow and color lookups and the sp scaling of text sizes.
        this.info = MidemexManager.getInstance(ActionUtil.getProject(parent)).getWorkbenchInfo();
        initialize();
    }

    @Nullable
    @Override
    protected String getDimensionServiceKey() {
        // Using the class name as the key makes every instance of this dialog share one remembered
        // size and position.
        return getClass().getName();
    }

    private void initialize() {
        setModal(false);
        setTitle("TextView code snippets");
        // With createActions returning only the cancel action, this relabelled button is the
        // dialog's single button.
        setCancelButtonText(CommonBundle.getCloseButtonText());
        codeSnippetsForm = new CodeSnippetsForm();
        // Listeners are attached before the fields are filled below, so the setText calls in this
        // method already fire them once.
        codeSnippetsForm.getNameField().getDocument().addDocumentListener(new DocumentAdapter() {
            @Override
            protected void textChanged(DocumentEvent e) {
                try {
                    // Text is read in full on every insert or removal, so each keystroke,
                    // including one that leaves the field empty, regenerates the Java and XML
                    // snippets with the current name.
                    String param = e.getDocument().getText(0, e.getDocument().getLength());
                    updateJavaEditorText(param);
                    updateXmlEditorText(param);
                } catch (BadLocationException e1) {
                    e1.printStackTrace();
                }
            }
        });

        // The Calligraphy field drives its own editors; initialize never calls
        // updateXmlCalligraphyEditorText directly, so the Calligraphy XML tabs are first filled
        // when setText on this field fires this listener.
        codeSnippetsForm.getCalligraphyNameField().getDocument().addDocumentListener(new DocumentAdapter() {
            @Override
            protected void textChanged(DocumentEvent e) {
                try {
                    String param = e.getDocument().getText(0, e.getDocument().getLength());
                    updateJavaCalligraphyEditorText(param);
                    updateXmlCalligraphyEditorText(param);
                } catch (BadLocationException e1) {
                    e1.printStackTrace();
                }
            }
        });
        // Example: layer id "a-b-c" gives "text_view_abc", which seeds both name fields.
        String textViewName = "text_view_" + removeInvalidCharacters(layer.getId());
        codeSnippetsForm.getNameField().setText(textViewName);
        codeSnippetsForm.getCalligraphyNameField().setText(textViewName);
        initJavaEditorText();
        updateJavaEditorText(textViewName);
        updateJavaCalligraphyEditorText(textViewName);
        updateXmlEditorText(textViewName);
        // init() must come last: DialogWrapper calls createCenterPanel from it, which needs
        // codeSnippetsForm to exist.
        init();
    }

    private String removeInvalidCharacters(String id) {
        // The pattern matches a literal hyphen, so only hyphens are stripped; other characters
        // pass through unchanged.
        return id.replaceAll("\\-","");
    }

    /**
     * Builds the main Java snippet from the name params plus the layer object and four lists; each
     * list starts empty and is replaced only when its container exists and is non-empty, so the
     * template always receives a non-null list.
     */
    private void updateJavaEditorText(String textViewName) {
        Map<String, Object> params = createJavaParams(textViewName);
        params.put("layer", layer);
        List<? extends Object> dropShadows = new ArrayList<>();
        List<? extends Object> innerShadows = new ArrayList<>();
        List<? extends Object> borders = new ArrayList<>();
        List<? extends Object> fills = new ArrayList<>();
        // Drop shadows, inner shadows and borders live under layer effects; fills are read from
        // the layer directly and are collected even when the layer has no effects.
        if (layer.getLayerEffects() != null) {
            LayerEffects layerEffects = layer.getLayerEffects();
            ItemContainer<Shadow> dropShadowsContainer = layerEffects.getDropShadows();
            if (null != dropShadowsContainer && !dropShadowsContainer.isEmpty()) {
                dropShadows = dropShadowsContainer.getItems();
            }
            ItemContainer<Shadow> innserShadowsContainer = layerEffects.getInnerShadows();
            if (null != innserShadowsContainer && !innserShadowsContainer.isEmpty()) {
                innerShadows = innserShadowsContainer.getItems();
            }
            ItemContainer<Border> bordersContainer = layerEffects.getBorders();
            if (null != bordersContainer && !bordersContainer.isEmpty()) {
                borders = bordersContainer.getItems();
            }
        }
        if (null != layer.getFills() && !layer.getFills().isEmpty()) {
            fills = layer.getFills().getItems();
        }
        params.put("fills", fills);
        params.put("dropShadows", dropShadows);
        params.put("innerShadows", innerShadows);
        params.put("borders", borders);
        // Titled "Java code" like the Calligraphy Java snippet, but it goes to the plain editor
        // set through addOrUpdateEditor.
        codeSnippetsForm.addOrUpdateEditor(new CodeSnippet("Java code", CodeTemplate.JAVA, params));
    }

    private void updateJavaCalligraphyEditorText(String textViewName) {
        Map<String, Object> params = createJavaParams(textViewName);
        codeSnippetsForm.addOrUpdateCalligraphyEditor(new CodeSnippet("Java code", CodeTemplate.JAVA_CALLIGRAPHY, params));
    }

    /**
     * All four resource files render from one shared parameter map, so the id, style name, color
     * and size names they contain stay consistent with each other.
     */
    private void updateXmlEditorText(String textViewName) {
        Map<String, Object> params = createXmlParams(textViewName);
        codeSnippetsForm.addOrUpdateEditor(new CodeSnippet("layout.xml", CodeTemplate.LAYOUT, params));
        codeSnippetsForm.addOrUpdateEditor(new CodeSnippet("styles.xml", CodeTemplate.STYLES, params));
        codeSnippetsForm.addOrUpdateEditor(new CodeSnippet("dimens.xml", CodeTemplate.DIMENS, params));
        codeSnippetsForm.addOrUpdateEditor(new CodeSnippet("colors.xml", CodeTemplate.COLORS, params));
    }

    /**
     * Same files as the plain set except styles.xml, which uses the Calligraphy styles template.
     */
    private void updateXmlCalligraphyEditorText(String textViewName) {
        Map<String, Object> params = createXmlParams(textViewName);
        codeSnippetsForm.addOrUpdateCalligraphyEditor(new CodeSnippet("layout.xml", CodeTemplate.LAYOUT, params));
        codeSnippetsForm.addOrUpdateCalligraphyEditor(new CodeSnippet("styles.xml", CodeTemplate.STYLES_CALLIGRAPHY, params));
        codeSnippetsForm.addOrUpdateCalligraphyEditor(new CodeSnippet("dimens.xml", CodeTemplate.DIMENS, params));
        codeSnippetsForm.addOrUpdateCalligraphyEditor(new CodeSnippet("colors.xml", CodeTemplate.COLORS, params));
    }

    /**
     * Fills the fixed "javatextview" editor once; its parameters carry no view name, so name edits
     * never re-render it.
     */
    private void initJavaEditorText() {
        HashMap<String, Object> javaParams = Maps.newHashMap();
        FontItem font = AssetUtil.findFontForLayer(info.getBundleModel().getBundle(), layer);
        if (font != null && font.getDescriptor() != null && font.getDescriptor().getPath() != null) {
            javaParams.put("FONT_FILE", font.getDescriptor().getPath());
        }
        if (layer.getText() != null) {
            javaParams.put("TEXT_VIEW_TEXT", layer.getText().getTextKey());
        }
        // Only the first style range counts: for text with several ranges, that range alone
        // supplies color, size and font style.
        if (layer.getText() != null && layer.getText().getTextStyleRange() != null && !layer.getText().getTextStyleRange().isEmpty()) {
            TextStyle textStyle = layer.getText().getTextStyleRange().get(0).getTextStyle();
            Color textColor = textStyle.getColor();
            if (textColor != null) {
                javaParams.put("FONT_JAVA_COLOR", textColor.getAndroidJavaColorString());
            }
            // The size is scaled by the workbench from the first range and the text transform,
            // then stored as a string.
            javaParams.put("TEXT_VIEW_TEXT_SIZE", String.valueOf(info.scaleSpSize(layer.getText().getTextStyleRange().get(0), layer.getText().getTransform())));
            javaParams.put("FONT_STYLE", codeSnippetsForm.getJavaFontStyleName(textStyle.getFontStyleName()));
        }
        String javaShadowSnippet;
        TextShadow shadow = AssetUtil.getTextShadow(info.getBundleModel().getBundle(), layer);
        if (shadow != null) {
            HashMap<String, Object> shadowParams = Maps.newHashMap();
            shadowParams.put("SHADOW_DX", Float.toString(shadow.getDx()));
            shadowParams.put("SHADOW_DY", Float.toString(shadow.getDy()));
            shadowParams.put("SHADOW_RADIUS", Float.toString(shadow.getRadius()));
            // A shadow without a color yields "0" as the Java color argument.
            String colorValue = shadow.getColor() == null ? "0" : shadow.getColor().getAndroidJavaColorString();
            shadowParams.put("SHADOW_COLOR", colorValue);
            // The shadow is rendered on its own from the "javashadow" template and nested as a
            // finished string under TEXT_VIEW_SHADOW; without a shadow an empty string is stored
            // instead.
            javaShadowSnippet = PluginUtil.generateCode(codeSnippetsForm.getTemplate("javashadow"), shadowParams);
        } else {
            javaShadowSnippet = "";
        }
        javaParams.put("TEXT_VIEW_SHADOW", javaShadowSnippet);

        codeSnippetsForm.setJavaEditorText("javatextview", javaParams);
    }

    /**
     * Recomputed on every call, including the font and shadow lookups, because the view id, style
     * name and size name all embed the current name.
     */
    private Map<String, Object> createXmlParams(String textViewName) {
        HashMap<String, Object> params = Maps.newHashMap();
        params.put("TEXT_VIEW_ID", textViewName);
        if (layer.getText() != null) {
            params.put("TEXT_VIEW_TEXT", layer.getText().getTextKey());
        }
        // Example: name "text_view_abc" gives style "text_view_abc_style" here and size name
        // "text_view_abc_size" below.
        params.put("TEXT_VIEW_STYLE_NAME", textViewName + "_style");
        FontItem font = AssetUtil.findFontForLayer(info.getBundleModel().getBundle(), layer);
        if (font != null && font.getDescriptor() != null && font.getDescriptor().getPath() != null) {
            params.put("FONT_FILE", font.getDescriptor().getPath());
        }
        if (layer.getText() != null && layer.getText().getTextStyleRange() != null && !layer.getText().getTextStyleRange().isEmpty()) {
            TextStyle textStyle = layer.getText().getTextStyleRange().get(0).getTextStyle();
            Color textColor = textStyle.getColor();
            if (textColor != null) {
                // The text color appears three ways: as a resource name from the bundle, as its
                // plain color string and as an Android XML color value.
                String colorName = AssetUtil.getNiceColorName(info.getBundleModel().getBundle(), textColor);
                params.put("TEXT_VIEW_TEXT_COLOR_NAME", colorName);
                params.put("TEXT_VIEW_TEXT_COLOR", textColor.getColorString());
                params.put("FONT_XML_COLOR", textColor.getAndroidXmlColorString());
            }
            params.put("TEXT_VIEW_TEXT_SIZE_NAME", textViewName + "_size");
            params.put("TEXT_VIEW_TEXT_SIZE", String.valueOf(info.scaleSpSize(layer.getText().getTextStyleRange().get(0), layer.getText().getTransform())));
            params.put("FONT_STYLE", codeSnippetsForm.getXMLFontStyleName(textStyle.getFontStyleName()));

        }
        String shadowSnippet;
        String shadowColorSnippet;
        TextShadow shadow = AssetUtil.getTextShadow(info.getBundleModel().getBundle(), layer);
        if (shadow != null) {
            Map<String, Object> shadowParams = Maps.newHashMap();
            shadowParams.put("SHADOW_DX", Float.toString(shadow.getDx()));
            shadowParams.put("SHADOW_DY", Float.toString(shadow.getDy()));
            shadowParams.put("SHADOW_RADIUS", Float.toString(shadow.getRadius()));
            Color shadowColor = shadow.getColor();
            // Unlike the Java path, a missing shadow color leaves SHADOW_COLOR_NAME and
            // SHADOW_COLOR unset rather than defaulting to "0".
            if (shadowColor != null) {
                String colorName = AssetUtil.getNiceColorName(info.getBundleModel().getBundle(), shadowColor);
                shadowParams.put("SHADOW_COLOR_NAME", colorName);
                shadowParams.put("SHADOW_COLOR", shadowColor.getAndroidXmlColorString());
            }
            shadowSnippet = PluginUtil.generateCode(codeSnippetsForm.getTemplate("xmlshadow"), shadowParams);
            // One parameter map feeds two templates: the shadow attributes and the matching color
            // resource entry.
            shadowColorSnippet = PluginUtil.generateCode(codeSnippetsForm.getTemplate("xmlshadowcolor"), shadowParams);
        } else {
            shadowSnippet = "";
            shadowColorSnippet = "";
        }
        // With no shadow, both keys still hold empty strings.
        params.put("TEXT_VIEW_SHADOW", shadowSnippet);
        params.put("TEXT_VIEW_SHADOW_COLOR", shadowColorSnippet);
        return params;
    }

    /**
     * Only the id and style name depend on the name field, so both Java editors rebuild from this
     * minimal map and add their other data separately.
     */
    private Map<String, Object> createJavaParams(String textViewName) {
        HashMap<String, Object> params = Maps.newHashMap();
        params.put("TEXT_VIEW_ID", textViewName);
        params.put("TEXT_VIEW_STYLE_NAME", textViewName + "_style");
        return params;
    }

    @NotNull
    @Override
    protected Action[] createActions() {
        Action[] actions = {getCancelAction()};
        return actions;
    }

    @Override
    protected JComponent createCenterPanel() {
        // Returns the form built in initialize; DialogWrapper requests it during init().
        return codeSnippetsForm.getComponent();
    }

    @Override
    public void dispose() {
        // The form is disposed first, then the model references are cleared so the closed dialog
        // does not keep the layer or workbench alive, and the superclass cleanup runs last.
        codeSnippetsForm.dispose();
        layer = null;
        info = null;
        super.dispose();
    }
}
