// IDE stand-in: plain replacement of the IntelliJ Platform's XmlTag, only the members this plug-in calls.
package com.intellij.psi.xml;

import com.intellij.psi.PsiElement;

public interface XmlTag extends PsiElement {
    String getName();

    String getLocalName();

    XmlAttribute getAttribute(String qname);

    XmlTag getParentTag();

    // The namespace that the prefix stands for on this tag or the nearest outer one, or "" when none does.
    String getNamespaceByPrefix(String prefix);
}
