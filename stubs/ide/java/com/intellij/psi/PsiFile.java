// IDE stand-in: plain replacement of the IntelliJ Platform's PsiFile, only the members this plug-in calls.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

public interface PsiFile extends PsiElement {
    String getName();

    VirtualFile getVirtualFile();
}
