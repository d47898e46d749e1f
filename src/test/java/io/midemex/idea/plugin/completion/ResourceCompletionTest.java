/*
 * Checks the XML completion that offers values from an open design: text sizes of selected text
 * layers, layer text for strings and array items, a create-string-resource entry, and the design's
 * colours. One design is opened for the whole class, and each test picks layers with
 * Designs.select before completing. The complete and choose helpers each open a short-lived editor
 * on a resource path with the given text, where a bar stands for the spot being completed, and
 * close it again afterwards. Each expected label pairs a value with a second part after four
 * spaces, such as the layer text.
 */
package io.midemex.idea.plugin.completion;

import io.midemex.idea.plugin.service.Settings;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Text sizes, texts and string resources, and colours, from the selected layers and the open design. */
class ResourceCompletionTest {
    /**
     * Namespace declaration spliced into every layout snippet, so the android: attributes in the
     * TextView belong to the Android namespace.
     */
    private static final String ANDROID = "xmlns:android=\"http://schemas.android.com/apk/res/android\"";
    /**
     * The four colour labels, in order, that are expected both inside a color tag and inside a
     * style item; one shared list keeps both assertions comparing against the same values.
     */
    private static final List<String> COLORS = List.of("#3366ff    Home", "#ffffff    Home", "#222222    Home", "#f5f7fa    Home");

    /**
     * Runs once for the class. The string resource test switches to another design and reopens
     * this one in its finally block, so the other tests still see it.
     */
    @BeforeAll
    static void openDesign() throws Exception {
        Designs.open("android-app", "home-screen");
    }

    @AfterAll
    static void closeDesign() {
        Designs.close();
    }

    @Test
    void textSizeOffersOneEntryPerTextStyleOfTheSelectedTextLayersInSp() throws Exception {
        // Three layers are selected but only two sizes are expected: card gives no entry, since a
        // later test shows that card offers no text. heading and card-text give one entry each, in
        // that order.
        Designs.select("heading", "card", "card-text");
        String layout = "<TextView " + ANDROID + " android:textSize=\"|\"/>";
        // 22 pt and 14 pt at 160 dpi, rounded
        assertEquals(List.of("49sp    Today", "31sp    3 new designs to review"), complete("src/main/res/layout/completion_test.xml", layout));
        // Precise units is a shared setting. The old value is kept and put back in finally, so
        // later tests still get rounded sizes even if the assertion fails.
        Settings.State state = Settings.getInstance().getState();
        boolean precise = state.isDisplayPreciseUnits();
        state.setDisplayPreciseUnits(true);
        try {
            // With precise units on, the entry that rounds to 49sp is offered unrounded, so that
            // exact label has to be chosen here.
            assertTrue(choose("src/main/res/layout/completion_test.xml", layout, "48.89sp").contains("android:textSize=\"48.89sp\""));
        } finally {
            state.setDisplayPreciseUnits(precise);
        }
    }

    @Test
    void layerTextGoesIntoStringsAndArrayItems() throws Exception {
        Designs.select("card-text");
        String values = "<resources>\n    <string name=\"reviews\">|</string>\n</resources>\n";
        // A string tag offers the text of the selected text layer as a single insert entry.
        assertEquals(List.of("Insert layer text    3 new designs to review"), complete("src/main/res/values/completion_test.xml", values));
        // Choosing the entry inserts the layer text itself between the tags, not a reference to
        // it.
        assertTrue(choose("src/main/res/values/completion_test.xml", values, "Insert layer text")
                .contains("<string name=\"reviews\">3 new designs to review</string>"));
        String array = "<resources>\n    <string-array name=\"texts\">\n        <item>|</item>\n    </string-array>\n</resources>\n";
        // An item inside a string-array accepts layer text in the same way as a string tag.
        assertTrue(choose("src/main/res/values/completion_test.xml", array, "Insert layer text").contains("<item>3 new designs to review</item>"));
        // An item outside string-array and plurals, or a layer that is no text layer, gets no text.
        assertEquals(List.of("No suggestions"), complete("src/main/res/values/completion_test.xml", "<resources><style name=\"s\"><item>|</item></style></resources>"));
        Designs.select("card");
        // The same string tag with only a non-text layer selected gives the "No suggestions"
        // placeholder instead of an empty list.
        assertEquals(List.of("No suggestions"), complete("src/main/res/values/completion_test.xml", values));
    }

