// Test helper: starts the server stand-in and the IDE stand-in with the plug-in once per test run, as the
// README's two start commands do, and waits on the Swing thread for what the plug-in shows.
package io.midemex.idea.plugin;

import com.intellij.openapi.project.Project;
import io.midemex.idea.plugin.service.AuthorizationService;
import io.midemex.idea.plugin.toolwindow.MidemexManager;
import io.midemex.idea.plugin.toolwindow.ui.MidemexToolWindowForm;
import standin.ide.IdeMain;
import standin.server.MidemexServer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.JTextComponent;
import javax.swing.JLabel;
import java.awt.Component;
import java.awt.Container;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * Holds one server, one project and one window for the whole test run. They are created on first
 * use and never torn down, so every test shares their state, including who is logged in.
 */
public final class TestHost {

    public static final String USER = "anna@example.com";
    public static final String PASSWORD = "secret";

    private static MidemexServer server;
    private static Project project;
    private static JFrame frame;
    private static List<String> startCard;

    private TestHost() {
    }

    /** The server stand-in on the port that host.url names, serving a copy of the sample data folder. */
    public static synchronized MidemexServer server() {
        if (server == null) {
            try {
                // The server serves a copy, so nothing it changes reaches stubs/server/data and
                // every run starts from the same sample data.
                File data = Files.createTempDirectory("data").toFile();
                copy(new File("stubs/server/data"), data);
                // The port comes from the plug-in's own host URL so the plug-in's requests reach
                // this server. A URL without an explicit port gives -1.
                server = new MidemexServer(data, URI.create(PluginUtil.getHostUrl()).getPort());
                server.start();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return server;
    }

    /** The plug-in started by the IDE stand-in on an Android project folder, its window shown. */
    public static synchronized Project project() {
        if (project == null) {
            server();
            try {
                File folder = Files.createTempDirectory("project").toFile();
                // One layout file under src/main/res/layout gives the folder the shape of an
                // Android project.
                File layout = new File(folder, "src/main/res/layout/main.xml");
                layout.getParentFile().mkdirs();
                Files.writeString(layout.toPath(), "<LinearLayout xmlns:android=\"http://schemas.android.com/apk/res/android\"/>\n");
                project = IdeMain.start(folder);
                frame = onEdt(() -> IdeMain.showFrame(project));
                // the start checks the plug-in version at once; the sample data offers a newer one
                MidemexToolWindowForm form = MidemexManager.getInstance(project).getToolWindowForm();
                // The start shows the new version card only because the sample data offers a newer
                // version. Waiting for it here means no test starts while it is still up.
                waitFor("the new version card", () -> MidemexToolWindowForm.NEWVERSION_PANEL_NAME.equals(form.getCurrentPanelId()));
                // The texts are saved before "Later" closes the card, so startCard() can still
                // report them afterwards.
                startCard = onEdt(() -> texts(form.getComponent()));
                JLabel later = onEdt(() -> (JLabel) all(form.getComponent(), c -> c instanceof JLabel && "Later".equals(((JLabel) c).getText())).get(0));
                // "Later" is a label, not a button, so it is pressed with a raw MOUSE_PRESSED
                // event instead of doClick.
                onEdt(() -> later.dispatchEvent(new MouseEvent(later, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1)));
                waitFor("the card before it", () -> !MidemexToolWindowForm.NEWVERSION_PANEL_NAME.equals(form.getCurrentPanelId()));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return project;
    }

    /** The texts of the new version card that the start showed before "Later" closed it. */
    public static List<String> startCard() {
        project();
        return startCard;
    }

    public static MidemexToolWindowForm form() {
        return MidemexManager.getInstance(project()).getToolWindowForm();
    }

    /** Logs in as the sample user, as the login form does, and waits for the project list. */
    public static void login() throws Exception {
        project();
        AuthorizationService auth = AuthorizationService.getInstance();
        // Skipped when already logged in, so calling login() repeatedly is harmless. It still
        // waits for the projects card either way.
        if (!auth.isUserLoggedIn()) {
            auth.login(USER, PASSWORD);
        }
        waitFor("the projects card", () -> MidemexToolWindowForm.PROJECTS_PANEL_NAME.equals(form().getCurrentPanelId()));
    }

    public static void onEdt(Runnable runnable) {
        onEdt(() -> {
            runnable.run();
            return null;
        });
    }

    /**
     * Runs the callable on the Swing thread and hands back its result, which may be null. A
     * checked or unchecked exception from the callable is rethrown on the caller's thread, wrapped
     * in a RuntimeException.
     */
    public static <T> T onEdt(Callable<T> callable) {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        Runnable call = () -> {
            try {
                result.set(callable.call());
            } catch (Exception e) {
                error.set(e);
            }
        };
        try {
            // Run directly on the Swing thread, because invokeAndWait throws an Error when called
            // from it.
            if (SwingUtilities.isEventDispatchThread()) {
                call.run();
            } else {
                SwingUtilities.invokeAndWait(call);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        if (error.get() != null) {
            throw new RuntimeException(error.get());
        }
        return result.get();
    }

    /** Polls the condition on the Swing thread for up to 20 seconds; called there, it goes on dispatching events meanwhile. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // 20000 ms deadline with 100 ms pauses, so the condition is checked about 200 times.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            if (onEdt(condition::getAsBoolean)) {
                return;
            }
            if (SwingUtilities.isEventDispatchThread()) {
                // A sleep here would block the very events the condition waits for. The secondary
                // loop keeps dispatching events until the timer exits it 100 ms later.
                SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
                Timer timer = new Timer(100, e -> loop.exit());
                timer.setRepeats(false);
                timer.start();
                loop.enter();
                continue;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("Timed out waiting for " + what);
    }

    /** Waits for a shown dialog whose texts contain the given text, returns all its texts and closes it. */
    public static String closeDialog(String text) {
        AtomicReference<String> found = new AtomicReference<>();
        waitFor("a dialog with \"" + text + "\"", () -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    String texts = String.join("\n", texts(window));
                    if (texts.contains(text)) {
                        found.set(texts);
                        // Disposed inside the poll, on the Swing thread, so the dialog is already
                        // gone when waitFor returns.
                        window.dispose();
                        return true;
                    }
                }
            }
            return false;
        });
        return found.get();
    }

    /** The texts of the labels, buttons and text components inside the container. */
    public static List<String> texts(Container container) {
        List<String> texts = new ArrayList<>();
        // Texts come in depth-first component order. Components with null text are left out.
        for (Component c : all(container, c -> c instanceof JLabel || c instanceof AbstractButton || c instanceof JTextComponent)) {
            String text = c instanceof JLabel ? ((JLabel) c).getText()
                    : c instanceof AbstractButton ? ((AbstractButton) c).getText() : ((JTextComponent) c).getText();
            if (text != null) {
                texts.add(text);
            }
        }
        return texts;
    }

    /**
     * Depth-first, each component before its children. The given container itself is never tested
     * against the filter.
     */
    public static List<Component> all(Container container, Predicate<Component> filter) {
        List<Component> found = new ArrayList<>();
        for (Component c : container.getComponents()) {
            if (filter.test(c)) {
                found.add(c);
            }
            if (c instanceof Container) {
                found.addAll(all((Container) c, filter));
            }
        }
        return found;
    }

    private static void copy(File from, File to) throws IOException {
        // Files.copy throws if the target exists. The temporary folder starts empty, so that
        // cannot happen here.
        for (File f : from.listFiles()) {
            File target = new File(to, f.getName());
            if (f.isDirectory()) {
                target.mkdirs();
                copy(f, target);
            } else {
                Files.copy(f.toPath(), target.toPath());
            }
        }
    }
}
