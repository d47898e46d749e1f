package io.midemex.idea.plugin.action;

import com.intellij.openapi.actionSystem.ActionPopupMenu;

import io.midemex.idea.plugin.common.util.ActionUtil;

/**
 * Action that shows a list of menu items for a user
 */
public class UserMenuAction extends PopupMenuAction {

    @Override
    public ActionPopupMenu createPopupMenu() {
        // The popup is built from the registered group ids, whose names are assembled by
        // concatenation.
        return ActionUtil.createActionPopup("Midemex" + ".main" + ".menu", "Midemex" + ".LoggedInPanel");
    }
}
