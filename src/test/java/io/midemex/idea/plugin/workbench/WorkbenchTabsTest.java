/*
 * Tests the workbench's Assets, Colors, Fonts and Layers tabs against the login-screen design of
 * the android-app project, mostly by driving the Swing components directly. Each test first calls
 * Workbench.open, which reuses the workbench when that design is already shown, and the class ends
 * with close so later test classes start from the projects card. The private helpers find the tab
 * pane under the workbench, select a tab by its tool tip and type into the search field. They read
 * rows back through the lists' and trees' own renderers, so the assertions compare the text a user
 * would see rather than the model objects.
 */
package io.midemex.idea.plugin.workbench;

import io.midemex.idea.plugin.TestHost;
import io.midemex.idea.plugin.common.ui.model.BundleModel;
import io.midemex.idea.plugin.common.ui.model.ProjectType;
import io.midemex.idea.plugin.model.api.Bundle;
import io.midemex.idea.plugin.model.api.ColorItem;
import io.midemex.idea.plugin.model.api.Layer;
import io.midemex.idea.plugin.service.BundleService;
import io.midemex.idea.plugin.service.UIController;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import static io.midemex.idea.plugin.workbench.Workbench.*;
import static org.junit.jupiter.api.Assertions.*;

/** The Assets, Colours, Fonts and Layers tabs with their search, copying a colour, a layer's visibility, the brandbook. */
class WorkbenchTabsTest {

    /**
     * Runs once after both tests, going back to the projects card with the android view type so
     * tests in other classes start from there.
     */
    @AfterAll
    static void back() {
        close();
    }

    /**
     * The first JTabbedPane found under the workbench; if there is none, the get(0) inside find
     * throws IndexOutOfBoundsException.
     */
    private static JTabbedPane tabs() {
        return find(wb(), JTabbedPane.class);
    }

    /**
     * Tabs are matched by tool tip, not by title, and a name with no match leaves the selection as
     * it was; the loop doesn't stop at the first match, so with duplicate tool tips the last one
     * wins.
     */
    private static void tab(String name) {
        TestHost.onEdt(() -> {
            JTabbedPane tabs = tabs();
            for (int i = 0; i < tabs.getTabCount(); i++) {
                if (name.equals(tabs.getToolTipTextAt(i))) {
                    tabs.setSelectedIndex(i);
                }
            }
        });
    }

    /**
     * Uses the first showing text field under the tab pane's parent and sets its whole text, so
     * search("") undoes an earlier search instead of appending to it.
     */
    private static void search(String text) {
        TestHost.onEdt(() -> ((JTextField) TestHost.all(tabs().getParent(), c -> c instanceof JTextField && c.isShowing()).get(0)).setText(text));
    }

    /** What the list's renderer shows for each row. */
    private static List<String> rows(JList<?> list) {
        // Each row is rendered as unselected and without focus, so the text read is the plain
        // rendering, and the renderer's component is then flattened by shownTextOf.
        return TestHost.onEdt(() -> {
            List<String> rows = new ArrayList<>();
            for (int i = 0; i < list.getModel().getSize(); i++) {
                // The cast to JList<Object> lets the renderer take an element of the wildcard
                // list; it is unchecked, but the element comes from the same list's model.
                @SuppressWarnings("unchecked")
                Component c = ((JList<Object>) list).getCellRenderer().getListCellRendererComponent((JList<Object>) list, list.getModel().getElementAt(i), i, false, false);
                rows.add(shownTextOf(c));
            }
            return rows;
        });
    }

    /**
     * Only rows the tree currently shows are read, so children of collapsed rows are missing until
     * expanded; each row is rendered as unselected, expanded, not a leaf and without focus.
     */
    private static List<String> rows(JTree tree) {
        return TestHost.onEdt(() -> {
            List<String> rows = new ArrayList<>();
            for (int i = 0; i < tree.getRowCount(); i++) {
                Object value = tree.getPathForRow(i).getLastPathComponent();
                rows.add(shownTextOf(tree.getCellRenderer().getTreeCellRendererComponent(tree, value, false, true, false, i, false)));
            }
            return rows;
        });
    }

