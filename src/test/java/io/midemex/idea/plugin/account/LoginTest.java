/*
 * Drives the email login card the way a user would: typing into the fields, clicking Log In or the
 * sign-up link, and reading the resulting dialogs and cards. Each test logs out first when needed,
 * and the AfterEach logs back in, so the rest of the run still finds the project list. The session
 * test swaps in a token that the server does not know, then sends a request to reach the expired
 * state.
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
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import java.awt.Component;
import java.awt.event.MouseEvent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The email login card, its sign-up link and the session-expired card. */
class LoginTest {

    /**
     * All tests share one plug-in, and later ones expect a logged-in user; login only waits for
     * the projects card when still logged in.
     */
    @AfterEach
    void logBackIn() throws Exception {
        TestHost.login();
    }

    @Test
    void logInWithEmailAndPasswordShowsTheProjects() {
        TestHost.project();
        // Logs out only when logged in, since logOut waits for the login card to appear.
        if (AuthorizationService.getInstance().isUserLoggedIn()) {
            AccountUi.logOut();
        }

        // An empty email with a password leaves Log In disabled, so no click is tried.
        logIn("", "secret");
        assertFalse(TestHost.onEdt(() -> button("Log In").isEnabled()), "an empty email leaves Log In disabled");

        // A wrong password brings an error dialog; closeDialog disposes it so the card is free for
        // the next try.
        logIn(TestHost.USER, "wrong");
        TestHost.onEdt(() -> button("Log In").doClick());
        TestHost.closeDialog("The email or password you entered is incorrect.");

        logIn("new@example.com", "secret");
        TestHost.onEdt(() -> button("Log In").doClick());
        TestHost.closeDialog("Please activate your account.");
        assertFalse(AuthorizationService.getInstance().isUserLoggedIn());

        logIn(TestHost.USER, TestHost.PASSWORD);
        TestHost.onEdt(() -> button("Log In").doClick());
        AccountUi.waitForCard(MidemexToolWindowForm.PROJECTS_PANEL_NAME);
        // The list fills after the card shows, so the test waits for a project name from the
        // sample data.
        TestHost.waitFor("the project list", () -> TestHost.texts(TestHost.form().getComponent()).toString().contains("Acme Android App"));
        assertEquals(TestHost.USER, AuthorizationService.getInstance().getUsername());
    }

    @Test
    void signUpLinkOpensTheSignUpPage() throws Exception {
        TestHost.project();
        if (AuthorizationService.getInstance().isUserLoggedIn()) {
            AccountUi.logOut();
        }
        JLabel link = TestHost.onEdt(() -> (JLabel) find(c -> c instanceof JLabel && "Don't have an account?".equals(((JLabel) c).getText())));

        String url = AccountUi.browsed(() -> TestHost.onEdt(() -> link.dispatchEvent(
                new MouseEvent(link, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 1, 1, 1, false))));

        assertEquals(TestHost.server().getPort(), java.net.URI.create(url).getPort());
        assertTrue(url.endsWith("/signup"), url);
    }

    @Test
    void aRequestWithAnUnknownTokenShowsTheSessionExpiredCard() throws Exception {
        TestHost.login();
        // online (else the click opens the modal connection message) and no projects update running (else the click is lost)
        TestHost.waitFor("the socket and the projects", () -> MessagingService.getInstance().isConnected() && !MessagingService.getInstance().isOffline()
                && !UIController.getInstance(TestHost.project()).getUpdatingProjects() && AccountUi.toolbarButton("Reload the list of projects").isEnabled());
        // A token the server does not know makes the next request fail with an auth error.
        AuthorizationService.getInstance().getState().setToken("no-longer-known");

        // Reloading the list sends that request; the plug-in answers with the login card, the
        // expired flag, its message and a logout.
        AccountUi.clickToolbar("Reload the list of projects");

        AccountUi.waitForCard(MidemexToolWindowForm.LOGIN_PANEL_NAME);
        assertTrue(AuthorizationService.isSessionExpired());
        TestHost.waitFor("the expired message", () -> {
            Component label = find(c -> c instanceof JLabel && "Sorry, your session is expired.".equals(((JLabel) c).getText()));
            return label != null && label.isShowing();
        });
        assertFalse(AuthorizationService.getInstance().isUserLoggedIn());
    }

    /** Types into the shown login card's fields as a user does. */
    private static void logIn(String email, String password) {
        // Waits until Log In is shown with an enabled parent and the password field is enabled, so
        // the text lands on the live card.
        AccountUi.waitForCard(MidemexToolWindowForm.LOGIN_PANEL_NAME);
        TestHost.waitFor("the login fields", () -> button("Log In") != null && button("Log In").isShowing() && button("Log In").getParent().isEnabled()
                && find(c -> c instanceof JPasswordField && c.isEnabled()) != null);
        // JPasswordField extends JTextField, hence the exclusion when taking the first text field
        // as the email field.
        TestHost.onEdt(() -> {
            ((JTextField) find(c -> c instanceof JTextField && !(c instanceof JPasswordField))).setText(email);
            ((JPasswordField) find(c -> c instanceof JPasswordField)).setText(password);
        });
    }

    /**
     * Returns null when no button has the text, which the wait in logIn relies on.
     */
    private static AbstractButton button(String text) {
        return (AbstractButton) find(c -> c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()));
    }

    /**
     * Searches the form's component tree depth-first, in component order, returning the first
     * match or null.
     */
    private static Component find(java.util.function.Predicate<Component> filter) {
        return TestHost.all(TestHost.form().getComponent(), filter).stream().findFirst().orElse(null);
    }
}
