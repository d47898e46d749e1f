/*
 * Helpers that build IntelliJ action toolbars, action groups and popup menus from plain action
 * lists, plus a lookup of the project behind a Swing component. The varargs overloads first pass
 * their actions through createActionGroup, which turns the shared SEPARATOR marker into real
 * separators. The resulting group then goes to the ActionManager singleton, which creates the
 * toolbar or menu.
 */
package io.midemex.idea.plugin.common.util;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionPopupMenu;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.project.Project;

import java.awt.Component;

import javax.swing.JComponent;

public class ActionUtil {
    /**
     * Marker only: createActionGroup recognises it by identity and adds a group separator in its
     * place, so it never appears as a clickable action.
     */
    public static final AnAction SEPARATOR = new AnAction() {
        @Override
        public void actionPerformed(AnActionEvent e) {
        }
    };

    /**
     * Placeholder that stays visible but greyed out; update sets that state on every presentation
     * refresh, and performing it does nothing.
     */
    public static final AnAction EMPTY_ACTION = new AnAction() {
        @Override
        public void actionPerformed(AnActionEvent e) {
        }

        @Override
        public void update(AnActionEvent e) {
            e.getPresentation().setEnabled(false);
            e.getPresentation().setVisible(true);
        }
    };

    public static ActionToolbar createActionToolbar(JComponent targetComponent, String place, boolean horizontal, boolean noWrap, AnAction... actions) {
        return createActionToolbar(targetComponent,place,horizontal,noWrap,createActionGroup(actions));
    }

    /**
     * Without noWrap the toolbar keeps the manager's default layout policy. Setting the target
     * component ties the data context of the toolbar's actions to that component.
     */
    public static ActionToolbar createActionToolbar(JComponent targetComponent, String place, boolean horizontal, boolean noWrap, ActionGroup actionGroup){
        ActionManager actionManager = ActionManager.getInstance();

        ActionToolbar toolbar = actionManager.createActionToolbar(
                place,
                actionGroup,
                horizontal);
        if (noWrap) {
            toolbar.setLayoutPolicy(ActionToolbar.NOWRAP_LAYOUT_POLICY);
        }
        toolbar.setTargetComponent(targetComponent);

        return toolbar;
    }

    /**
     * Input order is kept, so (a, SEPARATOR, b) yields a, separator, b; an empty array gives an
     * empty group.
     */
    public static DefaultActionGroup createActionGroup(AnAction... actions) {
        DefaultActionGroup actionGroup = new DefaultActionGroup();
        for (AnAction action : actions) {
            if (action == SEPARATOR) {
                actionGroup.addSeparator();
            } else {
                actionGroup.add(action);
            }
        }
        return actionGroup;
    }

    /**
     * Looks the group up by its registered id. An unknown id yields null rather than a menu, so
     * callers must check. A registered action that is not a group fails the cast with
     * ClassCastException.
     */
    public static ActionPopupMenu createActionPopup(String place, String actionGroupId) {
        ActionManager actionManager = ActionManager.getInstance();
        ActionGroup actionGroup = (ActionGroup) actionManager.getAction(actionGroupId);
        if (actionGroup == null) {
            return null;
        }
        return actionManager.createActionPopupMenu(place, actionGroup);
    }

    public static ActionPopupMenu createActionPopup(String place, AnAction... actions) {
        ActionManager actionManager = ActionManager.getInstance();
        return actionManager.createActionPopupMenu(place, createActionGroup(actions));
    }

    public static ActionPopupMenu createActionPopup(String place, ActionGroup actionGroup) {
        ActionManager actionManager = ActionManager.getInstance();
        return actionManager.createActionPopupMenu(place, actionGroup);
    }


    /**
     * Resolves the project through the data context the platform supplies for the component.
     */
    public static Project getProject(Component component){
        return PlatformDataKeys.PROJECT.getData(DataManager.getInstance().getDataContext(component));
    }
}
