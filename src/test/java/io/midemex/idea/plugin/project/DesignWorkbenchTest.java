/*
 * Drives a design in the workbench through the Swing UI: leaving it, downloading and stepping to
 * the previous and next design, tagging, and versions. Every test starts on the project's designs
 * card by reusing ProjectDesignsTest.openProject. Afterwards it disposes any showing JWindow popup
 * and returns to the projects. UI work goes through TestHost.onEdt, and results are awaited with
 * TestHost.waitFor conditions instead of being asserted at once. The tag test also connects a
 * second socket.io client and checks the tag updates the server pushes to it.
 */
package io.midemex.idea.plugin.project;

import io.midemex.idea.plugin.PluginUtil;
import io.midemex.idea.plugin.TestHost;
import io.midemex.idea.plugin.common.ui.model.BundleModel;
import io.midemex.idea.plugin.service.UIController;
import io.midemex.idea.plugin.toolwindow.ui.MidemexToolWindowForm;
import io.midemex.idea.plugin.workbench.ui.tag.RemoveTagLabel;
import io.socket.client.IO;
import io.socket.client.Socket;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JWindow;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A design open in the workbench: download, previous and next, tags and versions. */
class DesignWorkbenchTest {

    @BeforeEach
    void openProject() throws Exception {
        // openProject is an instance method, so a fresh instance is created just to run that
        // setup.
        new ProjectDesignsTest().openProject();
    }

