/*
 * Exercises the workbench canvas by sending Swing events on the event thread and reading the
 * results back. It covers zoom through buttons, the zoom menu and Ctrl+wheel, panning by drag,
 * background swatches, the grid toggle and design info, selection, hover distances, the ruler and
 * the colour picker. Each test opens a design with open, using unqualified helpers such as find,
 * button, click, menu, mouse and clickAt. State is checked through the returned WorkbenchInfo,
 * through UserPreferences entries keyed by the design name, and through layers painted into
 * images. Distances are read from a private springs field by reflection. Some tests clear the
 * selection or reset the background at their end, so that state does not stay behind in the shared
 * workbench.
 */
package io.midemex.idea.plugin.workbench;

import io.midemex.idea.plugin.TestHost;
import io.midemex.idea.plugin.common.ui.ZoomPreset;
import io.midemex.idea.plugin.common.ui.model.ProjectType;
import io.midemex.idea.plugin.model.Spring;
import io.midemex.idea.plugin.service.UserPreferences;
import io.midemex.idea.plugin.workbench.ui.Canvas;
import io.midemex.idea.plugin.workbench.ui.CanvasPane;
import io.midemex.idea.plugin.workbench.ui.component.BgSelectorLayer;
import io.midemex.idea.plugin.workbench.ui.component.DesignInfoLayer;
import io.midemex.idea.plugin.workbench.ui.component.GridLayer;
import io.midemex.idea.plugin.workbench.ui.component.GridSelectionLayer;
import io.midemex.idea.plugin.workbench.ui.component.RulerLayer;
import io.midemex.idea.plugin.workbench.ui.component.SelectionLayer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

import static io.midemex.idea.plugin.workbench.Workbench.*;
import static org.junit.jupiter.api.Assertions.*;

/** Zoom and pan, background, grid and design info, selection and distances, ruler, colour picker. */
class CanvasJobsTest {

    @AfterAll
    static void back() {
        // Closes the workbench once after all tests.
        close();
    }

    /**
     * Most tests work on the login-screen design of the android-app sample.
     */
    private static WorkbenchInfo login() throws Exception {
        return open(ProjectType.android, "android-app", "login-screen");
    }

    @Test
    void zoomsByButtonsPresetsAndCtrlWheelAndPansByDragging() throws Exception {
        WorkbenchInfo info = login();
        UserPreferences.Prefs prefs = UserPreferences.getInstance().getPrefs();
        CanvasPane pane = find(wb(), CanvasPane.class);
        // A fit that shows or hides the vertical scroll bar re-fits to the other width without end, so it stays shown.
        TestHost.onEdt(() -> pane.scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS));

        // The zoom menu is a button whose text is the current zoom ending in "% ▾"; comboText
        // finds that text so the button can be looked up.
        TestHost.onEdt(() -> button(wb(), comboText()).doClick());
        menu("100%");
        // Worked steps: 100% gives 1.0, Zoom In multiplies by 1.3 to 1.3, saved per design and
        // shown as "130% ▾", and Zoom Out divides back to 1.0.
        assertEquals(1.0, info.scale.get());
        click(wb(), "Zoom In");
        assertEquals(1.3, info.scale.get(), 1e-6);
        assertEquals(1.3, prefs.getCanvasZoom("login-screen"), 1e-6);
        assertEquals("130% \u25BE", comboText());
        click(wb(), "Zoom Out");
        assertEquals(1.0, info.scale.get(), 1e-6);

        TestHost.onEdt(() -> button(wb(), comboText()).doClick());
        menu("Fit width");
        // Expects scale = (viewport width − 2 × MARGIN_X) / 360; waitFor retries while the fit is
        // applied after layout, and validate lays the scroll pane out again on each try.
        TestHost.waitFor("the design fitting the width", () -> {
            pane.scrollPane.validate();
            return Math.abs((pane.scrollPane.getViewport().getWidth() - Canvas.MARGIN_X * 2) / 360.0 - info.scale.get()) < 1e-6;
        });
        assertEquals(ZoomPreset.FIT_WIDTH, prefs.getCanvasZoomPreset("login-screen"));
        TestHost.onEdt(() -> button(wb(), comboText()).doClick());
        menu("Fit height");
        assertEquals(ZoomPreset.FIT_HEIGHT, prefs.getCanvasZoomPreset("login-screen"));
        TestHost.onEdt(() -> button(wb(), comboText()).doClick());
        menu("Fit");
        assertEquals(ZoomPreset.FIT, prefs.getCanvasZoomPreset("login-screen"));

