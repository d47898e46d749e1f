// IDE stand-in: plain replacement of the IntelliJ Platform's PrioritizedLookupElement: a lookup element with a priority, otherwise its delegate.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementPresentation;

public class PrioritizedLookupElement extends LookupElement {
    private final LookupElement delegate;
    private final double priority;

    private PrioritizedLookupElement(LookupElement delegate, double priority) {
        this.delegate = delegate;
        this.priority = priority;
    }

    public static LookupElement withPriority(LookupElement element, double priority) {
        return new PrioritizedLookupElement(element, priority);
    }

    public double getPriority() {
        return priority;
    }

    @Override
    public String getLookupString() {
        return delegate.getLookupString();
    }

    @Override
    public void renderElement(LookupElementPresentation presentation) {
        delegate.renderElement(presentation);
    }

    @Override
    public void handleInsert(InsertionContext context) {
        delegate.handleInsert(context);
    }
}
