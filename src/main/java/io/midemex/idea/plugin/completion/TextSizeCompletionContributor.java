/*
 * Offers completion entries for the value of an XML attribute named textSize, built from the text
 * layers selected in the workbench. The constructor registers one provider for basic completion on
 * every XML attribute value token. The provider then drops positions whose attribute has a
 * different local name, and stops when the project has no current bundle. For each style range of
 * each selected text layer it adds one entry: the lookup string is the size label, and the type
 * text is the slice of the layer's text that the range covers.
 */
package io.midemex.idea.plugin.completion;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlTokenType;
import com.intellij.util.ProcessingContext;

import io.midemex.idea.plugin.common.ui.model.BundleModel;
import io.midemex.idea.plugin.model.api.Layer;
import io.midemex.idea.plugin.model.api.TextStyleRange;
import io.midemex.idea.plugin.service.UIController;
import io.midemex.idea.plugin.toolwindow.MidemexManager;
import io.midemex.idea.plugin.workbench.WorkbenchInfo;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class TextSizeCompletionContributor extends CompletionContributor {
    private static final String ATTR_NAME = "textSize";

    public TextSizeCompletionContributor() {
        extend(CompletionType.BASIC,
                PlatformPatterns.psiElement(XmlTokenType.XML_ATTRIBUTE_VALUE_TOKEN),
                new TextSizeCompletionProvider());
    }

    private class TextSizeCompletionProvider extends CompletionProvider<CompletionParameters> {
        @Override
        protected void addCompletions(@NotNull CompletionParameters parameters, ProcessingContext context, @NotNull CompletionResultSet result) {
            // The value token's grandparent is taken as the enclosing attribute; the cast relies
            // on the token sitting inside an attribute value, which sits inside an attribute.
            XmlAttribute xmlAttribute = (XmlAttribute) parameters.getPosition().getParent().getParent();
            if (!ATTR_NAME.equals(xmlAttribute.getLocalName())) {
                return;
            }

            // Without a current bundle no entries are offered, even when text layers are selected.
            BundleModel bundleModel = UIController.getInstance(parameters.getEditor().getProject()).getCurrentBundle();
            if (bundleModel == null) {
                return;
            }

            WorkbenchInfo info = MidemexManager.getInstance(parameters.getEditor().getProject()).getWorkbenchInfo();
            for (Layer layer : info.getSelectedLayers()) {
                if (layer.getType() != Layer.Type.textLayer) {
                    continue;
                }

                List<TextStyleRange> textStyleRanges = layer.getText().getTextStyleRange();
                // A text layer with a null or empty range list adds no entries.
                if (textStyleRanges == null || textStyleRanges.isEmpty()) {
                    continue;
                }

                String fullText = layer.getText().getTextKey();
                for (TextStyleRange textStyleRange : textStyleRanges) {
                    // The label depends on both the range and the transform of the layer's text.
                    String textSizeValue = info.getSpLabel(textStyleRange, layer.getText().getTransform());
                    String textFragment;
                    try {
                        // Both ends are clamped to the text length: for "Hello" and a range 2..9,
                        // the end becomes 5 and the fragment is "llo". A start above the end, or a
                        // negative start, still throws, and the catch then shows the whole text.
                        int textStyleFrom = textStyleRange.getFrom() > fullText.length() ? fullText.length() : textStyleRange.getFrom();
                        int textStyleTo = textStyleRange.getTo() > fullText.length() ? fullText.length() : textStyleRange.getTo();
                        textFragment = fullText.substring(textStyleFrom, textStyleTo);
                    } catch (IndexOutOfBoundsException e) {
                        textFragment = fullText;
                    }


                    // The maximum priority ranks these entries above lower-priority entries.
                    // Ranges with the same label produce separate entries, each with its own
                    // fragment.
                    result.addElement(PrioritizedLookupElement.withPriority(LookupElementBuilder.create(textSizeValue)
                                    .withTypeText(textFragment),
                            Double.MAX_VALUE));
                }
            }
        }
    }

}
