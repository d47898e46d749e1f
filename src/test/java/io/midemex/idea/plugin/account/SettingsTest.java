/*
 * Drives the settings page as the IDE's Settings dialog does. A Page builds the form on the Swing
 * thread, loads the stored settings into it, and applies it only when it was changed. The tests
 * change shared Settings, so the AfterEach switches any SAML choice back to email login and logs
 * in again. Changed workbench options are toggled back in a finally block. Each test reads the
 * outcome from the stored state, the tool window's card and the canvas's antialiasing hint.
 */
package io.midemex.idea.plugin.account;

import com.intellij.openapi.options.ConfigurationException;
import io.midemex.idea.plugin.TestHost;
import io.midemex.idea.plugin.common.settings.Auth;
import io.midemex.idea.plugin.common.settings.ui.SettingsForm;
import io.midemex.idea.plugin.common.ui.UIUtils;
import io.midemex.idea.plugin.service.AuthorizationService;
import io.midemex.idea.plugin.service.CacheService;
import io.midemex.idea.plugin.service.Settings;
import io.midemex.idea.plugin.toolwindow.MidemexManager;
import io.midemex.idea.plugin.toolwindow.ui.MidemexToolWindowForm;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The settings page (SAML with a company URL, workbench options, clearing the cache). */
class SettingsTest {

    /** A settings page as the IDE stand-in's Settings dialog opens it. */
    private static final class Page {
        /**
         * Field initializers run in order, so the form exists before its component is built, each
         * step on the Swing thread.
         */
        final SettingsForm form = TestHost.onEdt(SettingsForm::new);
        final JComponent component = TestHost.onEdt(() -> {
            JComponent c = form.createComponent();
            // reset copies the stored settings into the controls; a reopened Page relies on this
            // to show what was applied.
            form.reset();
            return c;
        });

        /**
         * Takes the first button with the text; get(0) throws when there is none.
         */
        AbstractButton button(String text) {
            return (AbstractButton) TestHost.all(component, c -> c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())).get(0);
        }

        void setUrl(String url) {
            // The first text field in component order is taken as the company URL field.
            TestHost.onEdt(() -> ((JTextField) TestHost.all(component, c -> c instanceof JTextField).get(0)).setText(url));
        }

