// Test helper: opens a design in the workbench and selects layers as the canvas does, and completes
// in the IDE stand-in's editor with Ctrl+Space.
package io.midemex.idea.plugin.completion;

import com.intellij.openapi.project.Project;
import io.midemex.idea.plugin.TestHost;
import io.midemex.idea.plugin.common.ui.model.BundleModel;
import io.midemex.idea.plugin.common.ui.model.ProjectModel;
import io.midemex.idea.plugin.model.api.Bounds;
import io.midemex.idea.plugin.model.api.Layer;
import io.midemex.idea.plugin.model.api.ProjectSettings;
import io.midemex.idea.plugin.service.AuthorizationService;
import io.midemex.idea.plugin.service.UIController;
import io.midemex.idea.plugin.toolwindow.MidemexManager;
import io.midemex.idea.plugin.toolwindow.ui.MidemexToolWindowForm;
import io.midemex.idea.plugin.workbench.WorkbenchInfo;
import standin.ide.EditorPanel;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.text.JTextComponent;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared by the completion tests. The design stays open between test classes, and close returns to
 * the projects card.
 */
final class Designs {
    private Designs() {
    }

    static Project project() {
        return TestHost.project();
    }

    static WorkbenchInfo info() {
        return MidemexManager.getInstance(project()).getWorkbenchInfo();
    }

    /** Logs in unless logged in already (then on whatever card the other tests left). */
    static void login() throws Exception {
        project();
        if (!AuthorizationService.getInstance().isUserLoggedIn()) {
            TestHost.login();
        }
    }

    /** Logs in, opens the project and clicks the design's card (what its click calls); waits for the canvas. */
    static void open(String projectId, String bundleId) throws Exception {
        login();
        UIController controller = UIController.getInstance(project());
        BundleModel current = controller.getCurrentBundle();
        // Returns at once when this design is already current, so test classes that share it do
        // not reopen it.
        if (current != null && current.getId().equals(bundleId)) {
            return;
        }
        TestHost.waitFor("the project " + projectId, () -> controller.getProject(projectId) != null);
        TestHost.onEdt(() -> controller.showProject(projectId));
        TestHost.waitFor("its designs", () -> controller.getProject(projectId).getBundle(bundleId) != null);
        BundleModel bundle = controller.getProject(projectId).getBundle(bundleId);
        TestHost.onEdt(() -> controller.setupAndShowBundle(bundle));
        // The design counts as open once three things hold: the editor card shows, the current
        // bundle is this one, and the canvas has a positive scale.
        TestHost.waitFor("the design " + bundleId, () -> MidemexToolWindowForm.EDITOR_PANEL_NAME.equals(TestHost.form().getCurrentPanelId())
                && bundle.equals(controller.getCurrentBundle()) && info().scale.get() > 0);
    }

    /** Back to the projects card, as the other tests expect. */
    static void close() {
        TestHost.onEdt(() -> UIController.getInstance(project()).showProjects());
    }

    /** Gives the open design's project that scale factor, as its settings would, and hands it to the workbench as opening does. */
    static void setScaleFactor(float scaleFactor) throws Exception {
        ProjectModel projectModel = UIController.getInstance(project()).getCurrentProject();
        // The private scaleFactor field is set by reflection. updateProjectSettings then hands the
        // changed settings to the workbench.
        Field field = ProjectSettings.class.getDeclaredField("scaleFactor");
        field.setAccessible(true);
        field.set(projectModel.getProject().getSettings(), scaleFactor);
        TestHost.onEdt(() -> info().updateProjectSettings(projectModel));
    }

