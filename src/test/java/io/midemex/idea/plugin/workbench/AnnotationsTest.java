/*
 * Opens the workbench on an Android design and connects a second Socket.IO client as another
 * project member. It then drives annotations through dispatched Swing events, checking the UI, the
 * test server's store and what that client receives. The client's listeners queue each event as
 * its name, a space and its JSON payload, and next reads that queue in order. Events must
 * therefore be asked for in the order they arrive. The socket lives in a static field and is
 * closed after all tests.
 */
package io.midemex.idea.plugin.workbench;

import io.midemex.idea.plugin.PluginUtil;
import io.midemex.idea.plugin.TestHost;
import io.midemex.idea.plugin.common.ui.model.ProjectType;
import io.midemex.idea.plugin.model.api.BundleSpot;
import io.midemex.idea.plugin.workbench.ui.component.SelectionLayer;
import io.midemex.idea.plugin.workbench.ui.component.SpotColorPoint;
import io.midemex.idea.plugin.workbench.ui.component.SpotLayer;
import io.midemex.idea.plugin.workbench.ui.component.SpotShape;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.engineio.client.Transport;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static io.midemex.idea.plugin.workbench.Workbench.*;
import static org.junit.jupiter.api.Assertions.*;

/** Annotations shown and hidden, added, discussed, recoloured, moved and deleted, as a second client sees them. */
class AnnotationsTest {

    /**
     * Null until connectBen runs. It is shared with back so the connection is closed after the
     * tests.
     */
    private static Socket ben;

    @AfterAll
    static void back() {
        if (ben != null) {
            ben.close();
        }
        close();
    }

    /** Ben, a member of the project, connected over the socket with a token the server issued to him. */
    private static BlockingQueue<String> connectBen() throws Exception {
        // The test server's store issues the token for the second user, and it is sent as the
        // accessToken cookie.
        String token = TestHost.server().getStore().issueTokens("u-ben").get("accessToken").getAsString();
        IO.Options opts = new IO.Options();
        // Only the websocket transport is allowed, and forceNew gives this client its own manager
        // rather than one shared for the same URL.
        opts.transports = new String[]{"websocket"};
        opts.forceNew = true;
        ben = IO.socket(PluginUtil.getHostUrl(), opts);
        // Each transport's requestHeaders event hands over the mutable header map, so the cookie
        // is added to the handshake request.
        ben.io().on("transport", args -> ((Transport) args[0]).on("requestHeaders",
                headers -> ((Map<String, List<String>>) headers[0]).put("Cookie", Collections.singletonList("accessToken=" + token))));
        BlockingQueue<String> events = new LinkedBlockingQueue<>();
        for (String name : new String[]{"bundleSpot:create", "bundleSpot:update", "bundleSpot:delete", "message:create", "message:update", "message:delete"}) {
            ben.on(name, args -> events.add(name + " " + args[0]));
        }
        BlockingQueue<String> connected = new LinkedBlockingQueue<>();
        ben.on(Socket.EVENT_CONNECT, args -> connected.add("connected"));
        ben.connect();
        assertNotNull(connected.poll(10, TimeUnit.SECONDS), "Ben is not connected");
        return events;
    }

