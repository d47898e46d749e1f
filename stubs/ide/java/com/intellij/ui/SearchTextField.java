// IDE stand-in: plain replacement of the IntelliJ Platform's SearchTextField (a panel around a JTextField), only the members this plug-in calls.
package com.intellij.ui;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentListener;

public class SearchTextField extends JPanel {
    private final JTextField myTextField = new JTextField();

    /**
     * historyEnabled is ignored: there is no history list, unlike the platform field.
     */
    public SearchTextField(boolean historyEnabled) {
        super(new BorderLayout());
        add(myTextField, BorderLayout.CENTER);
    }

    public void addDocumentListener(DocumentListener listener) {
        myTextField.getDocument().addDocumentListener(listener);
    }

    /** Focus goes to the text field, so typing goes into the search. */
    @Override
    public boolean requestFocusInWindow() {
        return myTextField.requestFocusInWindow();
    }

    public String getText() {
        return myTextField.getText();
    }

    public void setText(String text) {
        myTextField.setText(text);
    }
}
