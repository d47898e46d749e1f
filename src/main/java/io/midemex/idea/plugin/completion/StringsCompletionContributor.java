/*
 * Offers the selected workbench text layer's text as completion, both in Android string resources
 * and in text-like attribute values. Two basic-completion providers are registered. The first
 * handles character data inside <string>, or inside <item> under <string-array> or <plurals>; the
 * second handles values of attributes whose local name is one of ten text attributes. Both call
 * addLookupElements, which splits the layer text by its style ranges and offers each piece for
 * direct insertion. In attributes it also offers an @string reference whose insert handler creates
 * the matching string resource.
 */
package io.midemex.idea.plugin.completion;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlTokenType;
import com.intellij.util.ProcessingContext;

import icons.MidemexIcons;

import io.midemex.idea.plugin.PluginUtil;
import io.midemex.idea.plugin.common.resource.StringsManager;
import io.midemex.idea.plugin.model.api.Layer;
import io.midemex.idea.plugin.model.api.Text;
import io.midemex.idea.plugin.model.api.TextStyleRange;
import io.midemex.idea.plugin.toolwindow.MidemexManager;
import io.midemex.idea.plugin.util.AssetUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.CharUtils;
import org.jetbrains.annotations.NotNull;

public class StringsCompletionContributor extends CompletionContributor {
    private static final String STRING_TAG_NAME = "string";
    private static final String STRING_ARRAY_TAG_NAME = "string-array";
    private static final String PLURALS_TAG_NAME = "plurals";
    private static final String ITEM_TAG_NAME = "item";

    /**
     * The isXxxAttr helpers match these attribute names ignoring case, while the tag names above
     * are compared exactly.
     */
    private static final String TEXT_ATTR = "text";
    private static final String HINT_ATTR = "hint";
    private static final String SUMMARY_ATTR = "summary";
    private static final String TITLE_ATTR = "title";
    private static final String DIALOG_TITLE_ATTR = "dialogTitle";
    private static final String DEFAULT_VALUE_ATTR = "defaultValue";
    private static final String LABEL_ATTR = "label";
    private static final String CONTENT_DESC_ATTR = "contentDescription";
    private static final String IME_ALABEL_ATTR = "imeActionLabel";
    private static final String SEARCH_DESC_ATTR = "searchSettingsDescription";

    public StringsCompletionContributor() {
        extend(CompletionType.BASIC, PlatformPatterns.psiElement(XmlTokenType.XML_DATA_CHARACTERS),
                new CompletionProvider<CompletionParameters>() {
                    public void addCompletions(@NotNull CompletionParameters parameters, ProcessingContext context,
                                               @NotNull CompletionResultSet resultSet) {
                        // The token's grandparent must be an XmlTag. That tag's own parent is then
                        // needed to recognise <item> entries.
                        PsiElement element = parameters.getPosition().getParent();
                        if (element == null) {
                            return;
                        }

                        element = element.getParent();
                        if (element == null || !(element instanceof XmlTag)) {
                            return;
                        }

                        XmlTag xmlElement = (XmlTag) element;
                        XmlTag parentElement = xmlElement.getParentTag();
                        if (!isStringRes(xmlElement, parentElement)) {
                            return;
                        }

                        // Passing true marks a resource-file position, so only direct-insert
                        // entries are produced here and no @string reference is offered.
                        addLookupElements(parameters.getEditor().getProject(), parameters.getOriginalFile().getVirtualFile(), resultSet, true);
                    }
                });

        extend(CompletionType.BASIC, PlatformPatterns.psiElement(XmlTokenType.XML_ATTRIBUTE_VALUE_TOKEN),
                new CompletionProvider<CompletionParameters>() {
                    public void addCompletions(@NotNull CompletionParameters parameters, ProcessingContext context,
                                               @NotNull CompletionResultSet resultSet) {
                        // This is the same two-level climb as in the first provider, but here the
                        // grandparent must be the XmlAttribute that owns the value.
                        PsiElement element = parameters.getPosition().getParent();
                        if (element == null) {
                            return;
                        }

                        element = element.getParent();
                        if (element == null || !(element instanceof XmlAttribute)) {
                            return;
                        }

                        XmlAttribute xmlAttribute = (XmlAttribute) element;
                        // Only the local name is checked, not the namespace prefix or the kind of
                        // file, so android:text and app:title both qualify.
                        if (!isValidAttr(xmlAttribute)) {
                            return;
                        }

                        // Passing false adds the "Create string resource" entries. The VirtualFile
                        // is taken from the original file because completion runs on a copy of it.
                        addLookupElements(parameters.getEditor().getProject(), parameters.getOriginalFile().getVirtualFile(), resultSet, false);
                    }
                });
    }

