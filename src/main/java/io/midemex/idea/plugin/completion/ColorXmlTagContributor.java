/*
 * Offers completion inside the text content of an XML tag whose local name is "color", for basic
 * completion only. The provider climbs two parent levels from the data-character token at the
 * caret to reach the enclosing tag. Only if that tag's name matches does it hand the editor's
 * project and the result set to the inherited addLookupElements.
 */
package io.midemex.idea.plugin.completion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlTokenType;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;

public class ColorXmlTagContributor extends BaseColorsContributor {
    private static final String COLOR_TAG_NAME = "color";

    public ColorXmlTagContributor() {
        extend(CompletionType.BASIC, PlatformPatterns.psiElement(XmlTokenType.XML_DATA_CHARACTERS),
                new CompletionProvider<CompletionParameters>() {
                    public void addCompletions(@NotNull CompletionParameters parameters, ProcessingContext context,
                                               @NotNull CompletionResultSet resultSet) {
                    // Two parent steps are taken from the caret token, and completion goes on only
                    // if the second one is an XmlTag, so text nested any deeper gets no
                    // suggestions.
                    PsiElement element = parameters.getPosition().getParent();
                    if (element == null) {
                        return;
                    }

                    element = element.getParent();
                    if (element == null || !(element instanceof XmlTag)) {
                        return;
                    }

                    XmlTag xmlElement = (XmlTag) element;
                    // Only the local name is compared, so a namespace prefix on the tag is
                    // ignored. The comparison is case-sensitive, so "Color" does not match.
                    if (!COLOR_TAG_NAME.equals(xmlElement.getLocalName())) {
                        return;
                    }

                    addLookupElements(parameters.getEditor().getProject(), resultSet);
                }
        });
    }
}
