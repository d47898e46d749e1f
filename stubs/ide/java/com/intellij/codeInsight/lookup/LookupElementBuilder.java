// IDE stand-in: plain replacement of the IntelliJ Platform's LookupElementBuilder, only the members this plug-in calls.
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;

import javax.swing.Icon;

public final class LookupElementBuilder extends LookupElement {
    private final String lookupString;
    private final String presentableText;
    private final String typeText;
    private final Icon icon;
    private final InsertHandler<LookupElement> insertHandler;

    private LookupElementBuilder(String lookupString, String presentableText, String typeText, Icon icon, InsertHandler<LookupElement> insertHandler) {
        this.lookupString = lookupString;
        this.presentableText = presentableText;
        this.typeText = typeText;
        this.icon = icon;
        this.insertHandler = insertHandler;
    }

    public static LookupElementBuilder create(String lookupString) {
        return new LookupElementBuilder(lookupString, lookupString, null, null, null);
    }

    public LookupElementBuilder withIcon(Icon icon) {
        return new LookupElementBuilder(lookupString, presentableText, typeText, icon, insertHandler);
    }

    public LookupElementBuilder withTypeText(String typeText) {
        return new LookupElementBuilder(lookupString, presentableText, typeText, icon, insertHandler);
    }

    public LookupElementBuilder withPresentableText(String presentableText) {
        return new LookupElementBuilder(lookupString, presentableText, typeText, icon, insertHandler);
    }

    public LookupElementBuilder withInsertHandler(InsertHandler<LookupElement> insertHandler) {
        return new LookupElementBuilder(lookupString, presentableText, typeText, icon, insertHandler);
    }

    @Override
    public String getLookupString() {
        return lookupString;
    }

    /**
     * Sets only the presentable text, type text and icon; the platform's builder also sets bold,
     * strikeout and tail text, which this presentation has no fields for.
     */
    @Override
    public void renderElement(LookupElementPresentation presentation) {
        presentation.setItemText(presentableText);
        presentation.setTypeText(typeText);
        presentation.setIcon(icon);
    }

    @Override
    public void handleInsert(InsertionContext context) {
        if (insertHandler != null) {
            insertHandler.handleInsert(context, this);
        }
    }
}
