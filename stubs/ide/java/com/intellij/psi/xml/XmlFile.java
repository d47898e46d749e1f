// IDE stand-in: plain replacement of the IntelliJ Platform's XmlFile, only the members this plug-in and the Android stand-in use.
package com.intellij.psi.xml;

import com.intellij.psi.PsiFile;

public interface XmlFile extends PsiFile {
    XmlTag getRootTag();
}
