/*
 * Changes files in the test server's data directory and waits for the tool window to show what the
 * server pushes for each change. data and write resolve paths under the store's directory. project
 * builds a project JSON with an id of live-app. createLiveDesign and deleteLiveDesign add and
 * remove a copy of the Home design. Tests that change an existing file restore it in finally, so
 * later tests see the original three designs.
 */
package io.midemex.idea.plugin.project;

import com.intellij.ui.EditorNotificationPanel;
import io.midemex.idea.plugin.TestHost;
import io.midemex.idea.plugin.common.ui.model.BundleModel;
import io.midemex.idea.plugin.service.ProjectService;
import io.midemex.idea.plugin.service.UIController;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import javax.swing.JLabel;
import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** What the server stand-in pushes when its data folder changes (picked up by its 2 s scan). */
class LiveUpdatesTest {

    /**
     * The Home design's JSON file, relative to the data directory.
     */
    static final String HOME_DESIGN = "designs/home-screen/design.json";

    @AfterEach
    void backToProjects() {
        TestHost.onEdt(() -> UIController.getInstance(TestHost.project()).showProjects());
    }

    static File data(String path) {
        return new File(TestHost.server().getStore().getDir(), path);
    }

    /**
     * Parent folders are created first so a new design folder can be written in one call.
     */
    static void write(String path, String text) throws IOException {
        data(path).getParentFile().mkdirs();
        Files.writeString(data(path).toPath(), text);
    }

    /**
     * Builds a project JSON around name and extra. extra is spliced in before createdAt, so it
     * must be empty or end with a comma.
     */
    static String project(String name, String extra) {
        return "{\"id\": \"live-app\", \"name\": \"" + name + "\", \"type\": \"android\", \"user\": \"u-anna\", \"company\": \"c-acme\","
                + " \"baseline\": \"hdpi\", " + extra + " \"createdAt\": \"2024-04-01T09:00:00.000Z\", \"updatedAt\": \"2024-04-01T09:00:00.000Z\","
                + " \"accesses\": [], \"metadata\": {\"bundles\": []}, \"data\": {\"colors\": [], \"fonts\": [], \"order\": []}}";
    }

    static boolean projectShown(String name) {
        return Ui.card(ProjectsListTest.form(), name) != null;
    }

    @Test
    void projectCreatedUpdatedArchivedActivatedAndDeletedShowInTheList() throws Exception {
        TestHost.login();
        // After login, the projects list is shown so the new project's card can appear there.
        backToProjects();
        write("projects/live-app.json", project("Live App", ""));
        TestHost.waitFor("the created project", () -> projectShown("Live App"));
        // An extra field is added alongside the new name, so the file's content changes beyond the
        // rename.
        write("projects/live-app.json", project("Live App Renamed", "\"updatedAt2\": 1,"));
        TestHost.waitFor("the updated project", () -> projectShown("Live App Renamed"));
        write("projects/live-app.json", project("Live App Renamed", "\"updatedAt2\": 1, \"archived\": true,"));
        // Waiting also for the other project's card means an empty or unloaded list does not count
        // as the archived project being gone.
        TestHost.waitFor("the archived project gone", () -> !projectShown("Live App Renamed") && projectShown("Acme Android App"));
        write("projects/live-app.json", project("Live App Renamed", "\"updatedAt2\": 1, \"archived\": false,"));
        TestHost.waitFor("the activated project", () -> projectShown("Live App Renamed"));
        Files.delete(data("projects/live-app.json").toPath());
        TestHost.waitFor("the deleted project gone", () -> !projectShown("Live App Renamed") && projectShown("Acme Android App"));
    }

    // A copy of the Home design named Live, as the server's new design live-screen; returns its design.json text.
    static String createLiveDesign() throws IOException {
        File from = data("designs/home-screen/bundle");
        data("designs/live-screen/bundle").mkdirs();
        // Only the plain files of the bundle folder are copied; subfolders are left out.
        for (File f : from.listFiles(File::isFile)) {
            Files.copy(f.toPath(), data("designs/live-screen/bundle/" + f.getName()).toPath());
        }
        // The name and the token-like string are replaced, so the copy is shown as Live and does
        // not repeat the Home design's value.
        String design = Files.readString(data(HOME_DESIGN).toPath()).replace("\"Home\"", "\"Live\"").replace("tok-home-screen", "tok-live-screen");
        write("designs/live-screen/design.json", design);
        return design;
    }

    static void deleteLiveDesign() {
        // Files go before their folders because File.delete does not remove a folder that still
        // has entries.
        for (File f : data("designs/live-screen/bundle").listFiles()) {
            f.delete();
        }
        data("designs/live-screen/bundle").delete();
        data("designs/live-screen/design.json").delete();
        data("designs/live-screen").delete();
    }

