/*
 * Drives the signed-in user's menu through AccountUi and checks what its entries do: the listed
 * name, companies and version, logout clearing the session, the offline label while the message
 * socket cannot reach its host, adding a shared project from an invite URL, and the signed-in
 * feedback link. The tests share one login session and one messaging connection held by the
 * application services, so each test first calls TestHost.login and the after-each hook returns
 * the session to the default user. Tests that point the session at another host restore it in a
 * finally block before the checks that follow.
 */
package io.midemex.idea.plugin.account;

import io.midemex.idea.plugin.TestHost;
import io.midemex.idea.plugin.service.AuthorizationService;
import io.midemex.idea.plugin.service.MessagingService;
import io.midemex.idea.plugin.service.UIController;
import io.midemex.idea.plugin.toolwindow.ui.MidemexToolWindowForm;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import java.awt.Component;
import java.awt.Window;
import java.net.ServerSocket;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The user menu and its entries, and the connection status beside it. */
class UserMenuTest {

    /**
     * Runs after every test so the next one starts logged in as TestHost.USER; a session belonging
     * to another user is logged out through the menu before logging in again.
     */
    @AfterEach
    void logBackIn() throws Exception {
        if (AuthorizationService.getInstance().isUserLoggedIn() && !TestHost.USER.equals(AuthorizationService.getInstance().getUsername())) {
            AccountUi.logOut();
        }
        TestHost.login();
    }

    @Test
    void userMenuShowsNameCompaniesWithRolesAndVersion() throws Exception {
        TestHost.login();

        List<String> texts = AccountUi.userMenuTexts();

        // The order is the menu's own: the user name, the companies heading, one "role: company"
        // line per company, the version, then the three actions.
        assertEquals(List.of("anna@example.com", "My Companies", "Owner: Acme", "Admin: Globex", "v.1.0.0",
                "Add project from URL...", "Send Feedback", "Logout"), texts);
    }

    @Test
    void logoutShowsTheLoginCardDropsTheSocketAndTheTokens() throws Exception {
        TestHost.login();
        // Waiting for a live socket first means the later wait proves that logout dropped a
        // working connection, not one that never came up.
        TestHost.waitFor("the socket", () -> MessagingService.getInstance().isConnected());

        AccountUi.clickUserMenu("Logout");

        AccountUi.waitForCard(MidemexToolWindowForm.LOGIN_PANEL_NAME);
        TestHost.waitFor("the socket to be dropped", () -> !MessagingService.getInstance().isConnected());
        AuthorizationService.State state = AuthorizationService.getInstance().getState();
        // Logout must clear the stored token, refresh token and host, not just switch the card.
        assertNull(state.getToken());
        assertNull(state.getRefreshToken());
        assertNull(state.getHost());
    }

