// IDE stand-in: plain replacement of the IntelliJ Platform's EditorFactory: an editor is a JTextArea in a scroll pane, only the members this plug-in calls.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.project.Project;

import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Editors here get a fixed monospaced 13-point font and tab size 4, and an empty colour scheme,
 * while the platform's editors take font and colours from the colour scheme.
 */
public class EditorFactory {
    private static final EditorFactory INSTANCE = new EditorFactory();

    public static EditorFactory getInstance() {
        return INSTANCE;
    }

    public Document createDocument(CharSequence text) {
        DocumentImpl document = new DocumentImpl();
        document.setText(text);
        return document;
    }

    public Editor createEditor(Document document) {
        return createEditor(document, null);
    }

    public Editor createEditor(Document document, Project project) {
        return new EditorImpl((DocumentImpl) document, project);
    }

    /**
     * Does nothing in this stub, while the platform's releaseEditor disposes the editor and frees
     * its resources.
     */
    public void releaseEditor(Editor editor) {
    }

    private static class DocumentImpl implements Document {
        private final PlainDocument swingDocument = new PlainDocument();

        @Override
        public String getText() {
            try {
                return swingDocument.getText(0, swingDocument.getLength());
            } catch (BadLocationException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void setText(CharSequence text) {
            try {
                swingDocument.replace(0, swingDocument.getLength(), text.toString(), null);
            } catch (BadLocationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static class EditorImpl implements EditorEx {
        private final DocumentImpl document;
        private final Project project;
        private final JTextArea textArea;
        private final JScrollPane component;
        private final EditorSettings settings = new EditorSettings();
        private final EditorColorsScheme colorsScheme = new EditorColorsScheme() {};

        EditorImpl(DocumentImpl document, Project project) {
            this.document = document;
            this.project = project;
            textArea = new JTextArea(document.swingDocument);
            textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 13));
            textArea.setTabSize(4);
            component = new JScrollPane(textArea);
        }

        @Override
        public Document getDocument() {
            return document;
        }

        @Override
        public JComponent getComponent() {
            return component;
        }

        @Override
        public JComponent getContentComponent() {
            return textArea;
        }

        @Override
        public Project getProject() {
            return project;
        }

        @Override
        public void setEmbeddedIntoDialogWrapper(boolean b) {
        }

        @Override
        public EditorSettings getSettings() {
            return settings;
        }

        @Override
        public EditorColorsScheme getColorsScheme() {
            return colorsScheme;
        }

        /**
         * The highlighter is ignored here, so text is never coloured, unlike the platform's
         * editor.
         */
        @Override
        public void setHighlighter(EditorHighlighter highlighter) {
        }
    }
}