    /**
     * Collects what TestHost.texts finds in the component, strips HTML tags from each, and puts a
     * JLabel's own text first; for example a label text of "<html>Acme <b>Blue</b></html>" becomes
     * "Acme Blue".
     */
    private static String shownTextOf(Component c) {
        List<String> texts = new ArrayList<>();
        for (String t : TestHost.texts(c instanceof Container ? (Container) c : null)) {
            texts.add(t.replaceAll("<[^>]+>", ""));
        }
        if (c instanceof javax.swing.JLabel) {
            texts.add(0, ((javax.swing.JLabel) c).getText().replaceAll("<[^>]+>", ""));
        }
        return String.join(" ", texts).trim();
    }

    @Test
    void browsesSearchesCopiesAndTogglesInTheTabs() throws Exception {
        // The returned WorkbenchInfo is kept and read again later to check which layer the canvas
        // has selected.
        WorkbenchInfo info = open(ProjectType.android, "android-app", "login-screen");

        // Assets: the design's one asset; searching marks the match; a click selects it on the canvas.
        tab("Assets");
        // The list is looked up only inside the selected tab's component, so this must come after
        // tab("Assets"); the first JList found is taken.
        JList<?> assets = TestHost.onEdt(() -> (JList<?>) TestHost.all((Container) tabs().getSelectedComponent(), c -> c instanceof JList).get(0));
        assertEquals(List.of("ic_lock"), rows(assets));
        search("lock");
        // rowHtml keeps the markup that shownTextOf strips, so the span around the matched word
        // can be checked.
        assertTrue(TestHost.onEdt(() -> rowHtml(assets)).contains(">lock</span>"));
        TestHost.onEdt(() -> assets.setSelectedIndex(0));
        // The canvas selection is polled with waitFor instead of checked at once, comparing the
        // selected layer by name.
        TestHost.waitFor("the asset selected on the canvas", () -> info.getSelectedLayer() != null && "ic_lock".equals(info.getSelectedLayer().getName()));

        // Colours, sorted, with the brandbook's names; a double click copies the code.
        tab("Colors");
        // Clears the search typed in the assets step before the colour rows are counted.
        search("");
        JList<?> colors = TestHost.onEdt(() -> (JList<?>) TestHost.all((Container) tabs().getSelectedComponent(), c -> c instanceof JList).get(0));
        List<String> colorRows = rows(colors);
        // The rendered rows are passed as the failure message, so a wrong count shows what was
        // actually listed.
        assertEquals(5, colorRows.size(), colorRows.toString());
        assertTrue(colorRows.stream().anyMatch(r -> r.contains("#3366FF") && r.contains("Acme Blue")), colorRows.toString());
        ColorItem first = (ColorItem) colors.getModel().getElementAt(0);
        TestHost.onEdt(() -> {
            Rectangle cell = colors.getCellBounds(0, 0);
            // A single MOUSE_CLICKED with a click count of 2, placed 5 pixels inside row 0's
            // bounds (a cell at 0,0 is hit at 5,5); no press or release is sent.
            colors.dispatchEvent(new MouseEvent(colors, MouseEvent.MOUSE_CLICKED, 0, 0, cell.x + 5, cell.y + 5, 2, false, MouseEvent.BUTTON1));
        });
        assertEquals(first.getColorString(), clipboard());

        // Fonts: each font with its text colours and sizes; the brandbook's font is marked.
        tab("Fonts");
        JTree fonts = TestHost.onEdt(() -> (JTree) TestHost.all((Container) tabs().getSelectedComponent(), c -> c instanceof JTree).get(0));
        // The bound is read again on every pass, so children that appear when a row is expanded
        // are expanded in turn; with two fonts of two children each, the row count grows from two
        // to six and all six rows are visited.
        TestHost.onEdt(() -> {
            for (int i = 0; i < fonts.getRowCount(); i++) {
                fonts.expandRow(i);
            }
        });
        // Joining with " / " lets each contains check look across every font row and its sizes at
        // once.
        String fontRows = String.join(" / ", rows(fonts));
        assertTrue(fontRows.contains("Acme Sans Bold") && fontRows.contains("Roboto"), fontRows);
        assertTrue(fontRows.contains("24sp") && fontRows.contains("16sp"), fontRows);

        // Layers: searching moves the matching layers to the front.
        tab("Layers");
        JTree layers = TestHost.onEdt(() -> (JTree) TestHost.all((Container) tabs().getSelectedComponent(), c -> c instanceof JTree).get(0));
        // Only row 0 is expanded, so the expected list holds just the rows shown after that single
        // expansion, in the tree's order before any search.
        TestHost.onEdt(() -> layers.expandRow(0));
        assertEquals(List.of("Login", "Header", "Title", "Photo", "Sign in button", "Button label"), rows(layers));
        search("sign");
        // The order may update after the text is set, so the test waits for row 1 to be the match;
        // Sign in button then moves from index 4 to index 1 and the other rows keep their order.
        TestHost.waitFor("the layers matching sign first", () -> rows(layers).get(1).equals("Sign in button"));
        assertEquals(List.of("Login", "Sign in button", "Header", "Title", "Photo", "Button label"), rows(layers));
        search("");
        TestHost.onEdt(() -> layers.expandRow(0));
        // An artboard's layers can't be hidden.
        assertFalse(visibilityBox(layers, 1).isVisible());
    }