    @Test
    void connectionStatusShowsOfflineWhileTheSocketCannotConnect() throws Exception {
        TestHost.login();
        AuthorizationService.State state = AuthorizationService.getInstance().getState();
        String host = state.getHost();
        int closedPort;
        // Binding port 0 lets the OS pick a free port; closing the socket right away leaves a port
        // where nothing listens, so connecting there fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        try {
            state.setHost("http://localhost:" + closedPort);
            // Disconnecting and connecting again makes the next connection attempt use the changed
            // host.
            MessagingService.getInstance().disconnect();
            MessagingService.getInstance().connect();
            // offlineLabel searches anew on each call, so the wait simply retries until a label is
            // found and showing.
            TestHost.waitFor("the offline label", () -> offlineLabel() != null && offlineLabel().isShowing());
            assertEquals("Network connection issues", offlineLabel().getToolTipText());
        } finally {
            // Restores the host and reconnects even when the wait above fails, so later tests get
            // a working socket.
            state.setHost(host);
            MessagingService.getInstance().disconnect();
            MessagingService.getInstance().connect();
        }
        TestHost.waitFor("the socket", () -> MessagingService.getInstance().isConnected());
        // Once the socket is back the label may be removed or only hidden, so either case ends the
        // wait.
        TestHost.waitFor("the offline label to go", () -> offlineLabel() == null || !offlineLabel().isShowing());
    }

    @Test
    void inviteUrlAddsTheSharedProjectToTheList() throws Exception {
        TestHost.login();
        // The invite flow runs as a second account that does not yet see the shared project, hence
        // the logout and the direct login; logBackIn restores the default user afterwards.
        AccountUi.logOut();
        AuthorizationService.getInstance().login("ben@example.com", TestHost.PASSWORD);
        AccountUi.waitForCard(MidemexToolWindowForm.PROJECTS_PANEL_NAME);
        assertNull(UIController.getInstance(TestHost.project()).getProject("partner-app"));

        AccountUi.clickUserMenu("Add project from URL...");
        JDialog dialog = inviteDialog();
        String host = AuthorizationService.getInstance().getCurrentUrl();
        // Three tries in the same dialog: a URL on the right host but without a project id gets
        // the malformed-URL message, one on another host gets the wrong-host message, and only the
        // full URL on the current host adds the project.
        add(dialog, host + "/project");
        TestHost.waitFor("the malformed URL message", () -> TestHost.texts(dialog).contains("Specify a valid invite URL"));
        add(dialog, "http://example.org/project/partner-app");
        TestHost.waitFor("the wrong host message", () -> TestHost.texts(dialog).contains("Invite URL should start with " + host));
        add(dialog, host + "/project/partner-app");

        TestHost.waitFor("the dialog to close", () -> !dialog.isShowing());
        // A valid invite opens the shared project at once; the list is then shown to check the
        // project was added there too.
        AccountUi.waitForCard(MidemexToolWindowForm.PROJECT_PANEL_NAME);
        assertEquals("partner-app", UIController.getInstance(TestHost.project()).getCurrentProject().getId());
        TestHost.onEdt(() -> TestHost.form().showProjects());
        TestHost.waitFor("the shared project in the list", () -> TestHost.texts(TestHost.form().getComponent()).toString().contains("Partner Android App"));
    }

    @Test
    void sendFeedbackOpensTheFeedbackPageSignedIn() throws Exception {
        TestHost.login();

        // browsed captures the URL that the click hands to the browser.
        String url = AccountUi.browsed(() -> AccountUi.clickUserMenu("Send Feedback"));

        String host = AuthorizationService.getInstance().getCurrentUrl();
        // The link goes through the host's auth path first, so the user arrives signed in;
        // following it must end at the feedback page.
        assertTrue(url.startsWith(host + "/auth/"), url);
        assertEquals(host + "/feedback", AccountUi.browse(url));
    }

    private static JLabel offlineLabel() {
        // Returns the first label reading "offline" in the main panel, or null when there is none.
        for (Component c : TestHost.all(AccountUi.mainPanel(), c -> c instanceof JLabel && "offline".equals(((JLabel) c).getText()))) {
            return (JLabel) c;
        }
        return null;
    }

    private static JDialog inviteDialog() {
        // The dialog opens after the menu click returns, so it is polled for among all windows
        // before use.
        TestHost.waitFor("the invite dialog", () -> findInviteDialog() != null);
        return findInviteDialog();
    }

    private static JDialog findInviteDialog() {
        for (Window window : Window.getWindows()) {
            if (window instanceof JDialog && window.isShowing() && "Add Shared Project".equals(((JDialog) window).getTitle())) {
                return (JDialog) window;
            }
        }
        return null;
    }

    /** Types the URL into the dialog and presses Add. */
    private static void add(JDialog dialog, String url) {
        // Runs on the event thread, as Swing components need; the dialog's first text field takes
        // the URL, and the Add button must be enabled for the click to count.
        TestHost.onEdt(() -> {
            ((JTextField) TestHost.all(dialog, c -> c instanceof JTextField).get(0)).setText(url);
            AbstractButton add = (AbstractButton) TestHost.all(dialog, c -> c instanceof AbstractButton && "Add".equals(((AbstractButton) c).getText())).get(0);
            assertTrue(add.isEnabled());
            add.doClick();
        });
    }
}
