/*
 * Checks completion of size, margin and ConstraintLayout attributes in layout XML, computed in dp
 * from the layers selected on the open design's canvas. The design is opened once for the class
 * and the projects card is restored afterwards. Each test selects layers through Designs, then
 * writes the layout file with a caret marker through complete or choose and compares the popup
 * items or the saved file. Settings and the project scale factor that a test changes are restored
 * in finally blocks.
 */
package io.midemex.idea.plugin.completion;

import io.midemex.idea.plugin.TestHost;
import io.midemex.idea.plugin.service.Settings;
import io.midemex.idea.plugin.workbench.WorkbenchInfo;
import io.midemex.idea.plugin.workbench.ui.component.RulerLayer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javax.swing.AbstractButton;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Sizes, margins and ConstraintLayout positions in layout XML, in dp from the selected layers. */
class LayoutCompletionTest {
    private static final String LAYOUT = "src/main/res/layout/completion_test.xml";
    /**
     * The root element declares the android and app namespaces; each test appends one attribute
     * and closes the tag.
     */
    private static final String ROOT = "<FrameLayout xmlns:android=\"http://schemas.android.com/apk/res/android\"\n"
            + "    xmlns:app=\"http://schemas.android.com/apk/res-auto\"\n    ";

    @BeforeAll
    static void openDesign() throws Exception {
        Designs.open("android-app", "home-screen");
    }

    @AfterAll
    static void closeDesign() {
        Designs.close();
    }

    @Test
    void layoutWidthAndHeightGetTheSelectedLayersSizeInDp() throws Exception {
        Designs.select("card");
        // With the scale factor at 1, the card's design size is offered as whole dp, one entry per
        // attribute.
        assertEquals(List.of("328dp    Card"), complete(ROOT + "android:layout_width=\"|\"/>"));
        assertEquals(List.of("160dp    Card"), complete(ROOT + "android:layout_height=\"|\"/>"));
        assertTrue(choose(ROOT + "android:layout_height=\"|\"/>", "160dp").contains("android:layout_height=\"160dp\""));
    }

    @Test
    void marginsOfferTheDistanceBetweenTwoSelectedLayersAndTheLayersOwnOffset() throws Exception {
        Designs.select("avatar", "card-text");
        // With two layers selected, the first entry is the gap between them and the second is the
        // second layer's own offset: card-text sits 96 from the left, 16 past the avatar's right
        // edge.
        assertEquals(List.of("16.0dp    Card text", "96.0dp    Card text"), complete(ROOT + "android:layout_marginLeft=\"|\"/>"));
        // The vertical gap between the two layers is 8, so that entry is the one chosen.
        assertTrue(choose(ROOT + "android:layout_marginTop=\"|\"/>", "8.0dp").contains("android:layout_marginTop=\"8.0dp\""));
    }

    @Test
    void constraintLayoutPositionsAndBiasFromTheSelectedLayer() throws Exception {
        Designs.select("card-text");
        // A single selected layer gives its absolute position in the design, x 96 and y 148.
        assertEquals(List.of("96.0dp    Card text"), complete(ROOT + "app:layout_editor_absoluteX=\"|\"/>"));
        assertEquals(List.of("148.0dp    Card text"), complete(ROOT + "app:layout_editor_absoluteY=\"|\"/>"));
        // 96 / (360 - 234) and 148 / (640 - 24)
        assertEquals(List.of("0.76    Card text"), complete(ROOT + "app:layout_constraintHorizontal_bias=\"|\"/>"));
        assertTrue(choose(ROOT + "app:layout_constraintVertical_bias=\"|\"/>", "0.24").contains("bias=\"0.24\""));
    }

