/*
 * Completes a CSS or LESS property value with the value that the web layer-info form holds for the
 * selected workbench layer. fillCompletionVariants handles basic completion only, and it needs the
 * workbench to show a WebLayerInfoForm and a layer to be selected. It then asks getCssKey for the
 * property name typed just before the caret, looks that key up in the form's properties map and,
 * if a value is found, offers it as a single entry labelled with the layer name.
 */
package io.midemex.idea.plugin.completion;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import icons.MidemexIcons;

import io.midemex.idea.plugin.model.api.Layer;
import io.midemex.idea.plugin.toolwindow.MidemexManager;
import io.midemex.idea.plugin.workbench.WorkbenchInfo;
import io.midemex.idea.plugin.workbench.ui.WorkbenchPanel;
import io.midemex.idea.plugin.workbench.ui.layerinfo.WebLayerInfoForm;

public class CssCompletionContributor extends CompletionContributor {
    private static final String CSS_EXT = ".css";
    private static final String LESS_EXT = ".less";
    private static final String COLON = ":";

    @Override
    public void fillCompletionVariants(CompletionParameters parameters, CompletionResultSet result) {
        if (parameters.getCompletionType() != CompletionType.BASIC) {
            return;
        }

        Project project = parameters.getEditor().getProject();
        WorkbenchPanel workbench = MidemexManager.getInstance(project).getToolWindowForm().getWorkbench();
        // The instanceof test also fails when getLayerInfoForm returns null, which keeps the cast
        // further down from failing.
        if (workbench == null || !(workbench.getLayerInfoForm() instanceof WebLayerInfoForm)) {
            return;
        }

        WorkbenchInfo info = MidemexManager.getInstance(project).getWorkbenchInfo();
        Layer layer = info.getSelectedLayer();
        if (layer == null) {
            return;
        }

        WebLayerInfoForm webInfo = (WebLayerInfoForm) workbench.getLayerInfoForm();
        String cssKey = getCssKey(parameters);
        if (StringUtil.isEmpty(cssKey)) {
            return;
        }

        // The key must match a property name in the form's map exactly, for example "font-size".
        // An unknown key adds nothing.
        String cssValue = webInfo.getProperties().get(cssKey);
        if (cssValue != null) {
            result.addElement(LookupElementBuilder.create(cssValue)
                    .withIcon(MidemexIcons.MIDEMEX_TOOLWINDOW)
                    .withTypeText(layer.getName()));
        }
    }

    private String getCssKey(CompletionParameters parameters) {
        PsiElement insertedElement = parameters.getPosition();
        PsiFile file = insertedElement.getContainingFile();
        // The extension check ignores case, so "STYLE.CSS" passes. Any other file returns null and
        // gets no entry.
        String fileName = file.getName().toLowerCase();
        if (!fileName.endsWith(CSS_EXT) && !fileName.endsWith(LESS_EXT)) {
            return null;
        }

        String text = file.getText();
        // Only the text before the caret counts. Trimming removes the spaces typed after the
        // colon, so the prefix "color: " still ends with ':'.
        text = text.substring(0, parameters.getOffset()).trim();
        if (StringUtil.isEmpty(text)) {
            return null;
        }

        if (!text.endsWith(COLON)) {
            return null;
        }

        int lineSep = text.lastIndexOf("\n");
        // This takes the last line minus its trailing colon: "a {\n  font-size:" gives "
        // font-size", which becomes "font-size" after trimming. With no newline, the whole prefix
        // is used, so "a { color:" yields "a { color", which has no value in the map.
        String line = lineSep == -1 ? text.substring(0, text.length() - 1) : text.substring(lineSep + 1, text.length() - 1);
        return line.trim();
    }
}
