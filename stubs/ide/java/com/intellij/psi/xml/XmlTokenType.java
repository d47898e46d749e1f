// IDE stand-in: plain replacement of the IntelliJ Platform's XmlTokenType, only the members this plug-in calls.
package com.intellij.psi.xml;

import com.intellij.psi.tree.IElementType;

public interface XmlTokenType {
    IElementType XML_ATTRIBUTE_VALUE_TOKEN = new IElementType("XML_ATTRIBUTE_VALUE_TOKEN");
    IElementType XML_DATA_CHARACTERS = new IElementType("XML_DATA_CHARACTERS");
}