        /** The dialog's Apply: applies a modified page, returning the message of a refused one. */
        String apply() {
            return TestHost.onEdt(() -> {
                try {
                    // Like the dialog, applies only when modified; success returns null, and a
                    // refusal returns the ConfigurationException's message.
                    if (form.isModified()) {
                        form.apply();
                    }
                    return null;
                } catch (ConfigurationException e) {
                    return e.getMessage();
                }
            });
        }
    }

    @AfterEach
    void restore() throws Exception {
        // Only when a test left SAML on: a second click on the SAML toggle turns it off, and
        // applying brings back the email card, recognised by its sign-up link.
        if (Settings.getInstance().getState().getAuth() == Auth.saml) {
            Page page = new Page();
            TestHost.onEdt(() -> page.button("SAML Authentication").doClick());
            page.apply();
            TestHost.waitFor("the email login card", () -> TestHost.texts(TestHost.form().getComponent()).contains("Don't have an account?"));
        }
        // Switching login mode or clearing the cache logs out, so the next test gets a fresh
        // login.
        TestHost.login();
    }

    @Test
    void samlChoiceWithCompanyUrlLogsInThroughTheBrowser() throws Exception {
        TestHost.login();
        Page page = new Page();
        TestHost.onEdt(() -> page.button("SAML Authentication").doClick());

        page.setUrl("https://nosuch.midemex.io");
        // An unknown company URL is refused with this message and leaves the login mode as email.
        assertEquals("SAML URL is invalid. Please contact your company's administrator.", page.apply());
        assertEquals(Auth.midemex, Settings.getInstance().getState().getAuth());

        page.setUrl("https://acme.midemex.io");
        assertEquals(null, page.apply());
        // An accepted URL stores the company name from the server, and the login card shows it.
        assertEquals("Acme", Settings.getInstance().getState().getSamlCompanyName());
        AccountUi.waitForCard(MidemexToolWindowForm.LOGIN_PANEL_NAME);
        TestHost.waitFor("the SAML login card", () -> TestHost.texts(TestHost.form().getComponent()).contains("Midemex for Acme"));

        String url = AccountUi.browsed(() -> TestHost.onEdt(() -> ((AbstractButton) TestHost.all(TestHost.form().getComponent(),
                c -> c instanceof AbstractButton && "Log In".equals(((AbstractButton) c).getText())).get(0)).doClick()));
        // GETting the address as a browser would signs in the sample user, after which the plug-in
        // moves to the projects card.
        assertTrue(AccountUi.browse(url).contains("Signed in to Acme as anna@example.com"));

        AccountUi.waitForCard(MidemexToolWindowForm.PROJECTS_PANEL_NAME);
        assertEquals(TestHost.USER, AuthorizationService.getInstance().getUsername());
    }

    @Test
    void workbenchOptionsAreKeptAndTheCanvasFollowsThem() {
        Page page = new Page();
        assertTrue(page.button("Round measurement units").isSelected());
        // Both options are toggled in one Swing call; the finally block clicks them again to
        // restore them.
        TestHost.onEdt(() -> {
            page.button("Round measurement units").doClick();
            page.button("Low-quality images on canvas (for faster drawing)").doClick();
        });
        try {
            assertEquals(null, page.apply());

            Page reopened = new Page();
            assertFalse(reopened.button("Round measurement units").isSelected());
            assertTrue(reopened.button("Low-quality images on canvas (for faster drawing)").isSelected());
            // With rounding off, 12.345 rounds to two decimals, giving 12.35; with it on, as after
            // the restore, it gives 12.
            assertEquals(12.35f, MidemexManager.getInstance(TestHost.project()).getWorkbenchInfo().getRoundDpSize(12.345f));
            assertNotEquals(RenderingHints.VALUE_ANTIALIAS_ON, antialiasing());
        } finally {
            TestHost.onEdt(() -> {
                page.button("Round measurement units").doClick();
                page.button("Low-quality images on canvas (for faster drawing)").doClick();
            });
            page.apply();
        }
        assertEquals(12f, MidemexManager.getInstance(TestHost.project()).getWorkbenchInfo().getRoundDpSize(12.345f));
        assertEquals(RenderingHints.VALUE_ANTIALIAS_ON, antialiasing());
    }

    @Test
    void clearCacheAsksThenLogsOut() throws Exception {
        TestHost.login();
        Page page = new Page();
        assertTrue(page.button("Clear Cache").isEnabled());

        // Clear Cache opens a modal confirmation, so it is clicked later rather than inside a
        // blocking onEdt call, and pressInDialog answers OK.
        SwingUtilities.invokeLater(() -> page.button("Clear Cache").doClick());
        AccountUi.pressInDialog("Clearing the cache will log you out from Midemex as well.", "OK");

        AccountUi.waitForCard(MidemexToolWindowForm.LOGIN_PANEL_NAME);
        assertFalse(AuthorizationService.getInstance().isUserLoggedIn());
        // The button turns disabled once nothing is cached, which may come after the login card,
        // hence the wait.
        TestHost.waitFor("the disabled button", () -> !page.button("Clear Cache").isEnabled());
        assertFalse(CacheService.getInstance().hasCache());
    }

    /** The antialiasing hint the canvas sets up for its drawing. */
    private static Object antialiasing() {
        // A 1x1 image's graphics are used only to read the hint that setupAntialiasing sets when
        // passed false.
        Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        UIUtils.setupAntialiasing(g, false);
        Object hint = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g.dispose();
        return hint;
    }
}
