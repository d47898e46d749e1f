// IDE stand-in: plain replacement of the IntelliJ Platform's InsertionContext: the editor and the range where the chosen lookup string was put.
package com.intellij.codeInsight.completion;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;

public class InsertionContext {
    private final Editor editor;
    private final PsiFile file;
    private final int startOffset;
    private final int tailOffset;

    public InsertionContext(Editor editor, PsiFile file, int startOffset, int tailOffset) {
        this.editor = editor;
        this.file = file;
        this.startOffset = startOffset;
        this.tailOffset = tailOffset;
    }

    public Editor getEditor() {
        return editor;
    }

    public Document getDocument() {
        return editor.getDocument();
    }

    public PsiFile getFile() {
        return file;
    }

    public int getStartOffset() {
        return startOffset;
    }

    /**
     * Fixed here; in the IntelliJ Platform the tail offset follows later document edits.
     */
    public int getTailOffset() {
        return tailOffset;
    }
}
