// IDE stand-in: plain replacement of the IntelliJ Platform's PsiElementPattern: a PSI element of one token type, optionally of one language.
package com.intellij.patterns;

import com.intellij.lang.Language;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.ProcessingContext;

public class PsiElementPattern implements ElementPattern<PsiElement> {
    private final IElementType type;
    private final Language language;

    PsiElementPattern(IElementType type, Language language) {
        this.type = type;
        this.language = language;
    }

    public PsiElementPattern withLanguage(Language language) {
        return new PsiElementPattern(type, language);
    }

    @Override
    public boolean accepts(Object o, ProcessingContext context) {
        if (!(o instanceof PsiElement)) {
            return false;
        }
        PsiElement element = (PsiElement) o;
        return element.getNode() != null && element.getNode().getElementType() == type
                && (language == null || language == element.getLanguage());
    }
}
