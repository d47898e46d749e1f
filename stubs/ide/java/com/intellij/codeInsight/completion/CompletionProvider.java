// IDE stand-in: plain replacement of the IntelliJ Platform's CompletionProvider, only the members this plug-in calls.
package com.intellij.codeInsight.completion;

import com.intellij.util.ProcessingContext;

public abstract class CompletionProvider<V extends CompletionParameters> {
    protected abstract void addCompletions(V parameters, ProcessingContext context, CompletionResultSet result);
}
