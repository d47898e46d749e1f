/*
 * Base class for buttons that open a popup menu supplied by subclasses through createPopupMenu,
 * placing it just below the clicked button.
 */
package io.midemex.idea.plugin.action;

import com.intellij.openapi.actionSystem.ActionPopupMenu;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

import java.awt.Component;

import javax.swing.Icon;

public abstract class PopupMenuAction extends AnAction {
    public PopupMenuAction() {
        super();
    }

    public PopupMenuAction(Icon icon) {
        super(icon);
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
        ActionPopupMenu popupMenu = createPopupMenu();

        Component actionButton = e.getInputEvent().getComponent();
        // A popup that is not laid out yet reports width 0, so x stays 0 before the offset.
        // Example: a button 30 wide and a popup 120 wide give x = 30 - 120 + 2 = -88, and y is the
        // button height so the menu opens under it.
        int x = popupMenu.getComponent().getWidth();
        final int y = actionButton.getHeight();
        if (x > 0) {
            // Align the popup menu with the right edge of the button
            x = actionButton.getWidth() - x;
        }

        // Small horizontal offset for visual alignment
        final int MAGIC_OFFSET = 2;
        x += MAGIC_OFFSET;

        popupMenu.getComponent().show(actionButton, x, y);
    }

    public abstract ActionPopupMenu createPopupMenu();
}
