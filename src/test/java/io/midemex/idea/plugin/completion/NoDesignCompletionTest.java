/*
 * Checks that completion stays empty when no design is open, or when the file or position is not
 * one that a contributor serves. The first test opens a design and selects a layer before closing
 * it, so a selection existed and only the closed design keeps suggestions away. It then tries each
 * kind of completion the other tests cover: layout attributes, a colour value, a drawable
 * reference and a CSS value. The second test keeps the design open, tries unserved files and
 * positions, and closes the design in finally.
 */
package io.midemex.idea.plugin.completion;

import io.midemex.idea.plugin.TestHost;
import org.junit.jupiter.api.Test;

import java.util.List;

import static io.midemex.idea.plugin.completion.ResourceCompletionTest.complete;
import static org.junit.jupiter.api.Assertions.assertEquals;

/** Where no design is open, or the file is none that a contributor serves, completion offers nothing. */
class NoDesignCompletionTest {

    @Test
    void nothingWhileNoDesignIsOpen() throws Exception {
        Designs.open("android-app", "home-screen");
        Designs.select("heading");
        Designs.close();
        String layout = "<TextView xmlns:android=\"http://schemas.android.com/apk/res/android\" android:layout_width=\"|\"/>";
        assertEquals(List.of("No suggestions"), complete("src/main/res/layout/completion_test.xml", layout));
        // Other attribute names in the same element give nothing either while the design is
        // closed.
        assertEquals(List.of("No suggestions"), complete("src/main/res/layout/completion_test.xml", layout.replace("layout_width", "text")));
        assertEquals(List.of("No suggestions"), complete("src/main/res/layout/completion_test.xml", layout.replace("layout_width", "layout_marginLeft")));
        assertEquals(List.of("No suggestions"), complete("src/main/res/layout/completion_test.xml", layout.replace("layout_width", "textSize")));
        assertEquals(List.of("No suggestions"), complete("src/main/res/values/completion_test.xml", "<resources><color name=\"c\">|</color></resources>"));
        assertEquals(List.of("No suggestions"), complete("src/main/java/com/example/MainActivity.java", "class A { int i = R.drawable.|; }"));
        assertEquals(List.of("No suggestions"), complete("web/style.css", "h1 { color:| }"));
    }

    @Test
    void nothingInAFileThatNoContributorServes() throws Exception {
        Designs.open("android-app", "home-screen");
        Designs.select("heading");
        try {
            // A plain text file gets nothing even in text that looks like an attribute value.
            assertEquals(List.of("No suggestions"), complete("notes.txt", "text=\"|\""));
            // Inside element content, rather than an attribute value, a layout file gets nothing.
            assertEquals(List.of("No suggestions"), complete("src/main/res/layout/completion_test.xml", "<TextView text=\"Hi\">|</TextView>"));
            // CSS values come only from the web layer information of a web design.
            assertEquals(List.of("No suggestions"), complete("web/style.css", "h1 { width:| }"));
        } finally {
            Designs.close();
        }
    }
}
