// IDE stand-in: plain replacement of the IntelliJ Platform's LookupElement: one entry of the completion list.
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.completion.InsertionContext;

public abstract class LookupElement {
    // The text put into the document when the entry is chosen.
    public abstract String getLookupString();

    public void renderElement(LookupElementPresentation presentation) {
        presentation.setItemText(getLookupString());
    }

    // Runs after the lookup string was put into the document.
    public void handleInsert(InsertionContext context) {
    }
}
