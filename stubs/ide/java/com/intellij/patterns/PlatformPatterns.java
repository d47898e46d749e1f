// IDE stand-in: plain replacement of the IntelliJ Platform's PlatformPatterns, only the members this plug-in calls.
package com.intellij.patterns;

import com.intellij.psi.tree.IElementType;

public class PlatformPatterns {
    public static PsiElementPattern psiElement(IElementType type) {
        return new PsiElementPattern(type, null);
    }
}
