/*
 * Checks two user-facing warnings: the dialog shown when an API call fails its TLS handshake, and
 * the balloon shown after copying a colour. The first test points the shared session at a local
 * TLS server that cannot complete a handshake, then restores the host before reading the dialog.
 * The second builds a colour cell on the event thread and presses its Copy label.
 */
package io.midemex.idea.plugin.account;

import com.intellij.openapi.wm.WindowManager;
import io.midemex.idea.plugin.TestHost;
import io.midemex.idea.plugin.common.ui.ColorCellForm;
import io.midemex.idea.plugin.model.api.Color;
import io.midemex.idea.plugin.service.ApiService;
import io.midemex.idea.plugin.service.AuthorizationService;

import org.junit.jupiter.api.Test;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;
import javax.swing.JLabel;
import java.awt.event.MouseEvent;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The warning after an SSL handshake failure and the balloon notifications. */
class WarningsTest {

    @Test
    void sslHandshakeFailureShowsTheJavaVersionWarning() throws Exception {
        TestHost.login();
        AuthorizationService.State state = AuthorizationService.getInstance().getState();
        String host = state.getHost();
        // a TLS server without any key: every handshake with it fails
        try (SSLServerSocket server = (SSLServerSocket) SSLServerSocketFactory.getDefault().createServerSocket(0)) {
            // Accepts a single connection and lets its handshake fail; the exception is expected
            // and ignored.
            Thread accept = new Thread(() -> {
                try (SSLSocket socket = (SSLSocket) server.accept()) {
                    socket.startHandshake();
                } catch (Exception expected) {
                }
            });
            accept.start();
            state.setHost("https://localhost:" + server.getLocalPort());
            try {
                assertThrows(Exception.class, () -> ApiService.get().getAccount());
            } finally {
                // The host is restored before the dialog check, so a failing assertion cannot
                // leave later tests pointed at the dead server.
                state.setHost(host);
            }
            String texts = TestHost.closeDialog("Midemex cannot download design content.");
            assertTrue(texts.contains("consider upgrading JDK to the latest version"), texts);
            // Lets the accept thread finish before the try block closes the server socket.
            accept.join(10000);
        }
    }

    @Test
    void copyingAColourShowsABalloon() {
        TestHost.project();
        ColorCellForm cell = TestHost.onEdt(() -> new ColorCellForm(new Color(51, 102, 255), "Primary", false, true, false));
        JLabel copy = TestHost.onEdt(() -> (JLabel) TestHost.all(cell.getComponent(), c -> c instanceof JLabel && "Copy".equals(((JLabel) c).getText())).get(0));

        // A mouse press at (1, 1) on the Copy label triggers the copy; the balloon's text is then
        // polled in the visible frame's layered pane.
        TestHost.onEdt(() -> copy.dispatchEvent(new MouseEvent(copy, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 1, 1, 1, false)));

        TestHost.waitFor("the balloon", () -> TestHost.texts(WindowManager.getInstance().findVisibleFrame().getLayeredPane())
                .contains("Color \"Primary\" code copied to clipboard"));
    }
}