    /** The next event Ben receives with the given name. */
    private static JSONObject next(BlockingQueue<String> events, String name) throws Exception {
        // The 10 second deadline covers the whole search, and each poll waits at most 500 ms.
        // Events with another name are taken off and dropped, so an event skipped here is lost to
        // later calls.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            String event = events.poll(500, TimeUnit.MILLISECONDS);
            if (event != null && event.startsWith(name + " ")) {
                // For message:create the payload starts after its 14 characters plus the space, at
                // index 15.
                return new JSONObject(event.substring(name.length() + 1));
            }
        }
        fail("Ben did not receive " + name);
        return null;
    }

    @Test
    void annotatesTheDesignAsASecondClientSees() throws Exception {
        WorkbenchInfo info = open(ProjectType.android, "android-app", "login-screen");
        BlockingQueue<String> events = connectBen();
        TestHost.waitFor("the spots loaded", () -> info.getBundleModel().hasSpots() && !spotLayers().isEmpty());

        // Hide and show the annotations.
        click(wb(), "Annotations");
        // Toggling the Annotations button flips showSpots and removes every spot layer. Toggling
        // again brings back the design's single spot.
        assertFalse(info.showSpots.get());
        TestHost.waitFor("the spots hidden", () -> spotLayers().isEmpty());
        click(wb(), "Annotations");
        TestHost.waitFor("the spots shown", () -> spotLayers().size() == 1);

        // Add one at a point: its form opens and the first message creates it.
        click(wb(), "Add annotation");
        // In add mode a click on the selection layer places the new spot. The created event's
        // position must equal the point given, left 60 and top 560.
        clickAt(find(wb(), SelectionLayer.class), 60, 560, 0);
        // Until the server creates it, the new spot's layer is found under NEW_SPOT_ID. Enter in
        // its input sends the first message, which creates the spot and then the message.
        TestHost.waitFor("the new annotation's form", () -> spotLayer("NEW_SPOT_ID") != null && input(spotLayer("NEW_SPOT_ID")).isShowing());
        JTextArea input = input(spotLayer("NEW_SPOT_ID"));
        type(input, "Should this gap be 16dp?");
        JSONObject created = next(events, "bundleSpot:create");
        assertEquals(60, created.getJSONObject("position").getInt("left"));
        assertEquals(560, created.getJSONObject("position").getInt("top"));
        String spotId = created.getString("id");
        assertEquals("Should this gap be 16dp?", next(events, "message:create").getString("message"));
        TestHost.waitFor("the annotation kept", () -> TestHost.server().getStore().spot(spotId) != null && spotLayer(spotId) != null);

        // Reply with a mention of Ben, completed from the project's members.
        SpotLayer layer = spotLayer(spotId);
        JTextArea reply = input(layer);
        // The caret goes to the end so Tab completes the word before it, @be, to @ben followed by
        // a space.
        TestHost.onEdt(() -> {
            reply.setText("Ask @be");
            reply.setCaretPosition(reply.getText().length());
        });
        key(reply, KeyEvent.VK_TAB);
        assertEquals("Ask @ben ", TestHost.onEdt(() -> reply.getText()));
        type(reply, "please");
        JSONObject mention = next(events, "message:create");
        assertEquals("Ask @ben please", mention.getString("message"));
        String replyId = mention.getString("id");

        // Edit and then delete one's own message.
        TestHost.waitFor("the reply shown", () -> shownText(layer).contains("Ask @ben please"));
        messageMenu(layer, "Edit");
        JDialog edit = dialog("Edit Message");
        TestHost.onEdt(() -> find(edit, JTextArea.class).setText("Ask @ben today"));
        click(edit, "OK");
        JSONObject edited = next(events, "message:update");
        assertEquals(replyId, edited.getString("id"));
        assertEquals("Ask @ben today", edited.getString("message"));
        TestHost.waitFor("the edit shown", () -> shownText(layer).contains("Ask @ben today"));
        messageMenu(layer, "Delete");
        assertEquals(replyId, next(events, "message:delete").getString("id"));

        // Recolour it.
        SpotColorPoint point = TestHost.onEdt(() -> (SpotColorPoint) TestHost.all(layer, c -> c instanceof SpotColorPoint
                && !((SpotColorPoint) c).getColor().equals(BundleSpot.COLOR_DEFAULT)).get(0));
        Color color = point.getColor();
        TestHost.onEdt(() -> point.dispatchEvent(new MouseEvent(point, MouseEvent.MOUSE_CLICKED, 0, 0, 2, 2, 1, false, MouseEvent.BUTTON1)));
        JSONObject recoloured = next(events, "bundleSpot:update");
        assertEquals(color, Color.decode(recoloured.getString("hex")));

        // Move it by dragging its shape: it lands where it is dropped.
        SpotShape shape = find(layer, SpotShape.class);
        // Press at (5, 5), drag to (20, -5) and release at (35, -15), all in the shape's
        // coordinates. The release point is read on screen before dispatch, then converted into
        // the canvas pane and then into design coordinates, where the spot must land.
        Point drop = TestHost.onEdt(() -> {
            shape.dispatchEvent(new MouseEvent(shape, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON1));
            shape.dispatchEvent(new MouseEvent(shape, MouseEvent.MOUSE_DRAGGED, 0, MouseEvent.BUTTON1_DOWN_MASK, 20, -5, 1, false, MouseEvent.BUTTON1));
            MouseEvent release = new MouseEvent(shape, MouseEvent.MOUSE_RELEASED, 0, 0, 35, -15, 1, false, MouseEvent.BUTTON1);
            Point p = release.getLocationOnScreen();
            shape.dispatchEvent(release);
            SwingUtilities.convertPointFromScreen(p, wb().getCanvas().getCanvasPane());
            return info.convertToOriginal(p);
        });
        JSONObject moved = next(events, "bundleSpot:update");
        assertEquals(drop.x, moved.getJSONObject("position").getInt("left"));
        assertEquals(drop.y, moved.getJSONObject("position").getInt("top"));
        // Differing from the first x of 60 shows the spot really moved.
        assertNotEquals(60, drop.x);

        // Delete it from its form: cancelling the question keeps it, confirming deletes it.
        TestHost.onEdt(() -> shape.dispatchEvent(new MouseEvent(shape, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1)));
        TestHost.waitFor("the annotation's form", () -> !TestHost.all(layer, c -> c instanceof AbstractButton && c.isShowing()
                && ((AbstractButton) c).getIcon() == icons.MidemexIcons.DELETE).isEmpty());
        // The click is queued with invokeLater so this thread can answer the confirmation while
        // the click that raised it may still be running.
        SwingUtilities.invokeLater(() -> spotToolbarDelete(layer).doClick());
        TestHost.closeDialog("Delete annotation?");
        // Waiting for the first question to close keeps dialog() below from finding it instead of
        // the second one.
        TestHost.waitFor("the question closed", () -> shownDialog("Delete annotation?") == null);
        assertNotNull(TestHost.server().getStore().spot(spotId));
        SwingUtilities.invokeLater(() -> spotToolbarDelete(layer).doClick());
        click(dialog("Delete annotation?"), "OK");
        assertEquals(spotId, next(events, "bundleSpot:delete").getString("id"));
        TestHost.waitFor("the annotation gone", () -> spotLayer(spotId) == null);
        assertNull(TestHost.server().getStore().spot(spotId));
    }

    private static List<SpotLayer> spotLayers() {
        return TestHost.onEdt(() -> TestHost.all(wb(), c -> c instanceof SpotLayer).stream().map(c -> (SpotLayer) c)
                .collect(java.util.stream.Collectors.toList()));
    }

    /**
     * Null when no layer has that id, which the waits use to tell creation and deletion.
     */
    private static SpotLayer spotLayer(String id) {
        return TestHost.onEdt(() -> wb().getCanvas().getCanvasPane().getSpotLayers().getSpotLayer(id));
    }

    /** The message input of the annotation's form. */
    private static JTextArea input(SpotLayer layer) {
        return find(layer, JTextArea.class);
    }

    /**
     * The text is appended to what is already there and the caret moved to the end, so Enter sends
     * the whole message.
     */
    private static void type(JTextArea area, String text) {
        TestHost.onEdt(() -> {
            area.append(text);
            area.setCaretPosition(area.getText().length());
        });
        key(area, KeyEvent.VK_ENTER);
    }

    /**
     * Only KEY_PRESSED and KEY_RELEASED are dispatched, with no KEY_TYPED and no character, so
     * only handlers reading the key code react.
     */
    private static void key(Component target, int code) {
        TestHost.onEdt(() -> {
            target.dispatchEvent(new KeyEvent(target, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED));
            target.dispatchEvent(new KeyEvent(target, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED));
        });
    }

    private static void messageMenu(SpotLayer layer, String item) {
        AbstractButton gear = TestHost.onEdt(() -> {
            List<Component> gears = TestHost.all(layer, c -> c instanceof AbstractButton && c.isShowing() && "Message Actions".equals(((AbstractButton) c).getToolTipText()));
            return (AbstractButton) gears.get(gears.size() - 1);
        });
        // For Edit, both clicks are queued with invokeLater, because the item opens the Edit
        // Message dialog that the caller fills in and closes afterwards. The items are searched in
        // the gear's window.
        if ("Edit".equals(item)) {
            SwingUtilities.invokeLater(gear::doClick);
            TestHost.waitFor("the message menu", () -> !TestHost.all(SwingUtilities.getWindowAncestor(gear), c -> c instanceof javax.swing.JMenuItem && c.isShowing()).isEmpty());
            SwingUtilities.invokeLater(() -> ((javax.swing.JMenuItem) TestHost.all(SwingUtilities.getWindowAncestor(gear), c -> c instanceof javax.swing.JMenuItem && c.isShowing() && item.equals(((javax.swing.JMenuItem) c).getText())).get(0)).doClick());
        } else {
            TestHost.onEdt(() -> {
                gear.doClick();
            });
            menu(item);
        }
    }

    private static AbstractButton spotToolbarDelete(SpotLayer layer) {
        return (AbstractButton) TestHost.all(layer, c -> c instanceof AbstractButton && c.isShowing() && ((AbstractButton) c).getIcon() == icons.MidemexIcons.DELETE).get(0);
    }

    private static JDialog dialog(String text) {
        TestHost.waitFor("a dialog with " + text, () -> shownDialog(text) != null);
        return TestHost.onEdt(() -> shownDialog(text));
    }

    /**
     * A dialog matches by its title, by any text within it, or by an option pane whose message is
     * exactly the text. The first showing match in Window.getWindows order is returned.
     */
    private static JDialog shownDialog(String text) {
        for (Window window : Window.getWindows()) {
            if (window instanceof JDialog && window.isShowing() && (text.equals(((JDialog) window).getTitle()) || TestHost.texts(window).contains(text)
                    || !TestHost.all(window, c -> c instanceof JOptionPane && text.equals(((JOptionPane) c).getMessage())).isEmpty())) {
                return (JDialog) window;
            }
        }
        return null;
    }
}
