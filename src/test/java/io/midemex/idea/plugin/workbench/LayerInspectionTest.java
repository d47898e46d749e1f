/*
 * Checks the layer information panel against known layers of the sample designs, picking each
 * layer with a click at a point on the canvas. The first test toggles the panel and its saved
 * preference. It reads the bounds, fills, shadow, border, text and gradient of three layers, and
 * flips unit rounding off and on again. The second test reads a web layer's CSS and rebuilds it in
 * em and back in px. The third drives the preview image's zoom menu, its buttons and Ctrl+wheel.
 * Each test opens its design through the statically imported Workbench helpers, and the shared
 * workbench is closed once after all tests.
 */
package io.midemex.idea.plugin.workbench;

import com.intellij.icons.AllIcons;
import io.midemex.idea.plugin.TestHost;
import io.midemex.idea.plugin.common.ui.model.ProjectType;
import io.midemex.idea.plugin.service.Settings;
import io.midemex.idea.plugin.service.UserPreferences;
import io.midemex.idea.plugin.workbench.ui.component.SelectionLayer;
import io.midemex.idea.plugin.workbench.ui.layerinfo.LayerImagePanel;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.List;

import static io.midemex.idea.plugin.workbench.Workbench.*;
import static org.junit.jupiter.api.Assertions.*;

/** The layer information panel, the CSS of web layers, the zoom of the layer's preview image. */
class LayerInspectionTest {

    @AfterAll
    static void back() {
        close();
    }

    /**
     * Looked up from the current workbench on each call, so it follows whichever design the test
     * has just opened.
     */
    private static JComponent panel() {
        return wb().getLayerInfoForm().getComponent();
    }

    /**
     * Picks the layer under a design point by clicking the canvas's selection layer, the way a
     * user selects it, so the coordinates depend on the sample design's layout.
     */
    private static void select(float x, float y) {
        clickAt(find(wb(), SelectionLayer.class), x, y, 0);
    }

    @Test
    void showsHidesAndInspectsTheSelectedLayer() throws Exception {
        open(ProjectType.android, "android-app", "login-screen");
        // The panel's visibility is a saved user preference, so the panel may start hidden. It is
        // shown first so that the panel's own hide button exists below.
        if (!wb().isLayerInfoVisible()) {
            click(wb(), "Show Layer Information Panel");
        }
        select(100, 440);
        // Hiding through the panel's own button must also store false in the user preferences,
        // which the next assertion reads back.
        click(panel(), "Hide Layer Information Panel");
        assertFalse(wb().isLayerInfoVisible());
        assertEquals(Boolean.FALSE, UserPreferences.getInstance().getPrefs().getShowLayerInfoPanel());
        click(wb(), "Show Layer Information Panel");
        assertTrue(wb().isLayerInfoVisible());

        // The sign-in button: bounds, rounded radius, blend, fill, drop shadow and border.
        TestHost.waitFor("the button's information", () -> shownText(panel()).contains("Sign in button"));
        String text = shownText(panel());
        // Parts such as "Radius: | 9.0dp" pair a label with its value, so each part also checks
        // that the value sits right next to its label.
        for (String part : List.of("40dp | 280dp | 48dp | 420dp", "Radius: | 9.0dp", "Blend Mode: normal | Opacity: 100% | Fill: 100%",
                "Fill | #3366FF", "Acme Blue", "Opacity: 30%", "X: 0.0dp Y: 4.0dp Blur: 8.0dp Spread: 1.0dp",
                "#222222", "Position: inside", "Thickness: 2.0dp")) {
            assertTrue(text.contains(part), part + " in " + text);
        }
        // A colour's copy link puts its code on the clipboard.
        JLabel copy = TestHost.onEdt(() -> (JLabel) TestHost.all(panel(), c -> c instanceof JLabel && "Copy".equals(((JLabel) c).getText())).get(0));
        // Only a press is dispatched on the Copy label. The expected code is the shown #3366FF
        // with ff in front, and it is compared in lower case so the letter case of the copy
        // doesn't matter.
        TestHost.onEdt(() -> copy.dispatchEvent(new MouseEvent(copy, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1)));
        assertEquals("#ff3366ff", clipboard().toLowerCase());

        // "Round units" off shows the radius of 8.5 as it is, and on again rounds it.
        roundUnits();
        // The first toggle turns rounding off, which the settings record as precise units being
        // on. The radius then reads 8.5dp instead of the rounded 9.0dp.
        assertTrue(Settings.getInstance().getState().isDisplayPreciseUnits());
        TestHost.waitFor("the precise radius", () -> shownText(panel()).contains("Radius: | 8.5dp"));
        // The second toggle restores rounding, so later reads see rounded values again.
        roundUnits();
        TestHost.waitFor("the rounded radius", () -> shownText(panel()).contains("Radius: | 9.0dp"));

        // The title: its text with the font, style, size, alignment and spacing, and a copy button.
        select(100, 95);
        // Waiting for the title's own text makes sure the panel has been rebuilt for the new
        // selection before it is read.
        TestHost.waitFor("the title's information", () -> shownText(panel()).contains("Welcome back"));
        text = shownText(panel());
        for (String part : List.of("Acme Sans Bold | Bold 24sp | Align center | Letter spacing: 0% | Line spacing: 30sp", "#FFFFFF")) {
            assertTrue(text.contains(part), part + " in " + text);
        }
        // A text layer has no border, so no Thickness row may be left over from the button shown
        // before.
        assertFalse(text.contains("Thickness"), text);
        // This copy button copies the text layer's content, not a colour.
        click(panel(), "Copy to clipboard");
        assertEquals("Welcome back", clipboard());

        // The header: its linear gradient with both stops and its direction.
        select(10, 10);
        TestHost.waitFor("the header's information", () -> shownText(panel()).contains("Linear Gradient Fill"));
        text = shownText(panel());
        assertTrue(text.contains("Angle: 90\u00b0 | Gradient: Custom | 0% | #3366FF | Acme Blue | 100% | #FF6633 | Accent"), text);
        assertTrue(text.contains("(x: 0dp y: 0dp) \u2192 (x: 0dp y: 100dp)"), text);
    }

