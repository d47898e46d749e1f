// IDE stand-in: plain replacement of the IntelliJ Platform's EditorEx, only the members this plug-in calls.
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorSettings;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;

public interface EditorEx extends Editor {
    void setEmbeddedIntoDialogWrapper(boolean b);

    EditorSettings getSettings();

    EditorColorsScheme getColorsScheme();

    void setHighlighter(EditorHighlighter highlighter);
}
