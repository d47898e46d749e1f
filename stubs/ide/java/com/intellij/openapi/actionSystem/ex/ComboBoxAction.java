// IDE stand-in: plain replacement of the IntelliJ Platform's ComboBoxAction: a button with the presentation's text that opens the popup group below it.
package com.intellij.openapi.actionSystem.ex;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.Presentation;

import javax.swing.JButton;
import javax.swing.JComponent;

public abstract class ComboBoxAction extends AnAction implements CustomComponentAction {

    protected abstract DefaultActionGroup createPopupActionGroup(JComponent button);

    /**
     * Performing the action does nothing here; the platform's ComboBoxAction opens its popup,
     * which this stub opens only from a button click.
     */
    @Override
    public void actionPerformed(AnActionEvent e) {
    }

    @Override
    public JComponent createCustomComponent(Presentation presentation) {
        JButton button = new JButton();
        button.setFocusable(false);
        showText(button, presentation);
        presentation.addPropertyChangeListener(e -> showText(button, presentation));
        button.addActionListener(e -> ActionManager.getInstance().createActionPopupMenu("unknown", createPopupActionGroup(button))
                .getComponent().show(button, 0, button.getHeight()));
        return button;
    }

    private static void showText(JButton button, Presentation presentation) {
        button.setText((presentation.getText() != null ? presentation.getText() : "") + " \u25BE");
    }
}