    @Test
    void createStringResourceInsertsTheReferenceAndAddsTheStringToTheModule() throws Exception {
        Designs.select("heading");
        // strings.xml under the project's base path is created by the first choose, and it is
        // deleted in finally so no test finds a leftover file.
        File strings = new File(Designs.project().getBasePath(), "src/main/res/values/strings.xml");
        String layout = "<TextView " + ANDROID + " android:hint=\"|\"/>";
        try {
            // A hint attribute offers two entries, the create entry first and the plain insert
            // second.
            assertEquals(List.of("Create string resource    Today", "Insert layer text    Today"), complete("src/main/res/layout/completion_test.xml", layout));
            // The resource name comes from the layer name, so layer heading becomes
            // @string/heading, and the string with the layer text is written to strings.xml.
            assertTrue(choose("src/main/res/layout/completion_test.xml", layout, "Create string resource").contains("android:hint=\"@string/heading\""));
            assertTrue(Files.readString(strings.toPath()).contains("<string name=\"heading\">Today</string>"));

            // A strings.xml that doesn't parse is left as it is, and the code says so.
            Files.writeString(strings.toPath(), "<resources>");
            // System.err is swapped for a buffer so the parse message can be checked. The old
            // stream is restored in finally even if choose throws.
            ByteArrayOutputStream err = new ByteArrayOutputStream();
            PrintStream stderr = System.err;
            System.setErr(new PrintStream(err, true));
            try {
                choose("src/main/res/layout/completion_test.xml", layout, "Create string resource");
            } finally {
                System.setErr(stderr);
            }
            assertTrue(err.toString().contains("Cannot parse " + strings.getPath()), err.toString());
            // The broken file must be left exactly as it was written, not repaired or overwritten.
            assertEquals("<resources>", Files.readString(strings.toPath()));

            // A text without style ranges takes the layer name as a valid resource name too.
            strings.delete();
            Designs.open("android-app", "profile-screen");
            Designs.select("water-note");
            // The hyphen is dropped from the layer name: water-note becomes the resource name
            // waternote.
            assertTrue(choose("src/main/res/layout/completion_test.xml", layout, "Create string resource").contains("android:hint=\"@string/waternote\""));
            assertTrue(Files.readString(strings.toPath()).contains("<string name=\"waternote\">Drink a glass of water</string>"));
        } finally {
            strings.delete();
            // Reopening the class's design keeps the other tests independent of this one's design
            // switch.
            Designs.open("android-app", "home-screen");
        }
    }

    @Test
    void colorsOfTheDesignInColorTagsAndStyleItems() throws Exception {
        // No layers are selected here: the colours come from the design as a whole, so the
        // selection left by an earlier test does not matter.
        String colors = "<resources>\n    <color name=\"dark\">|</color>\n</resources>\n";
        assertEquals(COLORS, complete("src/main/res/values/completion_test.xml", colors));
        assertTrue(choose("src/main/res/values/completion_test.xml", colors, "#222222").contains("<color name=\"dark\">#222222</color>"));
        String style = "<resources>\n    <style name=\"AppTheme\">\n        <item name=\"android:windowBackground\">|</item>\n"
                + "    </style>\n</resources>\n";
        assertEquals(COLORS, complete("src/main/res/values/completion_test.xml", style));
        // A textColor item also accepts colours, while the textSize item below offers none.
        assertTrue(choose("src/main/res/values/completion_test.xml", style.replace("windowBackground", "textColor"), "#3366ff")
                .contains("<item name=\"android:textColor\">#3366ff</item>"));
        assertEquals(List.of("No suggestions"), complete("src/main/res/values/completion_test.xml", style.replace("windowBackground", "textSize")));
    }

    /**
     * Returns the labels the editor offers. The editor is closed in finally whether completion
     * succeeds or throws.
     */
    static List<String> complete(String path, String text) throws Exception {
        Designs.Editor editor = Designs.edit(path, text);
        try {
            return editor.complete();
        } finally {
            editor.close();
        }
    }

    /**
     * Completion runs first so there is a list to choose from. The result is the document text
     * after the chosen entry is applied, and the editor is always closed.
     */
    static String choose(String path, String text, String label) throws Exception {
        Designs.Editor editor = Designs.edit(path, text);
        try {
            editor.complete();
            return editor.choose(label);
        } finally {
            editor.close();
        }
    }
}
