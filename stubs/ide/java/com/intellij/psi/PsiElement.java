// IDE stand-in: plain replacement of the IntelliJ Platform's PsiElement, only the members this plug-in and the element patterns use.
package com.intellij.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;

public interface PsiElement {
    PsiElement getParent();

    String getText();

    PsiFile getContainingFile();

    Language getLanguage();

    ASTNode getNode();
}
