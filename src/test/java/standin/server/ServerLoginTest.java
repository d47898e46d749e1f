// Test of the server stand-in: signs in through the plug-in's AuthorizationService with a right and a wrong password.
package standin.server;

import io.midemex.idea.plugin.TestHost;
import io.midemex.idea.plugin.http.HTTPException;
import io.midemex.idea.plugin.service.AuthorizationService;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ServerLoginTest {

    /**
     * Shared by every test, so the token kept by the plug-in can be looked up in the server's
     * store.
     */
    private static MidemexServer server;

    @BeforeAll
    static void startServer() {
        server = TestHost.server();
    }

    /**
     * Clears the host and both tokens before each test, so each login starts signed out and one
     * test's login doesn't carry into the next.
     */
    @BeforeEach
    void loggedOut() {
        AuthorizationService.State state = AuthorizationService.getInstance().getState();
        state.setHost(null);
        state.setToken(null);
        state.setRefreshToken(null);
    }

    @Test
    void wrongPasswordIsRefused() {
        AuthorizationService auth = AuthorizationService.getInstance();

        HTTPException e = assertThrows(HTTPException.class, () -> auth.login("anna@example.com", "wrong"));

        // A wrong password must come back as HTTP 400 and leave the user logged out.
        assertEquals(400, e.getCode());
        assertFalse(auth.isUserLoggedIn());
    }

    @Test
    void notActivatedAccountIsRefused() {
        AuthorizationService auth = AuthorizationService.getInstance();

        HTTPException e = assertThrows(HTTPException.class, () -> auth.login("new@example.com", "secret"));

        // This refusal is recognised by its message text, not by a status code.
        assertTrue(e.getMessage().contains("not activated"));
        assertFalse(auth.isUserLoggedIn());
    }

    @Test
    void rightPasswordLogsIn() throws Exception {
        AuthorizationService auth = AuthorizationService.getInstance();

        auth.login("anna@example.com", "secret");

        assertTrue(auth.isUserLoggedIn());
        // Both tokens are checked: the refresh token must be kept, and the access token must map
        // to user u-anna in the server's own store, tying the login to the server rather than to
        // local state.
        assertNotNull(auth.getState().getRefreshToken());
        assertEquals("u-anna", server.getStore().userForToken(auth.getState().getToken()));
        assertEquals("anna@example.com", auth.getUsername());
    }
}