    @AfterEach
    void backToProjects() {
        // Popups are disposed first so that popup() in the next test cannot find a window left
        // over from this one.
        TestHost.onEdt(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JWindow && w.isShowing()) {
                    w.dispose();
                }
            }
            UIController.getInstance(TestHost.project()).showProjects();
        });
    }

    /**
     * Null until a design is open, which is why every wait on it checks for null first.
     */
    static BundleModel current() {
        return UIController.getInstance(TestHost.project()).getCurrentBundle();
    }

    static void openDesign(String name) {
        Ui.click(Ui.card(ProjectDesignsTest.form(), name));
        // Both the panel id and the bundle name must match, so a different design already in the
        // editor panel does not end the wait.
        TestHost.waitFor("the design " + name + " in the workbench", () -> MidemexToolWindowForm.EDITOR_PANEL_NAME.equals(TestHost.form().getCurrentPanelId())
                && current() != null && name.equals(current().getBundle().getName()));
    }

    /**
     * Returns the first showing JWindow, or null; callers read null as "no popup open".
     */
    static Container popup() {
        for (Window w : Window.getWindows()) {
            if (w instanceof JWindow && w.isShowing()) {
                return (Container) w;
            }
        }
        return null;
    }

    /** Runs the workbench's key binding for Shift+arrow released, as Swing does for that key stroke. */
    static void shiftArrowReleased(int key) {
        TestHost.onEdt(() -> {
            JComponent workbench = TestHost.form().getWorkbench();
            // Looks up the release key stroke (the last argument true) in the
            // WHEN_IN_FOCUSED_WINDOW map and calls the bound action directly, so no focus or real
            // key event is needed.
            Object name = workbench.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(KeyStroke.getKeyStroke(key, InputEvent.SHIFT_DOWN_MASK, true));
            workbench.getActionMap().get(name).actionPerformed(new ActionEvent(workbench, ActionEvent.ACTION_PERFORMED, null));
        });
    }

    @Test
    void backFromTheWorkbenchToTheDesignsAndFromThereToTheProjects() {
        openDesign("Login");
        Ui.clickToolbar("Back to Designs");
        TestHost.waitFor("the designs of the project", () -> MidemexToolWindowForm.PROJECT_PANEL_NAME.equals(TestHost.form().getCurrentPanelId())
                && ProjectDesignsTest.shown().size() == 3);
        assertEquals("android-app", ProjectDesignsTest.model().getId());
        Ui.clickToolbar("Back to Projects");
        TestHost.waitFor("the projects", () -> MidemexToolWindowForm.PROJECTS_PANEL_NAME.equals(TestHost.form().getCurrentPanelId()));
    }

    @Test
    void openDownloadsAndUnpacksTheDesignThenGoesToPreviousAndNext() {
        // Deleting the unpacked data and the document first means opening Home must download and
        // unpack the design again.
        File data = PluginUtil.getDataJsonFile("home-screen");
        data.delete();
        PluginUtil.getBundleDocumentFile("home-screen", false).delete();

        openDesign("Home");
        assertTrue(data.exists() && PluginUtil.getBundleDocumentFile("home-screen", false).exists());

        // Previous and next follow the shown order, which is Login, Profile, Home under the
        // default sort: left from Home reaches Profile and then Login, and right goes back to
        // Profile.
        shiftArrowReleased(KeyEvent.VK_LEFT);
        TestHost.waitFor("the previous design", () -> current() != null && "Profile".equals(current().getBundle().getName()));
        shiftArrowReleased(KeyEvent.VK_LEFT);
        TestHost.waitFor("the first design", () -> current() != null && "Login".equals(current().getBundle().getName()));
        shiftArrowReleased(KeyEvent.VK_RIGHT);
        TestHost.waitFor("the next design", () -> current() != null && "Profile".equals(current().getBundle().getName()));
    }

    @Test
    void tagAndUntagTheOpenDesignOverTheSocketSeenByASecondClient() throws Exception {
        openDesign("Login");
        // Socket callbacks add to this list from another thread while waitFor reads it, so a
        // copy-on-write list is used.
        List<List<String>> seen = new CopyOnWriteArrayList<>();
        Socket ben = secondClient(seen);
        try {
            Ui.clickToolbar("Manage the tags of this design");
            TestHost.waitFor("the tags popup", () -> popup() != null);
            // Comma-separated input adds two tags at once, and they are expected after the
            // design's existing auth and onboarding tags.
            JTextField input = (JTextField) TestHost.all(popup(), c -> c instanceof JTextField).get(0);
            TestHost.onEdt(() -> {
                input.setText("beta, review");
                input.postActionEvent();
            });
            List<String> added = Arrays.asList("auth", "onboarding", "beta", "review");
            // List equality also checks order, so the tags must arrive in exactly this order.
            TestHost.waitFor("the tags at the second client", () -> seen.contains(added));
            TestHost.waitFor("the new tags in the popup", () -> removeLabel("review") != null);

            Ui.click(removeLabel("beta"));
            TestHost.waitFor("the removal at the second client", () -> seen.contains(Arrays.asList("auth", "onboarding", "review")));
            Ui.click(removeLabel("review"));
            TestHost.waitFor("the tags as they were", () -> seen.contains(Arrays.asList("auth", "onboarding"))
                    && removeLabel("review") == null);
            // The end state is also checked in the project model: the names of the tags whose
            // bundle ids include login-screen, sorted.
            assertEquals(Arrays.asList("auth", "onboarding"), UIController.getInstance(TestHost.project()).getCurrentProject()
                    .getProjectTags().stream().filter(t -> t.getBundleIds().contains("login-screen")).map(t -> t.getName()).sorted().toList());
        } finally {
            // The second client is closed even when a wait fails, so it does not linger into other
            // tests.
            ben.close();
        }
    }

    /**
     * Finds the remove label whose texts include the tag, or returns null when no popup is open or
     * no such label exists.
     */
    static Component removeLabel(String tag) {
        Container popup = popup();
        return popup == null ? null : TestHost.all(popup, c -> c instanceof RemoveTagLabel && TestHost.texts((Container) c).contains(tag))
                .stream().findFirst().orElse(null);
    }

    /** A plain socket.io client signed in as the project's second user, recording the tags it is told of. */
    static Socket secondClient(List<List<String>> seen) throws Exception {
        // The token is issued by the test server's store for the second user and goes out as an
        // accessToken cookie.
        String token = TestHost.server().getStore().issueTokens("u-ben").get("accessToken").getAsString();
        IO.Options options = new IO.Options();
        options.transports = new String[]{"websocket"};
        // Websocket only, and forceNew, so this socket does not share a connection manager with
        // any other client.
        options.forceNew = true;
        Socket socket = IO.socket(URI.create(PluginUtil.getHostUrl()), options);
        // Each time a transport is created, a request-headers listener is added that puts the
        // cookie into the handshake headers.
        socket.io().on(io.socket.client.Manager.EVENT_TRANSPORT, args -> ((io.socket.engineio.client.Transport) args[0]).on(
                io.socket.engineio.client.Transport.EVENT_REQUEST_HEADERS, a -> {
                    @SuppressWarnings("unchecked")
                    java.util.Map<String, List<String>> headers = (java.util.Map<String, List<String>>) a[0];
                    headers.put("Cookie", Collections.singletonList("accessToken=" + token));
                }));
        // The latch opens on connect; the assertion fails if that takes more than 10 seconds.
        CountDownLatch connected = new CountDownLatch(1);
        socket.on(Socket.EVENT_CONNECT, args -> connected.countDown());
        // Only updates for the login-screen design are recorded, with the tags turned into strings
        // so they compare equal to plain string lists.
        socket.on("project:tags:update", args -> {
            JSONObject o = (JSONObject) args[0];
            if ("login-screen".equals(o.optString("id"))) {
                seen.add(o.getJSONArray("tags").toList().stream().map(String::valueOf).toList());
            }
        });
        socket.connect();
        assertTrue(connected.await(10, TimeUnit.SECONDS), "the second client connects");
        return socket;
    }

    @Test
    void versionsListOpensAnOlderOneAndBrowsesChanges() throws Exception {
        openDesign("Login");
        // The toolbar shows a version count label once the versions are known; that label opens
        // the list.
        TestHost.waitFor("the version count", () -> Ui.button("2 versions") != null);
        Ui.clickToolbar("2 versions");
        TestHost.waitFor("both versions listed", () -> popup() != null
                && TestHost.texts(popup()).containsAll(Arrays.asList("Version #2", "Version #1", "Current", "Open")));

        // Index 1 picks the second checkbox in the popup, which this test uses to select the older
        // version.
        JCheckBox older = (JCheckBox) TestHost.all(popup(), c -> c instanceof JCheckBox).get(1);
        TestHost.onEdt(() -> older.doClick());
        // Once the older version is selected, "Version #1" appears twice in the popup, which shows
        // its preview is up.
        TestHost.waitFor("the older preview", () -> TestHost.texts(popup()).stream().filter(t -> t.equals("Version #1")).count() == 2);

        // System.out is captured because the address for the changes is printed with a "Browser: "
        // prefix. It is restored in finally.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            JLabel browse = (JLabel) TestHost.all(popup(), c -> c instanceof JLabel && "Browse Changes".equals(((JLabel) c).getText())).get(0);
            Ui.click(browse);
            TestHost.waitFor("the changes address", () -> printed.toString().contains("Browser: "));
        } finally {
            System.setOut(out);
        }
        String url = printed.toString();
        // The encoded path names the design and the two versions compared, 1 and 2.
        assertTrue(url.contains("/auth/") && url.contains("design-diff%2Flogin-screen%2F1%2F2"), url);

        // Open loads the selected older version, whose model id gains a -v1 suffix, and the popup
        // closes.
        AbstractButton open = (AbstractButton) TestHost.all(popup(), c -> c instanceof AbstractButton && "Open".equals(((AbstractButton) c).getText())).get(0);
        TestHost.onEdt(() -> open.doClick());
        TestHost.waitFor("version 1 open", () -> current() != null && current().getBundle().getVersion() == 1);
        assertEquals("login-screen-v1", current().getId());
        assertFalse(popup() != null && popup().isShowing());
    }
}
