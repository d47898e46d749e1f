// IDE stand-in: plain replacement of the IntelliJ Platform's EditorColorsScheme (a plain text area has one fixed scheme).
package com.intellij.openapi.editor.colors;

public interface EditorColorsScheme {
}