    private static void roundUnits() {
        // The settings menu is the showing button whose icon is the platform's plain gear icon,
        // compared by identity.
        AbstractButton gear = TestHost.onEdt(() -> (AbstractButton) TestHost.all(panel(), c -> c instanceof AbstractButton && c.isShowing()
                && ((AbstractButton) c).getIcon() == AllIcons.General.GearPlain).get(0));
        TestHost.onEdt(() -> {
            gear.doClick();
        });
        // "Round units" is a toggle, so each call of roundUnits flips it.
        menu("Round units");
    }

    @Test
    void givesTheCssOfAWebLayerInPxAndEm() throws Exception {
        open(ProjectType.web, "web-site", "landing-page");
        // The web design's layers report CSS instead of dp values. The headline at this point
        // starts out in absolute px positions.
        select(300, 120);
        TestHost.waitFor("the headline's CSS", () -> shownText(panel()).contains("position: absolute;"));
        assertTrue(shownText(panel()).contains("position: absolute; top: 100px; left: 120px; height: 40px; width: 400px; "
                + "background-color: rgb(255, 255, 255); text-shadow: 1px 2px 3px 0px rgba(0, 0, 0, 0.25); font-family: Acme Sans Bold; "
                + "font-size: 32px; color: rgb(255, 255, 255); text-align: center; line-height: 40px;"), shownText(panel()));
        click(panel(), "Copy");
        // The copied CSS puts each declaration on its own line, while the panel shows them all on
        // one line.
        assertTrue(clipboard().startsWith("position: absolute;\ntop: 100px;\nleft: 120px;\nheight: 40px;\n"), clipboard());

        // In em of 16 px, without absolute positioning.
        click(panel(), "Settings");
        // The settings open in a window of their own, found by its "Absolute positioning" check
        // box.
        Container settings = TestHost.onEdt(() -> settingsPopup());
        TestHost.onEdt(() -> {
            // Index 1 of the unit combo gives em with a 16 px base, and unticking the box drops
            // positioning. For example, height 40px / 16 = 2.5em, width 400px / 16 = 25em and
            // font-size 32px / 16 = 2em.
            find(settings, JComboBox.class).setSelectedIndex(1);
            find(settings, JSpinner.class).setValue(16);
            find(settings, JCheckBox.class).setSelected(false);
        });
        click(settings, "Rebuild");
        TestHost.waitFor("the CSS in em", () -> shownText(panel()).contains("height: 2.5em; width: 25em;"));
        assertFalse(shownText(panel()).contains("position"));
        assertTrue(shownText(panel()).contains("font-size: 2em;"), shownText(panel()));

        click(panel(), "Settings");
        Container again = TestHost.onEdt(() -> settingsPopup());
        TestHost.onEdt(() -> {
            // Index 0 and the ticked box put the CSS back in px with absolute positioning.
            find(again, JComboBox.class).setSelectedIndex(0);
            find(again, JCheckBox.class).setSelected(true);
        });
        click(again, "Rebuild");
        TestHost.waitFor("the CSS in px", () -> shownText(panel()).contains("position: absolute; top: 100px;"));
    }

