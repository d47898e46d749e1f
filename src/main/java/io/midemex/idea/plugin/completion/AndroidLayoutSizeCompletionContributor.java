/*
 * Offers the selected workbench layer's size as a completion for layout_width and layout_height
 * values in Android layout XML. The provider climbs from the attribute-value token to its
 * attribute and checks that the file is an Android layout. It also checks that the attribute
 * carries the Android resources namespace prefix, then reads the workbench state from the
 * project's MidemexManager. It stops silently when there is no bundle model or no selected layer.
 * Otherwise it adds at most one entry: a dp label built from the layer's stripped bounds.
 */
package io.midemex.idea.plugin.completion;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlTokenType;
import com.intellij.util.ProcessingContext;

import icons.MidemexIcons;

import io.midemex.idea.plugin.CompatibilityUtil;
import io.midemex.idea.plugin.common.ui.model.BundleModel;
import io.midemex.idea.plugin.model.api.Layer;
import io.midemex.idea.plugin.toolwindow.MidemexManager;
import io.midemex.idea.plugin.workbench.WorkbenchInfo;

import org.jetbrains.annotations.NotNull;

public class AndroidLayoutSizeCompletionContributor extends CompletionContributor {
    private static final String WIDTH_ATTRIBUTE_NAME = "layout_width";
    private static final String HEIGHT_ATTRIBUTE_NAME = "layout_height";

    public AndroidLayoutSizeCompletionContributor() {
        extend(CompletionType.BASIC,
                PlatformPatterns.psiElement(XmlTokenType.XML_ATTRIBUTE_VALUE_TOKEN),
                new CompletionProvider<CompletionParameters>() {
                    @Override
                    public void addCompletions(@NotNull CompletionParameters parameters, ProcessingContext context, @NotNull CompletionResultSet resultSet) {
                        XmlAttribute xmlAttribute = null;
                        // The value token sits inside an attribute value element whose parent is
                        // the attribute, hence two getParent calls. Any other shape leaves
                        // xmlAttribute null, which isAndroidLayoutXml rejects.
                        if (parameters.getPosition().getParent() != null && parameters.getPosition().getParent().getParent() instanceof XmlAttribute) {
                            xmlAttribute = (XmlAttribute) parameters.getPosition().getParent().getParent();
                        }

                        // Order matters: the layout check runs first and returns false on null, so
                        // the namespace check never receives a null attribute.
                        if (!isAndroidLayoutXml(xmlAttribute) || !isAndroidResourcesNamespace(xmlAttribute)) {
                            return;
                        }

                        String attributeName = xmlAttribute.getLocalName();
                        WorkbenchInfo info = MidemexManager.getInstance(parameters.getEditor().getProject()).getWorkbenchInfo();
                        BundleModel bundleModel = info.getBundleModel();
                        if(bundleModel == null) return;
                        bundleModel.getBundle();
                        Layer layer = info.getSelectedLayer();
                        if(layer == null) return;

                        // Null for any attribute other than width and height, so only those two
                        // attributes get a suggestion.
                        String value = getAttributeValueSuggestion(info, layer, attributeName);
                        if(value != null){
                            resultSet.addElement(createLookupElement(value, layer.getName()));
                        }
                    }
                });
    }

    private boolean isAndroidLayoutXml(XmlAttribute xmlAttribute) {
        return (xmlAttribute != null && CompatibilityUtil.isAndroidLayoutXml(xmlAttribute.getContainingFile()));
    }

    /**
     * Accepts only a prefixed name whose prefix resolves on the enclosing tag to the Android
     * resources URI. For example, android:layout_width passes when xmlns:android is declared with
     * that URI. An unprefixed layout_width, an empty prefix or an attribute with no parent tag
     * returns false.
     */
    private boolean isAndroidResourcesNamespace(XmlAttribute xmlAttribute) {
        XmlTag parent = xmlAttribute.getParent();
        if (parent != null) {
            XmlTag tag = parent;

            if (xmlAttribute.getName().contains(":")) {
                String nsPrefix = xmlAttribute.getNamespacePrefix();
                if (!nsPrefix.isEmpty()) {
                    String ns = tag.getNamespaceByPrefix(nsPrefix);
                    return "http://schemas.android.com/apk/res/android".equals(ns);
                }
            }

        }
        return false;
    }

    /**
     * Double.MAX_VALUE priority ranks the entry above ordinary suggestions, and the layer name is
     * shown as type text beside it.
     */
    private LookupElement createLookupElement(String lookup, String name) {
        return PrioritizedLookupElement.withPriority(LookupElementBuilder
                .create(lookup)
                .withIcon(MidemexIcons.MIDEMEX_TOOLWINDOW)
                .withTypeText(name), Double.MAX_VALUE);
    }

    /**
     * Both sizes come from the layer's stripped bounds rather than its plain bounds and are turned
     * into text by getDpSizeLabel of the workbench info.
     */
    private String getAttributeValueSuggestion(WorkbenchInfo info, Layer layer, String attributeName){
        if(WIDTH_ATTRIBUTE_NAME.equals(attributeName)){
            return info.getDpSizeLabel(layer.getStrippedBounds().getWidth());
        } else if(HEIGHT_ATTRIBUTE_NAME.equals(attributeName)){
            return info.getDpSizeLabel(layer.getStrippedBounds().getHeight());
        }
        return null;
    }
}
