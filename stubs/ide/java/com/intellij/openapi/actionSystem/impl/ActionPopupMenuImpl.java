// IDE stand-in: plain replacement of the IntelliJ Platform's ActionPopupMenuImpl: a JPopupMenu of the group's actions, rebuilt from their presentations each time it opens.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionPopupMenu;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.diagnostic.Logger;

import java.awt.event.MouseEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class ActionPopupMenuImpl implements ActionPopupMenu {
    private static final Logger LOG = Logger.getInstance(ActionPopupMenuImpl.class);

    private final JPopupMenu menu = new JPopupMenu();

    public ActionPopupMenuImpl(String place, ActionGroup group) {
        DataContext dataContext = dataId -> DataManager.getInstance().getDataContext(menu.getInvoker()).getData(dataId);
        fill(menu, place, group, dataContext);
        menu.addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                menu.removeAll();
                fill(menu, place, group, dataContext);
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });
    }

    @Override
    public JPopupMenu getComponent() {
        return menu;
    }

    private static void fill(JComponent menu, String place, ActionGroup group, DataContext dataContext) {
        for (AnAction action : group.getChildren(new AnActionEvent(null, dataContext, place, group.getTemplatePresentation().clone()))) {
            if (action instanceof Separator) {
                // Every separator is added here, leading and trailing ones included, whereas the
                // platform's menu filling leaves out separators at the start or end of the menu.
                if (menu instanceof JMenu) {
                    ((JMenu) menu).addSeparator();
                } else {
                    ((JPopupMenu) menu).addSeparator();
                }
                continue;
            }
            Presentation presentation = action.getTemplatePresentation().clone();
            AnActionEvent event = new AnActionEvent(null, dataContext, place, presentation);
            boolean selected = false;
            try {
                action.update(event);
                if (action instanceof ActionGroup) {
                    ((ActionGroup) action).getChildren(event);
                }
                if (action instanceof ToggleAction) {
                    selected = ((ToggleAction) action).isSelected(event);
                }
            } catch (RuntimeException e) {
                LOG.warn("Update of " + action + " failed", e);
                continue;
            }
            if (!presentation.isVisible()) {
                continue;
            }
            if (action instanceof ActionGroup) {
                if (((ActionGroup) action).isPopup()) {
                    JMenu subMenu = new JMenu(presentation.getText());
                    subMenu.setIcon(presentation.getIcon());
                    fill(subMenu, place, (ActionGroup) action, dataContext);
                    menu.add(subMenu);
                } else {
                    fill(menu, place, (ActionGroup) action, dataContext);
                }
                continue;
            }
            JMenuItem item = action instanceof ToggleAction
                    ? new JCheckBoxMenuItem(presentation.getText(), presentation.getIcon(), selected)
                    : new JMenuItem(presentation.getText(), presentation.getIcon());
            item.setToolTipText(presentation.getDescription());
            item.setEnabled(presentation.isEnabled());
            // A click runs actionPerformed with the presentation from when the menu opened, with
            // no fresh update, unlike the platform, which updates first and skips a disabled
            // action.
            item.addActionListener(e -> action.actionPerformed(new AnActionEvent(
                    new MouseEvent(item, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 0, 0, 1, false),
                    dataContext, place, presentation)));
            menu.add(item);
        }
    }
}