    /**
     * Reads only row 0 and joins its texts with spaces, markup included.
     */
    private static String rowHtml(JList<?> list) {
        @SuppressWarnings("unchecked")
        Component c = ((JList<Object>) list).getCellRenderer().getListCellRendererComponent((JList<Object>) list, list.getModel().getElementAt(0), 0, false, false);
        return String.join(" ", TestHost.texts((Container) c));
    }

    /**
     * Starts editing at the row and then asks the tree's editor for its component for that row
     * (selected, expanded and leaf all true), returning the first JCheckBox found in it.
     */
    private static JCheckBox visibilityBox(JTree tree, int row) {
        return TestHost.onEdt(() -> {
            tree.startEditingAtPath(tree.getPathForRow(row));
            return (JCheckBox) TestHost.all((Container) tree.getCellEditor().getTreeCellEditorComponent(tree, tree.getPathForRow(row).getLastPathComponent(), true, true, true, row), c -> c instanceof JCheckBox).get(0);
        });
    }

    @Test
    void hidesALayerOfADesignWithoutArtboard() throws Exception {
        open(ProjectType.android, "android-app", "login-screen");
        // Version 1 is taken from the design's versions and wrapped in a new BundleModel;
        // findFirst().get() throws NoSuchElementException if there is no version 1.
        BundleModel current = UIController.getInstance(TestHost.project()).getCurrentBundle();
        Bundle first = BundleService.getInstance().getBundleVersions(current).stream().filter(b -> b.getVersion() == 1).findFirst().get();
        BundleModel version = new BundleModel(first);
        TestHost.onEdt(() -> UIController.getInstance(TestHost.project()).showBundle(version, version.getId()));
        // The model is compared by identity, so the wait passes only once the workbench holds this
        // exact model, not just another model with the same id.
        TestHost.waitFor("the first version", () -> wb() != null && Workbench.info().getBundleModel() == version && wb().isShowing());

        tab("Layers");
        JTree layers = TestHost.onEdt(() -> (JTree) TestHost.all((Container) tabs().getSelectedComponent(), c -> c instanceof JTree).get(0));
        // Only the rows shown without any expanding are searched; -1 means no shown row has the id
        // photo, and getPathForRow(-1) then gives null, which fails at the next step.
        int row = TestHost.onEdt(() -> {
            for (int i = 0; i < layers.getRowCount(); i++) {
                if ("photo".equals(((Layer) layers.getPathForRow(i).getLastPathComponent()).getId())) {
                    return i;
                }
            }
            return -1;
        });
        Layer photo = (Layer) TestHost.onEdt(() -> layers.getPathForRow(row).getLastPathComponent());
        JCheckBox box = visibilityBox(layers, row);
        // The box must be shown and ticked first, so the two clicks go from visible to hidden and
        // back again.
        assertTrue(box.isVisible() && box.isSelected());
        TestHost.onEdt(() -> {
            box.doClick();
        });
        // The layer object is read right after the click, with no wait.
        assertFalse(photo.isVisible());
        TestHost.onEdt(() -> {
            box.doClick();
        });
        assertTrue(photo.isVisible());
    }
}
