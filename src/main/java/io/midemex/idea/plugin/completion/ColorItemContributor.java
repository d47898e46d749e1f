/*
 * Offers bundle colours inside the text of an item tag whose name attribute ends with
 * windowBackground, colorBackground or textColor. It walks from the text token up to its tag and
 * applies these checks. The lookup entries themselves come from addLookupElements of the base
 * class.
 */
package io.midemex.idea.plugin.completion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlTokenType;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;

public class ColorItemContributor extends BaseColorsContributor {
    private static final String ITEM_TAG_NAME = "item";
    private static final String WINDOW_BG_VALUE = "windowBackground";
    private static final String COLOR_BG_VALUE = "colorBackground";
    private static final String TEXT_COLOR_VALUE = "textColor";

    public ColorItemContributor() {
        extend(CompletionType.BASIC,
                PlatformPatterns.psiElement(XmlTokenType.XML_DATA_CHARACTERS),
                new CompletionProvider<CompletionParameters>() {
                    @Override
                    public void addCompletions(@NotNull CompletionParameters parameters, ProcessingContext context, @NotNull CompletionResultSet resultSet) {
                        // The text token's parent is the text element, and that element's parent
                        // is the tag, so two steps up reach the item.
                        PsiElement element = parameters.getPosition().getParent();
                        if(element == null) return;
                        element = element.getParent();
                        XmlTag xmlElement;
                        if(element == null || !(element instanceof XmlTag)) return;
                        xmlElement = (XmlTag) element;
                        // Comparing the local name ignores any namespace prefix on the tag.
                        if(!ITEM_TAG_NAME.equals(xmlElement.getLocalName())) return;
                        XmlAttribute nameAttr = xmlElement.getAttribute("name");
                        if(nameAttr == null || nameAttr.getValue() == null){
                            return;
                        }
                        String nameVal = nameAttr.getValue();
                        // Suffix matching lets prefixed names pass, e.g. android:windowBackground
                        // or android:textColor. A name like textColorHint does not end with
                        // textColor and gets nothing.
                        if(nameVal.endsWith(WINDOW_BG_VALUE) || nameVal.endsWith(COLOR_BG_VALUE) || nameVal.endsWith(TEXT_COLOR_VALUE)){
                            addLookupElements(parameters.getEditor().getProject(), resultSet);
                        }
                    }
                });
    }
}
