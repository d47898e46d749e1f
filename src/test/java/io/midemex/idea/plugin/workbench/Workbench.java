// Test helper: opens a design in the workbench as a click on its card does, and drives the canvas with dispatched
// mouse and key events.
package io.midemex.idea.plugin.workbench;

import io.midemex.idea.plugin.TestHost;
import io.midemex.idea.plugin.common.ui.model.BundleModel;
import io.midemex.idea.plugin.common.ui.model.ProjectModel;
import io.midemex.idea.plugin.common.ui.model.ProjectType;
import io.midemex.idea.plugin.service.UIController;
import io.midemex.idea.plugin.toolwindow.MidemexManager;
import io.midemex.idea.plugin.workbench.ui.WorkbenchPanel;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.List;

final class Workbench {

    private Workbench() {
    }

    /** Logs in, opens the project and the design, and waits for its workbench. */
    static WorkbenchInfo open(ProjectType type, String projectId, String bundleId) throws Exception {
        // Already showing that design: it is reused without logging in again, so the state left by
        // an earlier test stays.
        if (shown(bundleId)) {
            return info();
        }
        // Another design is open; go back to the projects card first, so the card click below
        // starts where a user would.
        if (TestHost.onEdt(() -> wb() != null)) {
            close();
        }
        TestHost.login();
        UIController ui = UIController.getInstance(TestHost.project());
        // as the user does: on the projects card, where the menu is, with no project open
        TestHost.onEdt(() -> {
            ui.showProjects();
            ui.setViewType(type);
        });
        // The projects of the other type come with the next update of the list.
        for (int i = 0; i < 20 && ui.getProject(projectId) == null; i++) {
            TestHost.onEdt(ui::runUpdateProjectsTask);
            Thread.sleep(1000);
        }
        TestHost.waitFor("the project " + projectId, () -> ui.getProject(projectId) != null);
        TestHost.onEdt(() -> ui.showProject(projectId));
        ProjectModel projectModel = ui.getProject(projectId);
        TestHost.waitFor("the design card " + bundleId, () -> projectModel.getBundle(bundleId) != null);
        // A project update may swap the design's data while it downloads; the card is then clicked again.
        for (int i = 0; i < 5 && !shown(bundleId); i++) {
            TestHost.onEdt(() -> ui.setupAndShowBundle(projectModel.getBundle(bundleId)));
            long end = System.currentTimeMillis() + 5000;
            while (!shown(bundleId) && System.currentTimeMillis() < end) {
                Thread.sleep(100);
            }
        }
        // The panel must also be on screen, not only set as the workbench.
        TestHost.waitFor("the workbench of " + bundleId, () -> shown(bundleId) && wb().isShowing());
        return info();
    }

    /** Back to the projects card, as the other tests expect. */
    static void close() {
        UIController ui = UIController.getInstance(TestHost.project());
        TestHost.onEdt(() -> {
            ui.showProjects();
            // The view type goes back to android, whatever type open set.
            ui.setViewType(ProjectType.android);
        });
    }

    private static boolean shown(String bundleId) {
        // True only when a workbench exists and a bundle with the given id is set in it; a null
        // bundleId throws.
        return TestHost.onEdt(() -> wb() != null && info().isBundleSet() && bundleId.equals(info().getBundleModel().getId()));
    }

    static WorkbenchPanel wb() {
        return TestHost.form().getWorkbench();
    }

    static WorkbenchInfo info() {
        return MidemexManager.getInstance(TestHost.project()).getWorkbenchInfo();
    }

    @SuppressWarnings("unchecked")
    static <T extends Component> T find(Container container, Class<T> type) {
        // Takes the first match and does not wait; an empty search throws. The cast holds because
        // the filter passes only instances of type.
        return (T) TestHost.onEdt(() -> TestHost.all(container, type::isInstance).get(0));
    }

    /** The shown button whose tool tip or text is the given one. */
    static AbstractButton button(Container container, String text) {
        // Waits until a matching button is shown, then searches again on the EDT. When several
        // buttons share the text, the first one wins.
        TestHost.waitFor("the button " + text, () -> !buttons(container, text).isEmpty());
        return TestHost.onEdt(() -> (AbstractButton) buttons(container, text).get(0));
    }

