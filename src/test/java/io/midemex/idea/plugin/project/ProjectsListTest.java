/*
 * Drives the projects card of the tool window through its Swing components as a user would. Each
 * test starts logged in, with the two Android projects listed, and then clicks toolbar buttons and
 * popup items, types into the search field or ticks a card's checkbox. It then waits for the grid
 * to show the expected names. Names are read back through the Ui helper, keeping only card texts
 * found in NAMES. The offline test reconnects messaging in a finally block, so later tests run
 * online.
 */
package io.midemex.idea.plugin.project;

import com.intellij.ui.SearchTextField;
import io.midemex.idea.plugin.TestHost;
import io.midemex.idea.plugin.common.ui.model.ProjectModel;
import io.midemex.idea.plugin.service.BundleService;
import io.midemex.idea.plugin.service.MessagingService;
import io.midemex.idea.plugin.service.ProjectService;
import io.midemex.idea.plugin.service.UIController;
import io.midemex.idea.plugin.toolwindow.MidemexManager;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;
import javax.swing.JLabel;
import javax.swing.JTextField;
import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The projects card: the list with its cards, refresh, search, sort, Android/Web and auto sync. */
class ProjectsListTest {

    /**
     * Every project title the fixtures can show: two Android ones and one Web one. Any other card
     * text is ignored when reading names.
     */
    static final List<String> NAMES = Arrays.asList("Acme Android App", "Globex Wallet", "Acme Web Site");

    @BeforeEach
    void projectsCard() throws Exception {
        TestHost.login();
        TestHost.onEdt(() -> UIController.getInstance(TestHost.project()).showProjects());
        TestHost.waitFor("both Android project cards", () -> shown().size() == 2);
    }

    static Container form() {
        return (Container) TestHost.form().getProjectsForm().getComponent();
    }

    static List<String> shown() {
        return Ui.names(form(), NAMES);
    }

    /**
     * Only visible labels are collected, so the markers a card hides stay out of the list.
     */
    static List<String> visibleTexts(Component card) {
        return TestHost.all((Container) card, c -> c instanceof JLabel && c.isVisible()).stream()
                .map(c -> ((JLabel) c).getText()).collect(Collectors.toList());
    }

    @Test
    void listShowsCardsAndRefreshFetchesItAgain() {
        assertEquals(Arrays.asList("Acme Android App", "Globex Wallet"), shown());
        List<String> own = visibleTexts(Ui.card(form(), "Acme Android App"));
        assertTrue(own.containsAll(Arrays.asList("3 designs", "Android@mdpi")), own.toString());
        // One's own project hides the owner, the shared marker and the sharing user, which the
        // shared card below does show.
        assertFalse(own.contains("Shared with me") || own.contains("Acme") || own.contains("demo"), own.toString());
        List<String> shared = visibleTexts(Ui.card(form(), "Globex Wallet"));
        assertTrue(shared.containsAll(Arrays.asList("0 designs", "Globex", "Shared with me", "demo", "Android@xhdpi")), shared.toString());

        // The project is dropped from the local service and the form is refilled from the
        // controller. Reloading is then expected to show both Android cards again.
        ProjectService.getInstance().removeProject("globex-wallet");
        TestHost.onEdt(() -> TestHost.form().getProjectsForm().setProjects(UIController.getInstance(TestHost.project()).getProjects()));
        Ui.clickToolbar("Reload the list of projects");
        TestHost.waitFor("the refreshed list", () -> shown().size() == 2);
    }

    @Test
    void searchFiltersByNameAndTellsWhenNoneMatches() {
        // the window has the focus, as when the user works in it (a closed dialog may keep it here)
        Window window = SwingUtilities.getWindowAncestor(form());
        TestHost.onEdt(() -> {
            window.toFront();
            window.requestFocus();
        });
        TestHost.waitFor("the focused window", window::isFocused);
        Ui.clickToolbar("Search Projects");
        SearchTextField field = MidemexManager.getInstance(TestHost.project()).getMainPanel().getSearchField();
        // the text field takes the focus, so typing goes into it
        TestHost.waitFor("the focus in the search field", () -> KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() instanceof JTextField
                && SwingUtilities.isDescendingFrom(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner(), field));
        // Upper-case WALL still leaves exactly the one card whose name contains Wall, so the
        // filter ignores case.
        TestHost.onEdt(() -> field.setText("WALL"));
        TestHost.waitFor("the matching card", () -> shown().equals(Arrays.asList("Globex Wallet")));

        TestHost.onEdt(() -> field.setText("Zebra"));
        TestHost.waitFor("the empty text", () -> TestHost.texts(form()).contains(
                "<html>Seems like you don't have any project with \"Zebra\" in its name</html>"));

        // A second click closes the search, brings back both cards and clears the controller's
        // name filter to null.
        Ui.clickToolbar("Search Projects");
        TestHost.waitFor("all cards again", () -> shown().size() == 2);
        assertEquals(null, UIController.getInstance(TestHost.project()).getProjectsNameFilter());
    }

