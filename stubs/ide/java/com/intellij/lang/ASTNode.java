// IDE stand-in: plain replacement of the IntelliJ Platform's ASTNode, only what the element patterns read.
package com.intellij.lang;

import com.intellij.psi.tree.IElementType;

public interface ASTNode {
    IElementType getElementType();
}
