// IDE stand-in: plain replacement of the IntelliJ Platform's XmlAttribute, only the members this plug-in calls.
package com.intellij.psi.xml;

import com.intellij.psi.PsiElement;

public interface XmlAttribute extends PsiElement {
    String getName();

    String getLocalName();

    String getNamespacePrefix();

    String getValue();

    @Override
    XmlTag getParent();
}