    @Test
    void sortByNameAndUpdatedBothWays() {
        // The sort button is labelled with the current sort. Choosing a new field sorts ascending,
        // and choosing the same field again reverses it. Name then Name gives ascending then
        // descending, and Last Updated twice after that does the same by date.
        Ui.clickToolbar("Last Updated");
        Ui.clickMenuItem("Name");
        TestHost.waitFor("name ascending", () -> shown().equals(Arrays.asList("Acme Android App", "Globex Wallet")));
        TestHost.waitFor("the button naming the sort", () -> Ui.button("Name") != null);
        Ui.clickToolbar("Name");
        Ui.clickMenuItem("Name");
        TestHost.waitFor("name descending", () -> shown().equals(Arrays.asList("Globex Wallet", "Acme Android App")));
        Ui.clickToolbar("Name");
        Ui.clickMenuItem("Last Updated");
        TestHost.waitFor("updated ascending", () -> shown().equals(Arrays.asList("Globex Wallet", "Acme Android App")));
        Ui.clickToolbar("Last Updated");
        Ui.clickMenuItem("Last Updated");
        TestHost.waitFor("updated descending", () -> shown().equals(Arrays.asList("Acme Android App", "Globex Wallet")));
    }

    @Test
    void typeMenuSwitchesToWebProjectsAndBack() {
        // The sort button's menu also holds the platform items. Web swaps the grid to the single
        // Web project, whose card shows its Web scale.
        Ui.clickToolbar("Last Updated");
        Ui.clickMenuItem("Web");
        TestHost.waitFor("the web project", () -> shown().equals(Arrays.asList("Acme Web Site")));
        assertTrue(visibleTexts(Ui.card(form(), "Acme Web Site")).contains("Web@1x"));

        Ui.clickToolbar("Last Updated");
        Ui.clickMenuItem("Android");
        TestHost.waitFor("the Android projects", () -> shown().size() == 2);
    }

    @Test
    void autoSyncDownloadsTheDesignsAndCanBeTurnedOff() {
        ProjectModel model = ProjectService.getInstance().getProject("android-app");
        JCheckBox box = (JCheckBox) TestHost.all((Container) Ui.card(form(), "Acme Android App"), c -> c instanceof JCheckBox).get(0);
        // Ticking the card's first checkbox must end with all three of the project's designs
        // holding downloaded data and the project in the synced set.
        TestHost.onEdt(() -> box.doClick());
        TestHost.waitFor("the designs downloaded", () -> model.getBundles() != null && model.getBundles().size() == 3
                && model.getBundles().stream().allMatch(b -> BundleService.getInstance().hasData(b)));
        assertTrue(ProjectService.getInstance().getSyncedProjects().contains(model));

        // Unticking is checked right after the click, with no wait.
        TestHost.onEdt(() -> box.doClick());
        assertFalse(model.isSyncEnabled());
        assertFalse(ProjectService.getInstance().getSyncedProjects().contains(model));
    }

    @Test
    void refreshWhileOfflineTellsOfTheConnection() {
        MessagingService.getInstance().disconnect();
        try {
            TestHost.waitFor("offline", () -> MessagingService.getInstance().isOffline());
            AbstractButton refresh = TestHost.onEdt(() -> Ui.button("Reload the list of projects"));
            // The click is queued rather than awaited, because it raises the connection message
            // that this thread must close.
            SwingUtilities.invokeLater(refresh::doClick);
            TestHost.closeDialog("Cannot connect to Midemex, please check your network connection.");
        } finally {
            MessagingService.getInstance().connect();
            TestHost.waitFor("online again", () -> !MessagingService.getInstance().isOffline());
        }
    }
}
