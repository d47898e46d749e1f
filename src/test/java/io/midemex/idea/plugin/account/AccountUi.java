// Test helper: reaches the tool window's toolbar, its user menu, modal dialogs and the addresses the IDE stand-in opens in the browser.
package io.midemex.idea.plugin.account;

import io.midemex.idea.plugin.TestHost;
import io.midemex.idea.plugin.service.AuthorizationService;
import io.midemex.idea.plugin.toolwindow.MidemexManager;
import io.midemex.idea.plugin.toolwindow.ui.MidemexToolWindowForm;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Every lookup goes through the one shared project from TestHost.
 */
final class AccountUi {

    private AccountUi() {
    }

    static Container mainPanel() {
        return MidemexManager.getInstance(TestHost.project()).getMainPanel();
    }

    /** Clicks the shown toolbar button whose tooltip is the given text, as a user does. */
    static void clickToolbar(String tooltip) {
        TestHost.onEdt(() -> toolbarButton(tooltip).doClick());
    }

    static AbstractButton toolbarButton(String tooltip) {
        for (Component c : TestHost.all(mainPanel(), c -> c instanceof AbstractButton)) {
            // Hidden buttons are skipped, so only one on screen can be clicked.
            if (tooltip.equals(((AbstractButton) c).getToolTipText()) && c.isShowing()) {
                return (AbstractButton) c;
            }
        }
        throw new AssertionError("No toolbar button " + tooltip);
    }

    /** Opens the user menu from its toolbar button and returns the popup. */
    static JPopupMenu openUserMenu() {
        clickToolbar("Account menu");
        AtomicReference<JPopupMenu> menu = new AtomicReference<>();
        TestHost.waitFor("the user menu", () -> {
            for (Window window : Window.getWindows()) {
                // A popup is not inside the main panel, so every window is searched for one that
                // is showing.
                for (Component c : TestHost.all(window, c -> c instanceof JPopupMenu)) {
                    if (c.isShowing()) {
                        menu.set((JPopupMenu) c);
                        return true;
                    }
                }
            }
            return false;
        });
        return menu.get();
    }

    /** The texts of the user menu's items, sub-menu items after their menu. */
    static List<String> userMenuTexts() {
        JPopupMenu menu = openUserMenu();
        List<String> texts = TestHost.onEdt(() -> {
            List<String> result = new ArrayList<>();
            addTexts(menu.getComponents(), result);
            return result;
        });
        // Hidden again so the next openUserMenu finds only a fresh popup.
        TestHost.onEdt(() -> menu.setVisible(false));
        return texts;
    }

    private static void addTexts(Component[] components, List<String> texts) {
        for (Component c : components) {
            if (c instanceof JMenuItem) {
                texts.add(((JMenuItem) c).getText());
            }
            if (c instanceof JMenu) {
                addTexts(((JMenu) c).getMenuComponents(), texts);
            }
        }
    }

    /** Clicks the user menu's item with the given text. */
    static void clickUserMenu(String text) {
        JPopupMenu menu = openUserMenu();
        JMenuItem item = TestHost.onEdt(() -> {
            for (Component c : menu.getComponents()) {
                if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) {
                    // The menu is hidden on the Swing thread before the click, just as choosing an
                    // item closes it.
                    menu.setVisible(false);
                    return (JMenuItem) c;
                }
            }
            throw new AssertionError("No menu item " + text);
        });
        // later, since the item may open a modal dialog
        SwingUtilities.invokeLater(item::doClick);
    }

    /** Waits for a shown dialog with the text and clicks its button, for dialogs that must be answered. */
    static void pressInDialog(String text, String button) {
        TestHost.waitFor("a dialog with \"" + text + "\" and " + button, () -> {
            for (Window window : Window.getWindows()) {
                // The texts are joined by List.toString, so the search text can also match across
                // neighbouring texts.
                if (window instanceof JDialog && window.isShowing() && TestHost.texts(window).toString().contains(text)) {
                    for (Component c : TestHost.all(window, c -> c instanceof AbstractButton)) {
                        if (button.equals(((AbstractButton) c).getText())) {
                            ((AbstractButton) c).doClick();
                            return true;
                        }
                    }
                }
            }
            return false;
        });
    }

    static void waitForCard(String card) {
        TestHost.waitFor("the " + card + " card", () -> card.equals(TestHost.form().getCurrentPanelId()));
    }

    /** Logs out as the plug-in does and waits for the login card. */
    static void logOut() {
        AuthorizationService.getInstance().logout();
        waitForCard(MidemexToolWindowForm.LOGIN_PANEL_NAME);
    }

    /** GETs the address as the browser would, returning the page, or where it redirects to. */
    static String browse(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the Location target itself can be returned.
        connection.setInstanceFollowRedirects(false);
        // An error status makes getInputStream throw, so only successful or redirecting responses
        // return.
        try (java.io.InputStream in = connection.getInputStream()) {
            String location = connection.getHeaderField("Location");
            return location != null ? location : new String(in.readAllBytes(), "UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /** The address the IDE stand-in's BrowserUtil opens (it prints it) while the action runs. */
    static String browsed(Runnable action) {
        return printed("Browser: ", action);
    }

    /** The rest of the first line printed with the given start while the action runs. */
    static String printed(String start, Runnable action) {
        // The original stream is put back in finally, even when the wait times out.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                // Every byte still reaches the real output. The copy is locked because the
                // printing thread and the polling Swing thread both touch it.
                out.write(b);
                synchronized (printed) {
                    printed.write(b);
                }
            }
        }, true));
        try {
            action.run();
            AtomicReference<String> line = new AtomicReference<>();
            TestHost.waitFor("\"" + start + "\" to be printed", () -> {
                String text;
                synchronized (printed) {
                    text = printed.toString();
                }
                int at = text.indexOf(start);
                int end = at < 0 ? -1 : text.indexOf('\n', at);
                if (end > 0) {
                    // trim also drops a trailing '\r'.
                    line.set(text.substring(at + start.length(), end).trim());
                    return true;
                }
                return false;
            });
            return line.get();
        } finally {
            System.setOut(out);
        }
    }
}
