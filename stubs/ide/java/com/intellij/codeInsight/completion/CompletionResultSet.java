// IDE stand-in: plain replacement of the IntelliJ Platform's CompletionResultSet: hands each element added on to the editor's consumer.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.util.Consumer;

public class CompletionResultSet {
    private final Consumer<LookupElement> consumer;

    public CompletionResultSet(Consumer<LookupElement> consumer) {
        this.consumer = consumer;
    }

    public void addElement(LookupElement element) {
        // No prefix filtering here, unlike the IntelliJ Platform's result set.
        consumer.consume(element);
    }
}
