/*
 * Opens the home-screen design of the android-app project through Designs, selects its heading
 * layer and drives the TextView code-snippet dialog the way a user would, reading the dialog's
 * texts on the Swing thread. The test checks the generated XML and Java against the layer's
 * values. It then edits the id field and checks that the id and style names follow it, copies the
 * second tab and waits for the clipboard, and closes the dialog. The login and open design are
 * released once, after all tests, by Designs.close.
 */
package io.midemex.idea.plugin.workbench;

import io.midemex.idea.plugin.TestHost;
import io.midemex.idea.plugin.common.ui.model.BundleModel;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job: TextView code for a text layer, one snippet per tab, copied to the clipboard. */
class GenerateStyleTest {

    @AfterAll
    static void backToProjects() {
        Designs.close();
    }

    @Test
    void snippetsAreFilledWithTheLayersValuesAndFollowTheId() throws Exception {
        BundleModel bundleModel = Designs.open("android-app", "home-screen");
        Designs.select(Designs.layer(bundleModel, "heading"));

        // The label keeps its surrounding spaces because Designs.button compares the text exactly.
        // The click is queued on the Swing thread, so the modal dialog it opens doesn't block this
        // thread.
        Designs.click(Designs.button(Designs.workbench(), "  Generate Styling Code "));
        JDialog dialog = Designs.dialog("TextView code snippets");
        // The texts are read on the Swing thread, where the dialog is built and updated.
        String texts = TestHost.onEdt(() -> String.join("\n", TestHost.texts(dialog)));
        assertTrue(texts.contains("android:id=\"@+id/text_view_heading\""), texts);
        // 22 pt at the design's 160 dpi.
        assertTrue(texts.contains("<dimen name=\"text_view_heading_size\">49.0sp</dimen>"), texts);
        assertTrue(texts.contains("<item name=\"android:textStyle\">bold</item>"), texts);
        assertTrue(texts.contains("<color name=\"dark\">#FF222222</color>"), texts);
        assertTrue(texts.contains("textView.setText(\"Today\");"), texts);
        // The layer's fill is its text colour, not a background.
        assertFalse(texts.contains("setBackground"), texts);

        // The first text field in the dialog is taken as the id field. Setting it regenerates the
        // snippets, so the texts are read again below.
        JTextField id = TestHost.onEdt(() -> (JTextField) TestHost.all(dialog, c -> c instanceof JTextField).get(0));
        TestHost.onEdt(() -> id.setText("title"));
        texts = TestHost.onEdt(() -> String.join("\n", TestHost.texts(dialog)));
        assertTrue(texts.contains("android:id=\"@+id/title\"") && texts.contains("style=\"@style/title_style\""), texts);

        // Index 1 selects the second tab, whose snippet the copy button takes. The clipboard check
        // expects that snippet to start with the Java TextView declaration.
        TestHost.onEdt(() -> ((JTabbedPane) TestHost.all(dialog, c -> c instanceof JTabbedPane).get(0)).setSelectedIndex(1));
        Designs.click(Designs.button(dialog, "Copy to Clipboard"));
        // The clipboard is polled because the click only runs later. A busy clipboard, or one that
        // holds no string, throws, and that counts as not yet.
        TestHost.waitFor("the clipboard", () -> {
            try {
                return String.valueOf(Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor)).startsWith("TextView textView");
            } catch (Exception e) {
                return false;
            }
        });
        Designs.click(Designs.button(dialog, "Close"));
        TestHost.waitFor("the dialog to close", () -> !dialog.isShowing());
        // Selecting no layers clears the selection, so later tests on the same open design start
        // with nothing selected.
        Designs.select();
    }
}
