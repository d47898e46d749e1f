// Test helper: opens a design of the sample data in the workbench as a click on its card does, and
// finds the layers, actions and dialogs the workbench jobs start from.
package io.midemex.idea.plugin.workbench;

import io.midemex.idea.plugin.TestHost;
import io.midemex.idea.plugin.common.ui.model.BundleModel;
import io.midemex.idea.plugin.common.ui.model.ProjectType;
import io.midemex.idea.plugin.model.api.Layer;
import io.midemex.idea.plugin.service.AuthorizationService;
import io.midemex.idea.plugin.service.UIController;
import io.midemex.idea.plugin.toolwindow.MidemexManager;
import io.midemex.idea.plugin.util.AssetUtil;
import io.midemex.idea.plugin.workbench.ui.WorkbenchPanel;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.atomic.AtomicReference;

final class Designs {

    private static boolean loggedInHere;

    private Designs() {
    }

    /** Logs in, opens the project and then the design, and waits for the workbench to show it. */
    static BundleModel open(String projectId, String designId) throws Exception {
        if (!AuthorizationService.getInstance().isUserLoggedIn()) {
            TestHost.login();
            loggedInHere = true;
        }
        UIController controller = UIController.getInstance(TestHost.project());
        BundleModel current = controller.getCurrentBundle();
        if (current != null && designId.equals(current.getId()) && TestHost.form().getWorkbench() != null) {
            return current;
        }
        // The projects list shows one platform at a time; the sort menu's Android/Web entries switch it so.
        ProjectType type = "web-site".equals(projectId) ? ProjectType.web : ProjectType.android;
        if (controller.getViewType() != type) {
            TestHost.waitFor("the projects", () -> !controller.isInitializingProjects() && !controller.getUpdatingProjects());
            TestHost.onEdt(() -> {
                controller.setViewType(type);
                controller.runUpdateProjectsTask();
            });
        }
        TestHost.waitFor("the project " + projectId, () -> !controller.isInitializingProjects() && controller.getProject(projectId) != null);
        TestHost.onEdt(() -> controller.showProject(projectId));
        TestHost.waitFor("the project's designs", () -> controller.getCurrentProject() != null
                && projectId.equals(controller.getCurrentProject().getId())
                && controller.getCurrentProject().getBundle(designId) != null);
        BundleModel bundleModel = controller.getCurrentProject().getBundle(designId);
        TestHost.onEdt(() -> controller.setupAndShowBundle(bundleModel));
        TestHost.waitFor("the workbench of " + designId, () -> workbench() != null
                && controller.getCurrentBundle() != null && designId.equals(controller.getCurrentBundle().getId()));
        return controller.getCurrentBundle();
    }

    /** Goes back to the projects card, and logs out if open() logged in. */
    static void close() {
        UIController controller = UIController.getInstance(TestHost.project());
        TestHost.onEdt(() -> {
            controller.showProjects();
            if (controller.getViewType() != ProjectType.android) {
                controller.setViewType(ProjectType.android);
                controller.runUpdateProjectsTask();
            }
        });
        if (loggedInHere) {
            TestHost.waitFor("the projects", () -> !controller.getUpdatingProjects());
            TestHost.onEdt(() -> AuthorizationService.getInstance().logout());
            loggedInHere = false;
        }
    }

    static WorkbenchPanel workbench() {
        return TestHost.form().getWorkbench();
    }

    static Layer layer(BundleModel bundleModel, String id) {
        return AssetUtil.findLayerById(bundleModel.getBundle(), id);
    }

    /** Selects the layers as clicks on the canvas do (later ones with Shift held). */
    static void select(Layer... layers) {
        TestHost.onEdt(() -> {
            WorkbenchInfo info = MidemexManager.getInstance(TestHost.project()).getWorkbenchInfo();
            info.selectionChanged(null);
            for (Layer layer : layers) {
                info.selectionChanged(layer);
                info.shiftDown.set(true);
            }
            info.shiftDown.set(false);
        });
    }

    /** The shown button whose text or tool tip is the given text. */
    static AbstractButton button(Container container, String text) {
        AtomicReference<AbstractButton> found = new AtomicReference<>();
        TestHost.waitFor("the button \"" + text + "\"", () -> {
            for (Component c : TestHost.all(container, c -> c instanceof AbstractButton && c.isShowing())) {
                AbstractButton b = (AbstractButton) c;
                if (text.equals(b.getText()) || text.equals(b.getToolTipText())) {
                    found.set(b);
                    return true;
                }
            }
            return false;
        });
        return found.get();
    }

    /** Clicks the button later on the Swing thread, so that a modal dialog it opens doesn't block the test. */
    static void click(AbstractButton button) {
        SwingUtilities.invokeLater(button::doClick);
    }

    /** Clicks the shown menu item with the text. */
    static void clickMenuItem(String text) {
        AtomicReference<JMenuItem> found = new AtomicReference<>();
        TestHost.waitFor("the menu item \"" + text + "\"", () -> {
            for (Window window : Window.getWindows()) {
                for (Component c : TestHost.all(window, c -> c instanceof JMenuItem && c.isShowing())) {
                    if (text.equals(((JMenuItem) c).getText())) {
                        found.set((JMenuItem) c);
                        return true;
                    }
                }
            }
            return false;
        });
        click(found.get());
    }

    /** Waits for a shown dialog whose texts contain the text, presses its button and returns its texts. */
    static String answer(String text, String buttonText) {
        AtomicReference<String> texts = new AtomicReference<>();
        AtomicReference<AbstractButton> button = new AtomicReference<>();
        TestHost.waitFor("a dialog with \"" + text + "\"", () -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing() && String.join("\n", TestHost.texts(window)).contains(text)) {
                    texts.set(String.join("\n", TestHost.texts(window)));
                    for (Component c : TestHost.all(window, c -> c instanceof AbstractButton)) {
                        if (buttonText.equals(((AbstractButton) c).getText())) {
                            button.set((AbstractButton) c);
                            return true;
                        }
                    }
                }
            }
            return false;
        });
        click(button.get());
        return texts.get();
    }

    /** Waits for a shown dialog with the title and returns it, left open. */
    static JDialog dialog(String title) {
        AtomicReference<JDialog> found = new AtomicReference<>();
        TestHost.waitFor("the dialog \"" + title + "\"", () -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle())) {
                    found.set((JDialog) window);
                    return true;
                }
            }
            return false;
        });
        return found.get();
    }
}