    private boolean isValidAttr(XmlAttribute xmlAttribute) {
        return isTextAttr(xmlAttribute) ||
                isHihtAttr(xmlAttribute) ||
                isSummaryAttr(xmlAttribute) ||
                isTitleAttr(xmlAttribute) ||
                isDialogTitleAttr(xmlAttribute) ||
                isDefaultValueAttr(xmlAttribute) ||
                isLabelAttr(xmlAttribute) ||
                isContentDescAttr(xmlAttribute) ||
                isImeActionLabelAttr(xmlAttribute) ||
                isSearchDescAttr(xmlAttribute);
    }

    private boolean isTextAttr(XmlAttribute xmlAttribute) {
        // equalsIgnoreCase lets "TEXT" or "Text" match as well.
        return xmlAttribute.getLocalName().equalsIgnoreCase(TEXT_ATTR);
    }

    private boolean isHihtAttr(XmlAttribute xmlAttribute) {
        return xmlAttribute.getLocalName().equalsIgnoreCase(HINT_ATTR);
    }

    private boolean isSummaryAttr(XmlAttribute xmlAttribute) {
        return xmlAttribute.getLocalName().equalsIgnoreCase(SUMMARY_ATTR);
    }

    private boolean isTitleAttr(XmlAttribute xmlAttribute) {
        return xmlAttribute.getLocalName().equalsIgnoreCase(TITLE_ATTR);
    }

    private boolean isDialogTitleAttr(XmlAttribute xmlAttribute) {
        return xmlAttribute.getLocalName().equalsIgnoreCase(DIALOG_TITLE_ATTR);
    }

    private boolean isDefaultValueAttr(XmlAttribute xmlAttribute) {
        return xmlAttribute.getLocalName().equalsIgnoreCase(DEFAULT_VALUE_ATTR);
    }

    private boolean isLabelAttr(XmlAttribute xmlAttribute) {
        return xmlAttribute.getLocalName().equalsIgnoreCase(LABEL_ATTR);
    }

    private boolean isContentDescAttr(XmlAttribute xmlAttribute) {
        return xmlAttribute.getLocalName().equalsIgnoreCase(CONTENT_DESC_ATTR);
    }

    private boolean isImeActionLabelAttr(XmlAttribute xmlAttribute) {
        return xmlAttribute.getLocalName().equalsIgnoreCase(IME_ALABEL_ATTR);
    }

    private boolean isSearchDescAttr(XmlAttribute xmlAttribute) {
        return xmlAttribute.getLocalName().equalsIgnoreCase(SEARCH_DESC_ATTR);
    }

    /**
     * An <item> counts only when its parent tag is <string-array> or <plurals>, so an <item> under
     * any other parent is rejected.
     */
    private boolean isStringRes(XmlTag xmlElement, XmlTag parentElement) {
        return isStringElement(xmlElement) ||
                isStringArrayElement(xmlElement, parentElement) ||
                isPluralElement(xmlElement, parentElement);
    }

    private boolean isStringElement(XmlTag xmlElement) {
        return STRING_TAG_NAME.equals(xmlElement.getLocalName());
    }

    private boolean isStringArrayElement(XmlTag xmlElement, XmlTag parentElement) {
        return ITEM_TAG_NAME.equals(xmlElement.getLocalName()) &&
                parentElement != null &&
                STRING_ARRAY_TAG_NAME.equals(parentElement.getLocalName());
    }

    private boolean isPluralElement(XmlTag xmlElement, XmlTag parentElement) {
        return ITEM_TAG_NAME.equals(xmlElement.getLocalName()) &&
                parentElement != null &&
                PLURALS_TAG_NAME.equals(parentElement.getLocalName());
    }

