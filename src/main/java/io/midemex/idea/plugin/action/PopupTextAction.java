/*
 * Text button that opens a popup of subclass-supplied actions, placed under the button the same
 * way as PopupMenuAction; the group is built on the first click and reused afterward.
 */
package io.midemex.idea.plugin.action;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionPopupMenu;
import com.intellij.openapi.actionSystem.AnActionEvent;

import icons.MidemexIcons;

import io.midemex.idea.plugin.common.ui.TextAction;
import io.midemex.idea.plugin.common.util.ActionUtil;

import java.awt.Component;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public abstract class PopupTextAction extends TextAction {

    /**
     * Cache for createActionGroup's result; null until the first click.
     */
    ActionGroup myGroup;

    public PopupTextAction() {
        // Leaves text and description null; only the empty icon is set.
        this(null, null, MidemexIcons.EMPTY_ICON);
    }

    public PopupTextAction(String text, String description, Icon icon) {
        super(text, description, icon);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        // Popup uses the "Midemex.sort.menu" place for every subclass.
        ActionPopupMenu popupMenu = ActionUtil.createActionPopup("Midemex.sort.menu", getActionGroup());

        Component actionButton = e.getInputEvent().getComponent();
        // Width 0 means the popup is not laid out yet and leaves x at 0; otherwise x shifts the
        // popup left so its right edge meets the button's, and then 2 pixels are added.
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

    private ActionGroup getActionGroup() {
        // Because of this cache, a later change in what createActionGroup would build is not
        // picked up.
        if (myGroup == null) {
            myGroup = createActionGroup();
        }

        return myGroup;
    }

    public abstract ActionGroup createActionGroup();
}
