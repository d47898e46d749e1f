/*
 * Checks Java completion after R.drawable. against the open design's assets. The design is opened
 * once for the class and the projects card is restored after it. Each test writes a Java file with
 * a caret marker, completes there through the ResourceCompletionTest helpers and reads the result.
 * Choosing an asset also writes one PNG per density under src/main/res, which the test removes
 * again.
 */
package io.midemex.idea.plugin.completion;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.util.List;

import static io.midemex.idea.plugin.completion.ResourceCompletionTest.choose;
import static io.midemex.idea.plugin.completion.ResourceCompletionTest.complete;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** R.drawable. in Java offers the design's assets; choosing one imports its bitmaps. */
class AssetCompletionTest {
    private static final String JAVA = "src/main/java/com/example/MainActivity.java";
    private static final String[] DENSITIES = {"ldpi", "mdpi", "hdpi", "xhdpi", "xxhdpi"};

    @BeforeAll
    static void openDesign() throws Exception {
        Designs.open("android-app", "home-screen");
    }

    @AfterAll
    static void closeDesign() {
        Designs.close();
    }

    @Test
    void drawableReferenceImportsTheChosenAssetsBitmaps() throws Exception {
        File res = new File(Designs.project().getBasePath(), "src/main/res");
        String code = "class MainActivity {\n    int icon = R.drawable.|;\n}\n";
        try {
            // The popup label is the asset name, padding, then the kind of entry.
            assertTrue(complete(JAVA, code).contains("ic_menu    asset"));
            assertTrue(choose(JAVA, code, "ic_menu").contains("int icon = R.drawable.ic_menu;"));
            for (String density : DENSITIES) {
                assertTrue(new File(res, "drawable-" + density + "/ic_menu.png").isFile(), density);
            }
        } finally {
            for (String density : DENSITIES) {
                // The file goes first because File.delete fails on a directory that still holds
                // files; so only density folders left empty are removed.
                new File(res, "drawable-" + density + "/ic_menu.png").delete();
                new File(res, "drawable-" + density).delete();
            }
        }
    }

    @Test
    void onlyAnEmptyDrawableReferenceIsCompleted() throws Exception {
        // A typed prefix, or a resource type other than drawable, yields no suggestions.
        assertEquals(List.of("No suggestions"), complete(JAVA, "class MainActivity {\n    int icon = R.drawable.ic|;\n}\n"));
        assertEquals(List.of("No suggestions"), complete(JAVA, "class MainActivity {\n    int icon = R.string.|;\n}\n"));
    }
}
