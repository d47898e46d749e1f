// IDE stand-in: plain replacement of the IntelliJ Platform's JavaTokenType, only the members this plug-in calls.
package com.intellij.psi;

import com.intellij.psi.tree.IElementType;

public interface JavaTokenType {
    IElementType IDENTIFIER = new IElementType("IDENTIFIER");
}
