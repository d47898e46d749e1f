// Test helper: clicks the tool window's toolbar buttons, popup menu items and cards as the user does.
package io.midemex.idea.plugin.project;

import io.midemex.idea.plugin.TestHost;
import io.midemex.idea.plugin.toolwindow.MidemexManager;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

final class Ui {

    private Ui() {
    }

    /** Clicks the main toolbar's button whose text or tooltip is the given one. */
    static void clickToolbar(String textOrTooltip) {
        // Toolbar buttons may appear or turn enabled only after the UI updates, so wait for both
        // before clicking.
        TestHost.waitFor("the toolbar button " + textOrTooltip, () -> button(textOrTooltip) != null && button(textOrTooltip).isEnabled());
        TestHost.onEdt(() -> button(textOrTooltip).doClick());
    }

    static AbstractButton button(String textOrTooltip) {
        Container toolbar = (Container) MidemexManager.getInstance(TestHost.project()).getMainPanel().getMainToolbar().getComponent();
        // Only buttons on screen are matched, so a hidden button with the same text or tooltip
        // isn't clicked.
        for (Component c : TestHost.all(toolbar, c -> c instanceof AbstractButton && c.isShowing())) {
            AbstractButton b = (AbstractButton) c;
            if (textOrTooltip.equals(b.getText()) || textOrTooltip.equals(b.getToolTipText())) {
                return b;
            }
        }
        return null;
    }

    /** Clicks the item of the shown popup menu, after closing the menu. */
    static void clickMenuItem(String text) {
        TestHost.onEdt(() -> {
            for (Window w : Window.getWindows()) {
                for (Component c : TestHost.all(w, c -> c instanceof JPopupMenu && c.isShowing())) {
                    for (Component item : ((JPopupMenu) c).getComponents()) {
                        if (item instanceof JMenuItem && text.equals(((JMenuItem) item).getText())) {
                            // The popup is hidden before the item runs, so it is not searched
                            // again by the next call.
                            c.setVisible(false);
                            ((JMenuItem) item).doClick();
                            return;
                        }
                    }
                }
            }
            // Reached when no showing popup in any window has an item with this text.
            throw new AssertionError("No menu item " + text);
        });
    }

    /** A left single click (press, release, click) on the component. */
    static void click(Component c) {
        TestHost.onEdt(() -> {
            long now = System.currentTimeMillis();
            for (int id : new int[]{MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
                // Click count 1 with button 1 and no modifiers, at (2, 2) inside the component.
                c.dispatchEvent(new MouseEvent(c, id, now, 0, 2, 2, 1, false, MouseEvent.BUTTON1));
            }
        });
    }

    /** The cards (projects or designs) of the grid inside the form, in their order. */
    static List<Component> cards(Container form) {
        List<Component> cards = new ArrayList<>();
        for (Component pane : TestHost.all(form, c -> c instanceof JScrollPane && c.isVisible())) {
            // Only JPanel children of each visible scroll pane's view count as cards; the view
            // must be a Container.
            for (Component c : ((Container) ((JScrollPane) pane).getViewport().getView()).getComponents()) {
                if (c instanceof JPanel) {
                    cards.add(c);
                }
            }
        }
        return cards;
    }

    /** The first text of each card that is one of the given names, in the cards' order. */
    static List<String> names(Container form, List<String> known) {
        List<String> names = new ArrayList<>();
        for (Component card : cards(form)) {
            for (String text : TestHost.texts((Container) card)) {
                // Labels may wrap their text in HTML, so "<html>Globex Wallet</html>" is compared
                // as "Globex Wallet".
                String name = text.replace("<html>", "").replace("</html>", "");
                if (known.contains(name)) {
                    names.add(name);
                    // A card contributes at most one name, its first known text.
                    break;
                }
            }
        }
        return names;
    }

    static Component card(Container form, String name) {
        for (Component card : cards(form)) {
            for (String text : TestHost.texts((Container) card)) {
                if (text.replace("<html>", "").replace("</html>", "").equals(name)) {
                    return card;
                }
            }
        }
        // Null when no card has a text equal to the name.
        return null;
    }
}
