/*
 * Builds a panel that shows a given editor under an optional title, with a button that copies the
 * editor's whole text to the clipboard. setEditor() must be called before the button is used,
 * because the copy handler reads the stored editor. Calling setEditor() again swaps the shown
 * editor and title in place.
 */
package io.midemex.idea.plugin.codegeneration;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.ide.CopyPasteManager;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import io.midemex.idea.plugin.common.ui.DisposableForm;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Insets;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CodeSnippetForm extends DisposableForm {
    private JPanel mainPanel;
    private JLabel titleLabel;
    private JButton copyButton;
    private JPanel editorPanel;
    private Editor editor;

    public CodeSnippetForm() {
        $$$setupUI$$$();
        copyButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Line separators are converted to the newline form before the text is wrapped in
                // a StringSelection and handed to the IDE clipboard manager.
                String text = editor.getDocument().getText();
                text = StringUtil.convertLineSeparators(text);
                StringSelection contents = new StringSelection(text);
                CopyPasteManager.getInstance().setContents(contents);
            }
        });
    }

    public void setEditor(Editor editor, String title) {
        this.editor = editor;
        // Clears any earlier editor first, so repeated calls leave only the newest editor
        // component in the panel.
        if (editorPanel.getComponentCount() > 0) {
            editorPanel.removeAll();
        }
        editorPanel.add(editor.getComponent());
        titleLabel.setText(title);
        // StringUtil.isEmpty treats null as empty, so a null or empty title hides the label rather
        // than leaving a blank row.
        titleLabel.setVisible(!StringUtil.isEmpty(title));
    }

    @Override
    public JComponent getComponent() {
        return mainPanel;
    }

    // Builds the layout: title on top, editor in the middle, copy button at the bottom
    private void $$$setupUI$$$() {
        JPanel rootPanel = new JPanel();
        mainPanel = rootPanel;
        rootPanel.setLayout(new GridLayoutManager(3, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        JLabel label = new JLabel();
        titleLabel = label;
        // Placeholder text that setEditor() replaces.
        label.setText("titleLabel");
        rootPanel.add(label, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        Container buttonPanel = new JPanel();
        buttonPanel.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        rootPanel.add(buttonPanel, new GridConstraints(2, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        JButton button = new JButton();
        copyButton = button;
        button.setText("Copy to Clipboard");
        buttonPanel.add(button, new GridConstraints(0, 1, 1, 1, 0, 1, 3, 0, null, null, null));
        // The spacer fills column 0, pushing the copy button into the right-hand column.
        buttonPanel.add(new Spacer(), new GridConstraints(0, 0, 1, 1, 0, 1, 6, 1, null, null, null));
        JPanel editorContainer = new JPanel();
        editorPanel = editorContainer;
        editorContainer.setLayout(new BorderLayout(0, 0));
        rootPanel.add(editorContainer, new GridConstraints(1, 0, 1, 1, 0, 3, 7, 7, null, null, null));
    }

    /**
     * Returns the same root panel as getComponent().
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }
}