    /** Clicks the layers in the middle of their bounds on the canvas, the next ones with Shift down. */
    static void select(String... layerIds) {
        TestHost.onEdt(() -> {
            WorkbenchInfo info = info();
            // Clears the selection first so only the given layers end up selected.
            info.selectionChanged(null);
            for (int i = 0; i < layerIds.length; i++) {
                // Clicks the centre of the layer's stripped bounds, converted from design to
                // canvas coordinates. For example, a left of 96 and a right of 330 give 213.
                Bounds b = find(info.getBundleModel().getBundle().getData().getLayers(), layerIds[i]).getStrippedBounds();
                // Shift is down for every layer after the first, so each click adds to the
                // selection. It is reset afterwards so later clicks do not extend the selection.
                WorkbenchInfo.shiftDown.set(i > 0);
                info.selectLayer(info.convertToCanvas((b.getLeft() + b.getRight()) / 2, (b.getTop() + b.getBottom()) / 2));
            }
            WorkbenchInfo.shiftDown.set(false);
        });
    }

    /**
     * Searches depth first through the child layers. Returns null when no layer has the id.
     */
    static Layer find(List<Layer> layers, String id) {
        for (Layer layer : layers) {
            if (id.equals(layer.getId())) {
                return layer;
            }
            Layer found = layer.getLayers() == null ? null : find(layer.getLayers(), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Writes the file (the caret at "|") into the test project and opens it in an editor. */
    static Editor edit(String path, String textWithCaret) throws Exception {
        File file = new File(project().getBasePath(), path);
        file.getParentFile().mkdirs();
        // The text must hold exactly one "|": every "|" is removed, and the caret goes where the
        // first one was. With no "|", the offset is -1, which setCaretPosition rejects.
        int caret = textWithCaret.indexOf('|');
        Files.writeString(file.toPath(), textWithCaret.replace("|", ""));
        return TestHost.onEdt(() -> new Editor(file, caret));
    }

    static final class Editor {
        final File file;
        final JFrame frame;
        final JTextComponent text;

        Editor(File file, int caret) {
            this.file = file;
            EditorPanel panel = new EditorPanel(project(), file);
            frame = new JFrame(file.getName());
            frame.add(panel);
            // The frame is shown so the completion popup has a visible window to open on.
            frame.setSize(600, 400);
            frame.setVisible(true);
            text = (JTextComponent) TestHost.all(panel, c -> c instanceof JTextComponent).get(0);
            text.setCaretPosition(caret);
        }

        /** Presses Ctrl+Space and returns the popup's items, "No suggestions" when it has none. */
        List<String> complete() {
            return TestHost.onEdt(() -> {
                // Runs the action bound to Ctrl+Space in the text's input map rather than sending
                // a key event.
                Object key = text.getInputMap().get(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_DOWN_MASK));
                text.getActionMap().get(key).actionPerformed(new ActionEvent(text, ActionEvent.ACTION_PERFORMED, "codeCompletion"));
                List<String> items = new ArrayList<>();
                for (JMenuItem item : items()) {
                    items.add(item.getText());
                }
                return items;
            });
        }

        /** Chooses the first item whose label starts with the text, and returns the file as saved. */
        String choose(String label) throws Exception {
            TestHost.onEdt(() -> {
                for (JMenuItem item : items()) {
                    if (item.getText().startsWith(label)) {
                        item.doClick();
                        // Clears the selection path so the popup closes before the next
                        // completion.
                        MenuSelectionManager.defaultManager().clearSelectedPath();
                        return;
                    }
                }
                throw new AssertionError("No item " + label);
            });
            // The file is read back after the chosen item has written its text.
            return Files.readString(file.toPath());
        }

        private List<JMenuItem> items() {
            List<JMenuItem> items = new ArrayList<>();
            // The items are read from the open popup on the menu selection path. Every child is
            // cast to JMenuItem.
            for (MenuElement element : MenuSelectionManager.defaultManager().getSelectedPath()) {
                if (element instanceof JPopupMenu) {
                    for (MenuElement child : element.getSubElements()) {
                        items.add((JMenuItem) child);
                    }
                }
            }
            return items;
        }

        void close() {
            TestHost.onEdt(() -> {
                // Closes any popup still open before the frame is disposed. The file is deleted
                // afterwards.
                MenuSelectionManager.defaultManager().clearSelectedPath();
                frame.dispose();
            });
            file.delete();
        }
    }
}
