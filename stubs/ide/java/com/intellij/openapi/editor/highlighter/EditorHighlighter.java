// IDE stand-in: plain replacement of the IntelliJ Platform's EditorHighlighter (a plain text area shows no highlighting).
package com.intellij.openapi.editor.highlighter;

public interface EditorHighlighter {
}