    private static List<Component> buttons(Container container, String text) {
        // Either the tool tip or the text can match; hidden buttons are skipped.
        return TestHost.all(container, c -> c instanceof AbstractButton && c.isShowing()
                && (text.equals(((AbstractButton) c).getToolTipText()) || text.equals(((AbstractButton) c).getText())));
    }

    static void click(Container container, String text) {
        AbstractButton button = button(container, text);
        TestHost.onEdt(() -> { button.doClick(); });
    }

    /** Clicks the item of the shown popup menu. */
    static void menu(String text) {
        TestHost.waitFor("the menu item " + text, () -> !items(text).isEmpty());
        TestHost.onEdt(() -> ((JMenuItem) items(text).get(0)).doClick());
    }

    private static List<Component> items(String text) {
        // Popup items are searched from the form's window, since they are not children of the
        // form.
        Window window = SwingUtilities.getWindowAncestor(TestHost.form().getComponent());
        return TestHost.all(window, c -> c instanceof JMenuItem && c.isShowing() && text.equals(((JMenuItem) c).getText()));
    }

    /** Sends a mouse event at the canvas point of the given design point. */
    static void mouse(Component target, int id, float x, float y, int modifiers) {
        TestHost.onEdt(() -> {
            // The point is converted on the EDT when the event is sent, so the canvas's current
            // mapping is used.
            Point p = info().convertToCanvas(x, y);
            // A move carries click count 0 and no button; press, release and click carry count 1
            // and BUTTON1.
            target.dispatchEvent(new MouseEvent(target, id, System.currentTimeMillis(), modifiers, p.x, p.y,
                    id == MouseEvent.MOUSE_MOVED ? 0 : 1, false, id == MouseEvent.MOUSE_MOVED ? 0 : MouseEvent.BUTTON1));
        });
    }

    static void clickAt(Component target, float x, float y, int modifiers) {
        // Press, release, click, the order of a real click, so a listener on any one of them sees
        // it.
        mouse(target, MouseEvent.MOUSE_PRESSED, x, y, modifiers);
        mouse(target, MouseEvent.MOUSE_RELEASED, x, y, modifiers);
        mouse(target, MouseEvent.MOUSE_CLICKED, x, y, modifiers);
    }

    /** Presses or releases a modifier key in the workbench, whose key bindings track it. */
    static void key(int keyCode, int mask, boolean down) {
        TestHost.onEdt(() -> {
            JComponent panel = wb();
            // The mask is set only on press; a release reports no modifier. For example,
            // shift(true) sends KEY_PRESSED with SHIFT_DOWN_MASK.
            panel.dispatchEvent(new KeyEvent(panel, down ? KeyEvent.KEY_PRESSED : KeyEvent.KEY_RELEASED,
                    System.currentTimeMillis(), down ? mask : 0, keyCode, KeyEvent.CHAR_UNDEFINED));
        });
    }

    static void shift(boolean down) {
        key(KeyEvent.VK_SHIFT, InputEvent.SHIFT_DOWN_MASK, down);
    }

    /** The texts shown in the container (a styled text as its plain text), joined by " | ". */
    static String shownText(Container container) {
        return TestHost.onEdt(() -> {
            StringBuilder sb = new StringBuilder();
            for (Component c : TestHost.all(container, c -> c.isShowing() && (c instanceof JLabel || c instanceof AbstractButton || c instanceof JTextComponent))) {
                // A text component gives its document's plain text, so styled text brings no
                // markup.
                String text = c instanceof JLabel ? ((JLabel) c).getText() : c instanceof AbstractButton ? ((AbstractButton) c).getText()
                        : ((JTextComponent) c).getDocument().getText(0, ((JTextComponent) c).getDocument().getLength());
                if (text != null && !text.trim().isEmpty()) {
                    // \s does not match a no-break space, so it is listed on its own. For example,
                    // "a\n  b" gives "a b". Blank texts are skipped.
                    sb.append(sb.length() > 0 ? " | " : "").append(text.replaceAll("[\\s\\u00a0]+", " ").trim());
                }
            }
            return sb.toString();
        });
    }

    static String clipboard() throws Exception {
        // Throws if the clipboard holds no text.
        return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
    }
}