    /**
     * Scans every window because the popup is a window of its own. fail throws, so null is never
     * returned.
     */
    private static Container settingsPopup() {
        for (Window window : Window.getWindows()) {
            if (window.isShowing() && !TestHost.all(window, c -> c instanceof JCheckBox && "Absolute positioning".equals(((JCheckBox) c).getText())).isEmpty()) {
                return window;
            }
        }
        fail("no CSS settings popup");
        return null;
    }

    @Test
    void zoomsTheLayersPreviewImage() throws Exception {
        open(ProjectType.android, "android-app", "login-screen");
        select(100, 440);
        LayerImagePanel image = find(panel(), LayerImagePanel.class);
        // The preview is zero wide until it has been laid out with its image, so the test waits
        // for a positive width.
        TestHost.waitFor("the button's preview", () -> image.getWidth() > 0);
        AbstractButton combo = TestHost.onEdt(() -> (AbstractButton) TestHost.all(panel(), c -> c instanceof AbstractButton && c.isShowing()
                && String.valueOf(((AbstractButton) c).getText()).endsWith("% \u25BE")).get(0));

        TestHost.onEdt(() -> {
            combo.doClick();
        });
        menu("100%");
        // At 100% the preview is 280 wide, matching the 280dp among the button's bounds checked in
        // the first test.
        TestHost.waitFor("the preview at 100%", () -> "100% \u25BE".equals(combo.getText()) && image.getWidth() == 280);
        click(panel(), "Zoom In");
        // Zoom In goes from 100% to 130%, and 280 × 1.3 = 364.
        TestHost.waitFor("the preview at 130%", () -> "130% \u25BE".equals(combo.getText()) && image.getWidth() == 364);
        click(panel(), "Zoom Out");
        TestHost.waitFor("the preview back at 100%", () -> "100% \u25BE".equals(combo.getText()));

        TestHost.onEdt(() -> {
            combo.doClick();
        });
        menu("Fit width");
        JScrollPane scroll = TestHost.onEdt(() -> (JScrollPane) javax.swing.SwingUtilities.getAncestorOfClass(JScrollPane.class, image));
        // Fit width scales the image to the scroll pane's viewport, allowing one pixel for
        // rounding.
        TestHost.waitFor("the preview fitting the width", () -> Math.abs(image.getWidth() - scroll.getViewport().getWidth()) <= 1);

        // Ctrl+wheel down zooms out by a step.
        String before = TestHost.onEdt(() -> combo.getText());
        key(KeyEvent.VK_CONTROL, InputEvent.CTRL_DOWN_MASK, true);
        // The wheel event carries the Ctrl mask while Ctrl is held through key. A rotation of 1 is
        // one notch down.
        TestHost.onEdt(() -> scroll.dispatchEvent(new MouseWheelEvent(scroll, MouseEvent.MOUSE_WHEEL, 0, InputEvent.CTRL_DOWN_MASK,
                10, 10, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, 1)));
        key(KeyEvent.VK_CONTROL, 0, false);
        int percent = Integer.parseInt(before.substring(0, before.indexOf('%')));
        // One step out divides the percentage by 1.3, within 1 for rounding. For example, from
        // 130% the combo should show about 100%.
        TestHost.waitFor("the preview zoomed out", () -> Math.abs(Integer.parseInt(combo.getText().substring(0, combo.getText().indexOf('%'))) - percent / 1.3) <= 1);
    }
}
