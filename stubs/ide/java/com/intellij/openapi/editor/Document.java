// IDE stand-in: plain replacement of the IntelliJ Platform's Document, only the members this plug-in calls.
package com.intellij.openapi.editor;

public interface Document {
    String getText();

    void setText(CharSequence text);
}