    @Test
    void designCreatedUpdatedAndDeletedShowInTheOpenProject() throws Exception {
        new ProjectDesignsTest().openProject();
        String design = createLiveDesign();
        TestHost.waitFor("the created design", () -> Ui.card(ProjectDesignsTest.form(), "Live") != null);
        // Both the name and the timestamp at the end of the file change, so the rewrite differs
        // from the first version in more than the name.
        write("designs/live-screen/design.json", design.replace("\"Live\"", "\"Live Again\"").replace("2024-03-06T10:00:00.000Z\"\n}", "2024-03-12T10:00:00.000Z\"\n}"));
        TestHost.waitFor("the updated design", () -> Ui.card(ProjectDesignsTest.form(), "Live Again") != null);
        deleteLiveDesign();
        // The card must be gone and exactly three designs shown, so a half-refreshed list does not
        // pass.
        TestHost.waitFor("the deleted design gone", () -> Ui.card(ProjectDesignsTest.form(), "Live Again") == null
                && ProjectDesignsTest.shown().size() == 3);
    }

    // The server keeps the deleted design's id in the project's order, so the order is as long as the designs again.
    @Test
    void aDesignThatTakesADeletedOnesPlaceShowsInTheManualOrder() throws Exception {
        new ProjectDesignsTest().openProject();
        // Manual sort shows designs in the project's stored order, which is what this test is
        // about.
        ProjectDesignsTest.sortBy("Manual");
        File profile = data("designs/profile-screen/design.json");
        // The Profile design's text is kept so it can be written back in finally.
        String profileDesign = Files.readString(profile.toPath());
        try {
            profile.delete();
            // With Profile deleted, the manual order shows only Login and then Home.
            TestHost.waitFor("the deleted design gone", () -> ProjectDesignsTest.shown().equals(List.of("Login", "Home")));
            createLiveDesign();
            TestHost.waitFor("the new design", () -> Ui.card(ProjectDesignsTest.form(), "Live") != null);
        } finally {
            deleteLiveDesign();
            // Writing the Profile design back returns the project to its three designs for later
            // tests.
            write("designs/profile-screen/design.json", profileDesign);
        }
        TestHost.waitFor("the deleted design back", () -> Ui.card(ProjectDesignsTest.form(), "Live") == null
                && ProjectDesignsTest.shown().size() == 3);
    }

    @Test
    void newerVersionOfTheOpenDesignIsOfferedAndOpened() throws Exception {
        new ProjectDesignsTest().openProject();
        DesignWorkbenchTest.openDesign("Home");
        String original = Files.readString(data(HOME_DESIGN).toPath());
        try {
            // The version goes from 1 to 2, and the token and update time change too, so the file
            // reads as a newer version of the open design.
            write(HOME_DESIGN, original.replace("\"version\": 1", "\"version\": 2").replace("tok-home-screen", "tok-home-screen-2").replace("\"updatedAt\": \"2024-03-06T10:00:00.000Z\"", "\"updatedAt\": \"2024-03-12T10:00:00.000Z\""));
            // Only a shown panel with a height above zero counts, so a panel that exists but is
            // collapsed does not end the wait.
            TestHost.waitFor("the new version prompt", () -> !TestHost.all(TestHost.form(), c -> c instanceof EditorNotificationPanel && c.isShowing() && c.getHeight() > 0).isEmpty());
            Container prompt = (Container) TestHost.all(TestHost.form(), c -> c instanceof EditorNotificationPanel).get(0);
            List<String> texts = TestHost.texts(prompt);
            assertEquals("New version of the design has arrived. Do you want to open it?", texts.get(0));
            // The link whose text contains "Sure!" accepts the offer. The wait then needs version
            // 2 open and the notification panel removed.
            Component sure = TestHost.all(prompt, c -> c instanceof JLabel && ((JLabel) c).getText().contains("Sure!")).get(0);
            Ui.click(sure);
            TestHost.waitFor("version 2 open", () -> DesignWorkbenchTest.current() != null && DesignWorkbenchTest.current().getBundle().getVersion() == 2
                    && TestHost.form().getWorkbench() != null && TestHost.all(TestHost.form(), c -> c instanceof EditorNotificationPanel).isEmpty());
        } finally {
            // The workbench is left before the original file is restored, and the wait checks the
            // service's model of Home, so later tests start with version 1.
            backToProjects();
            write(HOME_DESIGN, original);
            TestHost.waitFor("version 1 again", () -> {
                BundleModel home = ProjectService.getInstance().getProject("android-app").getBundle("home-screen");
                return home != null && home.getBundle().getVersion() == 1;
            });
        }
    }
}
