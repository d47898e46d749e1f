// IDE stand-in: plain replacement of the IntelliJ Platform's ActionButton: a button that shows the presentation's icon and performs the action.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

public class ActionButton extends JButton {
    protected final Presentation myPresentation;

    public ActionButton(AnAction action, Presentation presentation, String place, Dimension minimumSize) {
        myPresentation = presentation;
        setFocusable(false);
        setMargin(new Insets(2, 2, 2, 2));
        setMinimumSize(minimumSize);
        showPresentation();
        presentation.addPropertyChangeListener(e -> showPresentation());
        addActionListener(e -> {
            // The action runs without first calling update, unlike the platform's ActionButton,
            // which updates the presentation and skips a disabled action before performing it.
            action.actionPerformed(new AnActionEvent(
                    new MouseEvent(this, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 0, 0, 1, false),
                    DataManager.getInstance().getDataContext(this), place, presentation));
            ActionToolbarImpl toolbar = (ActionToolbarImpl) SwingUtilities.getAncestorOfClass(ActionToolbarImpl.class, this);
            if (toolbar != null) {
                toolbar.updateActionsImmediately();
            }
        });
    }

    protected void showPresentation() {
        setIcon(myPresentation.getIcon());
        setToolTipText(myPresentation.getDescription() != null ? myPresentation.getDescription() : myPresentation.getText());
        setEnabled(myPresentation.isEnabled());
    }
}
