/*
 * Checks that after logging out, the tool window switches to the login card and shows a Log In
 * text. The project host is fetched first, before logging out.
 */
package io.midemex.idea.plugin.toolwindow;

import io.midemex.idea.plugin.TestHost;
import io.midemex.idea.plugin.service.AuthorizationService;
import io.midemex.idea.plugin.toolwindow.ui.MidemexToolWindowForm;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class StartTest {

    @Test
    void startShowsLoginCardWhileNoOneIsLoggedIn() {
        TestHost.project();
        AuthorizationService.getInstance().logout();

        TestHost.waitFor("the login card", () -> MidemexToolWindowForm.LOGIN_PANEL_NAME.equals(TestHost.form().getCurrentPanelId()));
        assertTrue(TestHost.texts(TestHost.form().getComponent()).contains("Log In"));
    }
}
