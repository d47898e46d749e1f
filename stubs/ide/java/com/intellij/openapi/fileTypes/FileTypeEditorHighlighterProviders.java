// IDE stand-in: plain replacement of the IntelliJ Platform's FileTypeEditorHighlighterProviders: every file type gets a highlighter that highlights nothing.
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.editor.highlighter.EditorHighlighter;

public class FileTypeEditorHighlighterProviders {
    public static final FileTypeEditorHighlighterProviders INSTANCE = new FileTypeEditorHighlighterProviders();

    private FileTypeEditorHighlighterProviders() {}

    public EditorHighlighterProvider forFileType(FileType fileType) {
        return (project, type, virtualFile, colors) -> new EditorHighlighter() {};
    }
}
