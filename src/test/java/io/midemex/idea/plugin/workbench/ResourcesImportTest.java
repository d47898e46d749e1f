/*
 * Drives the workbench's Import data menu and its vector drawable button on the home-screen
 * design, then checks the files they write under the test project's src/main/res. Each test seeds
 * or deletes the file it expects and answers the confirmation and success dialogs in order through
 * Designs.answer. It then reads the written XML or font and deletes it, so no test depends on
 * another's files. The login and open design are released once, after all tests, by Designs.close.
 */
package io.midemex.idea.plugin.workbench;

import io.midemex.idea.plugin.TestHost;
import io.midemex.idea.plugin.common.ui.model.BundleModel;
import io.midemex.idea.plugin.service.UIController;
import com.intellij.openapi.vfs.LocalFileSystem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import javax.swing.JTabbedPane;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Jobs: import the design's colours, add a Material Design theme, import fonts; and a vector drawable from layers. */
class ResourcesImportTest {

    /**
     * Resolved from the test project's base path when each test instance is created.
     */
    private final File res = new File(TestHost.project().getBasePath(), "src/main/res");

    @AfterAll
    static void backToProjects() {
        Designs.close();
    }

    @Test
    void designColorsAreAddedToColorsXmlKeepingTheColorsThereAlready() throws Exception {
        Designs.open("android-app", "home-screen");
        File colors = new File(res, "values/colors.xml");
        colors.getParentFile().mkdirs();
        // Seeds colors.xml with #3366ff, a value the design also uses. The import must keep this
        // entry and must not add a second one with the same value.
        Files.writeString(colors.toPath(), "<resources>\n  <color name=\"brand\">#3366ff</color>\n</resources>\n");
        // The file was written outside the IDE, so the virtual file system is refreshed
        // synchronously for the plugin to see it.
        LocalFileSystem.getInstance().refresh(false);

        Designs.click(Designs.button(Designs.workbench(), "Import data"));
        Designs.clickMenuItem("Import Colors");
        // the dialog fits its info text, which is set after the dialog is built
        Container content = Designs.dialog("Import Design Colors").getContentPane();
        // Comparing the content pane's laid-out height with its preferred height, on the Swing
        // thread, shows whether the info text is cut off.
        assertTrue(TestHost.onEdt(() -> content.getHeight() >= content.getPreferredSize().height), "the dialog is clipped");
        // The first dialog asks for confirmation and the second reports success. They are answered
        // in order because each click is queued on the Swing thread.
        Designs.answer("the design's colors will be imported into", "Create");
        Designs.answer("Colors are successfully imported.", "OK");

        String xml = Files.readString(colors.toPath());
        assertTrue(xml.contains("<color name=\"brand\">#3366ff</color>"), xml);
        // Splitting on the value and counting the pieces gives its number of occurrences, and
        // exactly one means no duplicate was added.
        assertEquals(1, xml.split("#3366ff").length - 1, xml);
        assertTrue(xml.contains("<color name=\"white\">#ffffff</color>"), xml);
        assertTrue(xml.contains(">#222222</color>") && xml.contains(">#f5f7fa</color>"), xml);
        colors.delete();
    }

    @Test
    void themeIsWrittenOnceWithTheProjectColors() throws Exception {
        Designs.open("android-app", "home-screen");
        File styles = new File(res, "values/styles.xml");
        // Removing styles.xml first means the count below covers only what this test wrote.
        styles.delete();

        // The theme is added twice in a row, and the second run must not add another style.
        for (int i = 0; i < 2; i++) {
            Designs.click(Designs.button(Designs.workbench(), "Import data"));
            Designs.clickMenuItem("Add Theme");
            Designs.answer("Material Design", "Create");
            Designs.answer("Style resource is successfully created.", "OK");
        }

        String xml = Files.readString(styles.toPath());
        assertEquals(1, xml.split("<style ").length - 1, xml);
        assertTrue(xml.contains("<style name=\"Acme.Android.App.Theme\" parent=\"@android:style/Theme.Material.Light\">"), xml);
        assertTrue(xml.contains("<item name=\"android:colorAccent\">@color/"), xml);
        // Adding the theme also writes the project colours to colors.xml, which the theme refers
        // to with @color/.
        String colors = Files.readString(new File(res, "values/colors.xml").toPath());
        assertTrue(colors.contains(">#ff6633</color>"), colors);
        styles.delete();
        new File(res, "values/colors.xml").delete();
    }

    @Test
    void designFontsAreCopiedIntoResFont() throws Exception {
        Designs.open("android-app", "home-screen");
        File font = new File(res, "font/AcmeSans-Bold.ttf");
        // The font is deleted first, so isFile below shows that the import copied it.
        font.delete();

        Designs.click(Designs.button(Designs.workbench(), "Import data"));
        Designs.clickMenuItem("Import Fonts");
        // The confirmation's texts are kept to check that they name the absolute res/font path.
        String texts = Designs.answer("res/font directory", "Import");
        Designs.answer("Fonts are successfully imported.", "OK");

        assertTrue(texts.contains(new File(res, "font").getPath()), texts);
        assertTrue(font.isFile());
        font.delete();
    }

    @Test
    void projectFontsAreCopiedIntoResFont() throws Exception {
        Designs.open("android-app", "home-screen");
        File font = new File(res, "font/AcmeSans-Bold.ttf");
        font.delete();
        // The same import is reached from the project card's Fonts tab instead of the workbench.
        TestHost.onEdt(() -> UIController.getInstance(TestHost.project()).showCurrentProject());
        // The project form exists only once the card has been built, so the wait covers both a
        // null form and a hidden one.
        TestHost.waitFor("the project card", () -> TestHost.form().getProjectForm() != null && TestHost.form().getProjectForm().getComponent().isShowing());
        TestHost.onEdt(() -> {
            JTabbedPane tabs = (JTabbedPane) TestHost.all(TestHost.form().getProjectForm().getComponent(), c -> c instanceof JTabbedPane).get(0);
            // The tab is picked by its title, not by its position.
            tabs.setSelectedIndex(tabs.indexOfTab("Fonts"));
        });

        Designs.click(Designs.button(TestHost.form().getProjectForm().getComponent(), "Import Fonts"));
        Designs.answer("res/font directory", "Import");
        Designs.answer("Fonts are successfully imported.", "OK");

        assertTrue(font.isFile());
        font.delete();
    }

    @Test
    void vectorDrawableOfTheSelectedShapesIsWrittenToTheChosenFile() throws Exception {
        BundleModel bundleModel = Designs.open("android-app", "home-screen");
        // Two shapes are selected. The file is named after the first one, so app-bar becomes
        // app_bar.xml, and it holds one group per shape, hence the count of 2 below.
        Designs.select(Designs.layer(bundleModel, "app-bar"), Designs.layer(bundleModel, "card"));

        Designs.click(Designs.button(Designs.workbench(), "  Generate Vector Drawable "));
        String texts = Designs.answer("Choose the path Vector Drawable is saved to:", "OK");

        File file = new File(res, "drawable/app_bar.xml");
        assertTrue(texts.contains(file.getPath()), texts);
        // The file is polled for because its writing may finish after the OK click.
        TestHost.waitFor("the vector drawable", file::isFile);
        String xml = Files.readString(file.toPath());
        assertTrue(xml.contains("<vector") && xml.contains("android:viewportWidth"), xml);
        assertEquals(2, xml.split("<group").length - 1, xml);
        file.delete();
        // Clears the selection for later tests on the same design.
        Designs.select();
    }
}