        // Ctrl+wheel up zooms in by a step and keeps that zoom over the preset.
        key(KeyEvent.VK_CONTROL, InputEvent.CTRL_DOWN_MASK, true);
        // The wheel event carries CTRL_DOWN_MASK and a rotation of −1 (up), sent after the Control
        // key press; the scale before and after are taken in the same EDT call.
        double[] zoom = TestHost.onEdt(() -> {
            double before = info.scale.get();
            JScrollPane sp = pane.scrollPane;
            sp.dispatchEvent(new MouseWheelEvent(sp, MouseEvent.MOUSE_WHEEL, System.currentTimeMillis(),
                    InputEvent.CTRL_DOWN_MASK, 100, 100, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, -1));
            return new double[]{before, info.scale.get()};
        });
        key(KeyEvent.VK_CONTROL, 0, false);
        // One wheel step multiplies by the float 1.3f, so the check allows 1e-6.
        assertEquals(zoom[0] * 1.3f, zoom[1], 1e-6);
        TestHost.onEdt(() -> pane.scrollPane.validate());
        // After another layout pass the wheel zoom is unchanged and the saved preset is cleared to
        // null, so Fit does not re-apply.
        assertEquals(zoom[1], TestHost.onEdt(() -> info.scale.get()));
        assertNull(prefs.getCanvasZoomPreset("login-screen"));

