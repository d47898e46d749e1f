// IDE stand-in: plain replacement of the IntelliJ Platform's CompletionContributor, only the members this plug-in calls.
package com.intellij.codeInsight.completion;

import com.intellij.patterns.ElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.List;

public abstract class CompletionContributor {
    private final List<Extension> extensions = new ArrayList<>();

    public final void extend(CompletionType type, ElementPattern<? extends PsiElement> place, CompletionProvider<CompletionParameters> provider) {
        extensions.add(new Extension(type, place, provider));
    }

    // Runs each provider whose type and place match the completion.
    public void fillCompletionVariants(CompletionParameters parameters, CompletionResultSet result) {
        // Every matching provider runs, in the order it was registered; the platform's contributor
        // stops once the result set is stopped, and this result set can't be stopped.
        for (Extension extension : extensions) {
            ProcessingContext context = new ProcessingContext();
            if (extension.type == parameters.getCompletionType() && extension.place.accepts(parameters.getPosition(), context)) {
                extension.provider.addCompletions(parameters, context, result);
            }
        }
    }

    private static class Extension {
        final CompletionType type;
        final ElementPattern<? extends PsiElement> place;
        final CompletionProvider<CompletionParameters> provider;

        Extension(CompletionType type, ElementPattern<? extends PsiElement> place, CompletionProvider<CompletionParameters> provider) {
            this.type = type;
            this.place = place;
            this.provider = provider;
        }
    }
}