    /**
     * Returns silently when there is no project, no selected layer, a non-text layer, or a null or
     * empty text key. Without style ranges it offers the whole text once; with ranges it offers
     * one piece per range. When isStringRes is true, the resource-creating entries are left out.
     */
    protected void addLookupElements(Project project, VirtualFile file, CompletionResultSet resultSet, boolean isStringRes) {
        if (project == null) {
            return;
        }

        Layer layer = MidemexManager.getInstance(project).getWorkbenchInfo().getSelectedLayer();
        if (layer == null) {
            return;
        }

        if (layer.getType() != Layer.Type.textLayer) {
            return;
        }

        Text text = layer.getText();
        if (text == null || StringUtil.isEmpty(text.getTextKey())) {
            return;
        }

        String fullText = text.getTextKey();
        List<TextStyleRange> textStyleRanges = text.getTextStyleRange();
        if (textStyleRanges == null || textStyleRanges.isEmpty()) {
            String resText = AssetUtil.normalizeAndroidStringResource(fullText, true);
            if (!isStringRes) {
                // The resource name is derived from the layer name. A name whose first character
                // is an ASCII digit, such as one starting with "3", gets "n_" put in front.
                String name = AssetUtil.normalizeAndroidResourceName(layer.getName(), false);
                if (CharUtils.isAsciiNumeric(name.charAt(0))) {
                    name = "n_" + name;
                }
                resultSet.addElement(createResourceInsertElement(project, file, resText, name));
            }
            // The direct-insert entry is added in both modes.
            resultSet.addElement(createDirectInsertElement(resText));
        } else {
            // This collects the names handed out in this call, so that each range gets a distinct
            // resource name.
            Set<String> resNames = new HashSet<>();
            for (TextStyleRange textStyleRange: textStyleRanges) {
                String rangeText;
                try {
                    // Both bounds are clamped to the text length, so a range of 5..40 on a
                    // 20-character text becomes 5..20. If substring still throws, for instance
                    // because from is greater than to, the catch falls back to the whole text.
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

                String resText = AssetUtil.normalizeAndroidStringResource(rangeText, true);
                if (!isStringRes) {
                    String name = AssetUtil.normalizeAndroidResourceName(layer.getName(), false);
                    if (CharUtils.isAsciiNumeric(name.charAt(0))) {
                        name = "n_" + name;
                    }

                    // getFreeName derives, from the base name and the names already used, the name
                    // for this range. Adding it to resNames afterwards keeps later ranges from
                    // getting the same name.
                    name = PluginUtil.getFreeName(resNames, name);
                    resNames.add(name);

                    resultSet.addElement(createResourceInsertElement(project, file, resText, name));
                }
                resultSet.addElement(createDirectInsertElement(resText));
            }
        }
    }

    private LookupElement createDirectInsertElement(String text) {
        // The lookup string is the text itself, so typed characters filter against the text. The
        // list shows the fixed label, with the text as type text.
        LookupElement elem = LookupElementBuilder.create(text)
                .withPresentableText("Insert layer text")
                .withIcon(MidemexIcons.MIDEMEX_TOOLWINDOW)
                .withTypeText(text);
        // The highest priority sorts layer-text entries above suggestions with any lower priority.
        return PrioritizedLookupElement.withPriority(elem, Double.MAX_VALUE);
    }

    private LookupElement createResourceInsertElement(Project project, VirtualFile file, String text, String resName) {
        // Choosing this entry inserts "@string/" plus resName. The handler then passes the
        // project, file, name and text to StringsManager.addStringRes. It runs only when the entry
        // is accepted, so just showing the list creates nothing.
        LookupElement elem = LookupElementBuilder.create("@string/" + resName)
                .withPresentableText("Create string resource")
                .withIcon(MidemexIcons.MIDEMEX_TOOLWINDOW)
                .withTypeText(text)
                .withInsertHandler(new InsertHandler<LookupElement>() {
                    @Override
                    public void handleInsert(InsertionContext context, LookupElement item) {
                        StringsManager sm = new StringsManager();
                        sm.addStringRes(project, file, resName, text);
                    }
                });
        return PrioritizedLookupElement.withPriority(elem, Double.MAX_VALUE);
    }
}