        // Dragging the canvas moves the view the other way.
        click(wb(), "Zoom In");
        TestHost.onEdt(() -> pane.scrollPane.validate());
        SelectionLayer selection = find(wb(), SelectionLayer.class);
        Point before = TestHost.onEdt(() -> pane.scrollPane.getViewport().getViewPosition());
        TestHost.onEdt(() -> {
            selection.dispatchEvent(new MouseEvent(selection, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, 300, 300, 1, false, MouseEvent.BUTTON1));
            selection.dispatchEvent(new MouseEvent(selection, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, 270, 260, 1, false, MouseEvent.BUTTON1));
            selection.dispatchEvent(new MouseEvent(selection, MouseEvent.MOUSE_RELEASED, 0, 0, 270, 260, 1, false, MouseEvent.BUTTON1));
        });
        Point after = TestHost.onEdt(() -> pane.scrollPane.getViewport().getViewPosition());
        // Dragging from (300, 300) to (270, 260) moves the pointer −30, −40, and the view position
        // moves +30, +40.
        assertEquals(new Point(before.x + 30, before.y + 40), after);
    }

    /**
     * Gives "" when no text ends with "% ▾".
     */
    private static String comboText() {
        return TestHost.onEdt(() -> TestHost.texts(wb()).stream().filter(t -> t.endsWith("% \u25BE")).findFirst().orElse(""));
    }

    @Test
    void choosesBackgroundShowsGridAndDesignInfo() throws Exception {
        WorkbenchInfo info = open(ProjectType.android, "android-app", "home-screen");
        UserPreferences.Prefs prefs = UserPreferences.getInstance().getPrefs();

        // The info layer shows platform, density and size, here 360dp x 640dp for home-screen.
        assertTrue(TestHost.texts(find(wb(), DesignInfoLayer.class)).contains("<html>Android@mdpi<br>360dp x 640dp</html>"));

        // The selector opens into a column of swatches, dark at the top; a pick closes it.
        BgSelectorLayer selector = find(wb(), BgSelectorLayer.class);
        clickSwatch(selector);
        // Opened, the selector is five swatches, each taking ITEM_HEIGHT + 1 pixels.
        assertEquals((BgSelectorLayer.ITEM_HEIGHT + 1) * 5, (int) TestHost.onEdt(selector::getHeight));
        // The second click at (5, 5) hits the top swatch, which is DARK; choosing it saves the
        // background and shrinks the selector to one row.
        clickSwatch(selector);
        assertEquals(Background.DARK, info.background.get());
        assertEquals(Background.DARK, prefs.getCanvasBg("home-screen"));
        assertEquals(BgSelectorLayer.ITEM_HEIGHT, (int) TestHost.onEdt(selector::getHeight));

        JCheckBox grid = find(find(wb(), GridSelectionLayer.class), JCheckBox.class);
        // doClick toggles, so a ticked box is first unticked; the next click then always switches
        // the grid on.
        if (grid.isSelected()) {
            TestHost.onEdt(() -> { grid.doClick(); });
        }
        TestHost.onEdt(() -> { grid.doClick(); });
        assertTrue(info.showGrid.get());
        assertEquals(Boolean.TRUE, prefs.getCanvasGridVisible("home-screen"));
        // The first column starts at the layout's offset of 16.
        GridLayer gridLayer = find(wb(), GridLayer.class);
        // Samples the grid layer at design point (20, 5) scaled to canvas pixels; >>> 24 takes the
        // alpha, so a value above 0 means something was drawn, and x = 8 lies left of the offset
        // so stays transparent.
        int x = (int) Math.round(20 * info.scale.get());
        int y = (int) Math.round(5 * info.scale.get());
        TestHost.waitFor("the grid drawn", () -> (paint(gridLayer).getRGB(x, y) >>> 24) > 0);
        assertEquals(0, paint(gridLayer).getRGB((int) Math.round(8 * info.scale.get()), y) >>> 24);
        TestHost.onEdt(() -> { grid.doClick(); });
        assertFalse(info.showGrid.get());

        // Resets the background picked above in the workbench state.
        TestHost.onEdt(() -> info.setBackground(Background.DEFAULT));
        // A design without a grid layout has no grid checkbox.
        login();
        assertTrue(TestHost.onEdt(() -> TestHost.all(wb(), c -> c instanceof GridSelectionLayer).isEmpty()));
    }

    /**
     * Sends press, release and click at (5, 5) to the child there, the top swatch whether the
     * selector is closed or open.
     */
    private static void clickSwatch(BgSelectorLayer selector) {
        TestHost.onEdt(() -> {
            Component swatch = selector.getComponentAt(5, 5);
            for (int id : new int[]{MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
                swatch.dispatchEvent(new MouseEvent(swatch, id, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
            }
        });
    }

    /**
     * Paints the component into an ARGB image of its own size on the event thread; pixels nothing
     * draws keep alpha 0.
     */
    private static BufferedImage paint(Component component) {
        return TestHost.onEdt(() -> {
            BufferedImage image = new BufferedImage(component.getWidth(), component.getHeight(), BufferedImage.TYPE_INT_ARGB);
            component.paint(image.getGraphics());
            return image;
        });
    }

    @Test
    void selectsMultiSelectsAndHoversLayersWithDistances() throws Exception {
        WorkbenchInfo info = login();
        SelectionLayer selection = find(wb(), SelectionLayer.class);
        TestHost.onEdt(() -> info.selectionChanged(null));
        mouse(selection, MouseEvent.MOUSE_MOVED, 350, 630, 0);

        // A plain click at (100, 440) selects the Sign in button; the shift-click adds Photo, and
        // the list keeps that order.
        clickAt(selection, 100, 440, 0);
        assertEquals("Sign in button", info.getSelectedLayer().getName());
        shift(true);
        clickAt(selection, 180, 300, InputEvent.SHIFT_DOWN_MASK);
        shift(false);
        assertEquals(List.of("Sign in button", "Photo"), names(info));
        // Photo ends 70 above the button and sits 80 inside each of its sides.
        assertEquals(List.of("LEFT=80dp", "RIGHT=80dp", "BOTTOM=70dp"), springs(selection));

        // A click without Shift replaces the selection with Photo alone.
        clickAt(selection, 180, 300, 0);
        assertEquals(List.of("Photo"), names(info));
        // With Title hovered, the springs are measured between Photo and Title: the same 80dp
        // sides, but 118dp at the bottom.
        mouse(selection, MouseEvent.MOUSE_MOVED, 50, 95, 0);
        assertEquals("Title", info.getHoveringLayer().getName());
        assertEquals(List.of("LEFT=80dp", "RIGHT=80dp", "BOTTOM=118dp"), springs(selection));
        // Clears the selection so the hover and selection state are reset.
        TestHost.onEdt(() -> info.selectionChanged(null));
    }

    private static List<String> names(WorkbenchInfo info) {
        return info.getSelectedLayers().stream().map(l -> l.getName()).collect(Collectors.toList());
    }

    /**
     * Reads the private springs list from the layer's own runtime class (getDeclaredField, not
     * inherited fields) and formats each as TYPE=label; a layer without that field throws
     * NoSuchFieldException.
     */
    @SuppressWarnings("unchecked")
    private static List<String> springs(Component layer) throws Exception {
        Field field = layer.getClass().getDeclaredField("springs");
        field.setAccessible(true);
        return ((List<Spring>) field.get(layer)).stream().map(s -> s.getType() + "=" + s.getLabel()).collect(Collectors.toList());
    }

    @Test
    void measuresWithTheRulerAndTakesAnExactPoint() throws Exception {
        WorkbenchInfo info = login();
        // Selects the Sign in button first, so the ruler measures from its point to that button.
        clickAt(find(wb(), SelectionLayer.class), 100, 440, 0);
        click(wb(), "Ruler Tool");
        assertTrue(info.rulerEnabled.get());
        RulerLayer ruler = find(wb(), RulerLayer.class);
        TestHost.waitFor("the ruler fields", () -> fields().size() == 2);

        // Moving then releasing at (100, 150) sets the ruler point, and the fields show it as
        // decimals, "100.0" and "150.0".
        mouse(ruler, MouseEvent.MOUSE_MOVED, 100, 150, 0);
        mouse(ruler, MouseEvent.MOUSE_RELEASED, 100, 150, 0);
        assertEquals(new Point(100, 150), info.getBundleRulerPoint());
        assertEquals(List.of("100.0", "150.0"), fieldTexts());
        // From the ruler point to the selected button: 60 across to its left side, 270 down to its top.
        assertEquals(List.of("LEFT=60dp", "TOP=270dp", "RIGHT=220dp"), springs(ruler));
        // The layer information shows the ruler's distances as X and Y.
        TestHost.waitFor("the ruler distances", () -> TestHost.texts(wb()).containsAll(List.of("60dp", "270dp")));

        // Typing into the x field moves the point at once; unparsable text is ignored.
        TestHost.onEdt(() -> fields().get(0).setText("20"));
        assertEquals(new Point(20, 150), info.getBundleRulerPoint());
        // Text that is not a number leaves the point where it is.
        TestHost.onEdt(() -> fields().get(0).setText("abc"));
        assertEquals(new Point(20, 150), info.getBundleRulerPoint());

        // A second click turns the ruler off.
        click(wb(), "Ruler Tool");
        assertFalse(info.rulerEnabled.get());
        TestHost.onEdt(() -> info.selectionChanged(null));
    }

    /** The ruler point fields, x then y. */
    private static List<JTextField> fields() {
        // The fields are recognised as showing text fields exactly 5 columns wide; the showing
        // check also makes getLocationOnScreen usable for sorting by screen x.
        return TestHost.onEdt(() -> TestHost.all(wb(), c -> c instanceof JTextField && c.isShowing() && ((JTextField) c).getColumns() == 5)
                .stream().map(c -> (JTextField) c).sorted((a, b) -> a.getLocationOnScreen().x - b.getLocationOnScreen().x)
                .collect(Collectors.toList()));
    }

    private static List<String> fieldTexts() {
        return TestHost.onEdt(() -> fields().stream().map(JTextField::getText).collect(Collectors.toList()));
    }

    @Test
    void picksAColourFromTheCanvasAndCopiesIt() throws Exception {
        WorkbenchInfo info = login();
        // At 100% with the view scrolled to the origin, convertToCanvas gives a point that lies
        // inside the visible viewport.
        TestHost.onEdt(() -> button(wb(), comboText()).doClick());
        menu("100%");
        CanvasPane pane = find(wb(), CanvasPane.class);
        TestHost.onEdt(() -> pane.scrollPane.getViewport().setViewPosition(new Point(0, 0)));

        // invokeLater, because each click opens a dialog the test must find next rather than block
        // on.
        SwingUtilities.invokeLater(() -> button(wb(), "Color Picker").doClick());
        JDialog dialog = dialog("Pick from screen");
        SwingUtilities.invokeLater(() -> button(dialog, "Pick from screen").doClick());
        // The pipette is found as the showing undecorated dialog; its JLabel takes the click.
        TestHost.waitFor("the pipette", () -> pipette() != null);
        JLabel screen = find(pipette(), JLabel.class);
        // The middle of the photo layer.
        Point p = TestHost.onEdt(() -> {
            // Maps design point (180, 290) to canvas pixels, then to screen coordinates, which the
            // click on the pipette label carries.
            Point canvas = info.convertToCanvas(180, 290);
            SwingUtilities.convertPointToScreen(canvas, pane);
            return canvas;
        });
        TestHost.onEdt(() -> screen.dispatchEvent(new MouseEvent(screen, MouseEvent.MOUSE_CLICKED, 0, 0, p.x, p.y, 1, false, MouseEvent.BUTTON1)));
        TestHost.waitFor("the pipette closed", () -> pipette() == null);
        TestHost.onEdt(() -> button(dialog, "OK").doClick());

        // The design draws its photo placeholder in green.
        String expected = "#2EB872";
        // Reading the clipboard can throw while it is busy, so a failure counts as not yet copied
        // and waitFor retries.
        TestHost.waitFor("the colour copied", () -> {
            try {
                return expected.equals(clipboard());
            } catch (Exception e) {
                return false;
            }
        });
    }

    /**
     * Waits for the dialog, then fetches it on the event thread.
     */
    private static JDialog dialog(String text) {
        TestHost.waitFor("a dialog with " + text, () -> shownDialog(text) != null);
        return TestHost.onEdt(() -> shownDialog(text));
    }

    /**
     * Returns the first showing dialog in Window.getWindows order whose texts contain the given
     * text, or null.
     */
    private static JDialog shownDialog(String text) {
        for (Window window : Window.getWindows()) {
            if (window instanceof JDialog && window.isShowing() && TestHost.texts(window).contains(text)) {
                return (JDialog) window;
            }
        }
        return null;
    }

    /**
     * Returns the first showing undecorated dialog, or null once the pipette has closed.
     */
    private static JDialog pipette() {
        for (Window window : Window.getWindows()) {
            if (window instanceof JDialog && window.isShowing() && ((JDialog) window).isUndecorated()) {
                return (JDialog) window;
            }
        }
        return null;
    }
}