    @Test
    void marginsToTheRulerWithOneSelectedLayer() throws Exception {
        AbstractButton ruler = TestHost.onEdt(() -> (AbstractButton) TestHost.all(TestHost.form().getWorkbench(),
                c -> c instanceof AbstractButton && "Ruler Tool".equals(((AbstractButton) c).getToolTipText())).get(0));
        // The toolbar button toggles the ruler tool; the second click in finally turns it off
        // again for the later checks.
        TestHost.onEdt(() -> ruler.doClick());
        try {
            Designs.select("card-text");
            // The ruler is placed at (40, 100) of the design, left of and above the layer.
            TestHost.onEdt(() -> {
                Component layer = TestHost.all(TestHost.form().getWorkbench(), c -> c instanceof RulerLayer).get(0);
                Point p = Designs.info().convertToCanvas(40, 100);
                // A mouse release on the ruler layer at the converted canvas point places the
                // ruler there.
                layer.dispatchEvent(new MouseEvent(layer, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, p.x, p.y, 1, false, MouseEvent.BUTTON1));
            });
            // The distance to the ruler comes first, 96 - 40 = 56 and 148 - 100 = 48, followed by
            // the layer's own offset.
            assertEquals(List.of("56.0dp    Card text", "96.0dp    Card text"), complete(ROOT + "android:layout_marginLeft=\"|\"/>"));
            assertEquals(List.of("48.0dp    Card text", "148.0dp    Card text"), complete(ROOT + "android:layout_marginTop=\"|\"/>"));
        } finally {
            TestHost.onEdt(() -> ruler.doClick());
        }
        // With the ruler off, one layer has only its own offset; zero offsets are left out.
        assertEquals(List.of("96.0dp    Card text"), complete(ROOT + "android:layout_marginLeft=\"|\"/>"));
        Designs.select("app-bar");
        assertEquals(List.of("No suggestions"), complete(ROOT + "android:layout_marginTop=\"|\"/>"));
    }

    @Test
    void dpFollowTheProjectsScaleFactorAndAreRoundedUnlessPreciseUnitsAreOn() throws Exception {
        Settings.State state = Settings.getInstance().getState();
        boolean precise = state.isDisplayPreciseUnits();
        try {
            // The scale factor multiplies design pixels into dp, so all values below are three
            // quarters of those at scale 1.
            Designs.setScaleFactor(0.75F);
            Designs.select("card-text");
            // Without precise units the dp value is rounded, so 175.5 is offered as 176.
            state.setDisplayPreciseUnits(false);
            // 234 x 0.75 = 175.5
            assertEquals(List.of("176dp    Card text"), complete(ROOT + "android:layout_width=\"|\"/>"));
            state.setDisplayPreciseUnits(true);
            // Precise units keep the fraction; the left offset likewise becomes 96 × 0.75 = 72.0.
            assertEquals(List.of("175.5dp    Card text"), complete(ROOT + "android:layout_width=\"|\"/>"));
            assertEquals(List.of("72.0dp    Card text"), complete(ROOT + "android:layout_marginLeft=\"|\"/>"));
        } finally {
            // Restores the preference and scale 1 so later tests see the values at scale 1 again.
            state.setDisplayPreciseUnits(precise);
            Designs.setScaleFactor(1F);
        }
    }

    @Test
    void sizesAreOfferedOnlyForAndroidAttributesInLayoutFiles() throws Exception {
        Designs.select("card");
        // Attributes without the android prefix, or under tools, get nothing, and so does the same
        // attribute in a values file.
        assertEquals(List.of("No suggestions"), complete(ROOT + "layout_width=\"|\"/>"));
        assertEquals(List.of("No suggestions"), complete(ROOT + "tools:layout_width=\"|\"/>"));
        Designs.Editor editor = Designs.edit("src/main/res/values/completion_test.xml", ROOT + "android:layout_width=\"|\"/>");
        try {
            assertEquals(List.of("No suggestions"), editor.complete());
        } finally {
            editor.close();
        }
    }

    /**
     * Each call writes the layout file, opens it, presses Ctrl+Space, and closes the editor again,
     * which deletes the file.
     */
    private static List<String> complete(String text) throws Exception {
        Designs.Editor editor = Designs.edit(LAYOUT, text);
        try {
            return editor.complete();
        } finally {
            editor.close();
        }
    }

    private static String choose(String text, String label) throws Exception {
        Designs.Editor editor = Designs.edit(LAYOUT, text);
        try {
            // complete must run first to open the popup whose item choose clicks.
            editor.complete();
            return editor.choose(label);
        } finally {
            editor.close();
        }
    }
}
