/*
 * Covers the designs card of one project through its Swing UI: the cards, reload, search, sorting,
 * tag filters and drag-and-drop reordering. openProject logs in, opens the project card and resets
 * that project's saved sort, name filter and tag selection. It is also called by the workbench and
 * live-update tests as their starting point. shown() reads the visible design names in screen
 * order, and most checks wait on it. sortBy, clickTag, drag and serverOrder are the shared steps
 * that the tests combine.
 */
package io.midemex.idea.plugin.project;

import com.intellij.ui.SearchTextField;
import io.midemex.idea.plugin.TestHost;
import io.midemex.idea.plugin.common.ui.model.BundleModel;
import io.midemex.idea.plugin.common.ui.model.ProjectModel;
import io.midemex.idea.plugin.service.ApiService;
import io.midemex.idea.plugin.service.AuthorizationService;
import io.midemex.idea.plugin.service.UIController;
import io.midemex.idea.plugin.service.UserPreferences;
import io.midemex.idea.plugin.toolwindow.MidemexManager;
import io.midemex.idea.plugin.toolwindow.ui.MidemexToolWindowForm;
import io.midemex.idea.plugin.workbench.ui.tag.ToggleTagLabel;
import io.midemex.idea.plugin.workbench.ui.tag.UnselectTagsLabel;
import org.intellij.images.ui.ImageComponent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The project card: its designs, refresh, search, sort, tag filter and manual order. */
class ProjectDesignsTest {

    /**
     * The three design names. shown() passes them to Ui.names, and the tests compare its result as
     * a display order.
     */
    static final List<String> NAMES = Arrays.asList("Login", "Home", "Profile");

    @BeforeEach
    void openProject() throws Exception {
        // Also used by other test classes through a new instance, so it must work from any panel
        // and after any earlier test.
        TestHost.login();
        TestHost.onEdt(() -> UIController.getInstance(TestHost.project()).showProjects());
        TestHost.waitFor("the project card", () -> Ui.card(ProjectsListTest.form(), "Acme Android App") != null);
        Ui.click(Ui.card(ProjectsListTest.form(), "Acme Android App"));
        // the sort, name filter and tag selection are kept per project: start from none chosen
        TestHost.onEdt(() -> {
            UIController controller = UIController.getInstance(TestHost.project());
            controller.setBundlesSort(UserPreferences.DEFAULT_SORT);
            controller.saveProjectNameFilter(null);
            controller.selectTagsByName(Collections.emptySet());
        });
        // Three designs must be shown, not just the panel, so later assertions see the complete
        // list.
        TestHost.waitFor("the project's designs", () -> MidemexToolWindowForm.PROJECT_PANEL_NAME.equals(TestHost.form().getCurrentPanelId())
                && shown().size() == 3);
    }

    @AfterEach
    void backToProjects() {
        TestHost.onEdt(() -> UIController.getInstance(TestHost.project()).showProjects());
    }

    static Container form() {
        return (Container) TestHost.form().getProjectForm().getComponent();
    }

    static List<String> shown() {
        return Ui.names(form(), NAMES);
    }

    static ProjectModel model() {
        return UIController.getInstance(TestHost.project()).getCurrentProject();
    }

    @Test
    void designsShowPreviewNameVersionDateAndRefreshFetchesThem() {
        // Under the default Last Updated sort, the designs show as Login, Profile, Home.
        assertEquals(Arrays.asList("Login", "Profile", "Home"), shown());
        List<String> login = TestHost.texts((Container) Ui.card(form(), "Login"));
        // A card lists its version label and its update time.
        assertTrue(login.contains("ver.2") && login.contains("3/10/24 11:00 AM"), login.toString());
        // Waits for all three previews and for design updating to stop before the list is changed
        // locally below.
        TestHost.waitFor("the previews", () -> TestHost.all(form(), c -> c instanceof ImageComponent).size() == 3
                && !UIController.getInstance(TestHost.project()).getUpdatingDesigns());

        // Home is removed from the model's set and the view is refreshed to show two. The toolbar
        // reload then fetches the designs again, so three come back.
        Set<BundleModel> rest = model().getBundles();
        rest.remove(model().getBundle("home-screen"));
        model().setBundles(rest);
        model().refreshBundlesList();
        TestHost.waitFor("two designs", () -> shown().size() == 2);
        Ui.clickToolbar("Reload the designs of this project");
        TestHost.waitFor("the three designs again", () -> shown().size() == 3);
    }

    @Test
    void searchFiltersDesignsByName() {
        // The toolbar button opens the search field here, and the second click at the end closes
        // it, after which all designs show again.
        Ui.clickToolbar("Search Designs");
        SearchTextField field = MidemexManager.getInstance(TestHost.project()).getMainPanel().getSearchField();
        TestHost.onEdt(() -> field.setText("pro"));
        // "pro" matches Profile despite its capital P, so the name filter ignores case.
        TestHost.waitFor("the matching design", () -> shown().equals(Arrays.asList("Profile")));
        TestHost.onEdt(() -> field.setText("Zebra"));
        // The empty-result text is HTML, with the quote and apostrophe escaped as entities.
        TestHost.waitFor("the empty text", () -> TestHost.texts(form()).contains(
                "<html>Seems like you don&#39;t have any design with &quot;Zebra&quot; in its name</html>"));
        Ui.clickToolbar("Search Designs");
        TestHost.waitFor("all designs", () -> shown().size() == 3);
    }

    @Test
    void sortByNameManualAndUpdated() {
        sortBy("Name");
        TestHost.waitFor("name ascending", () -> shown().equals(Arrays.asList("Home", "Login", "Profile")));
        // Choosing Name again flips the direction, from ascending to descending.
        sortBy("Name");
        TestHost.waitFor("name descending", () -> shown().equals(Arrays.asList("Profile", "Login", "Home")));
        sortBy("Manual");
        TestHost.waitFor("the manual order", () -> shown().equals(Arrays.asList("Login", "Home", "Profile")));
        sortBy("Last Updated");
        TestHost.waitFor("updated descending", () -> shown().equals(Arrays.asList("Login", "Profile", "Home")));
    }

    /**
     * The sort and search text are kept per project and come back after logging out and in, so the
     * test puts both back to their defaults at the end.
     */
    @Test
    void theDesignSortAndSearchOfAProjectAreReadBackAfterANewLogin() throws Exception {
        sortBy("Name");
        Ui.clickToolbar("Search Designs");
        TestHost.onEdt(() -> MidemexManager.getInstance(TestHost.project()).getMainPanel().getSearchField().setText("e"));
        // "e" matches Home and Profile but not Login, and the Name sort puts Home first.
        TestHost.waitFor("the matching designs by name", () -> shown().equals(Arrays.asList("Home", "Profile")));
        TestHost.onEdt(() -> AuthorizationService.getInstance().logout());
        TestHost.waitFor("the login card", () -> MidemexToolWindowForm.LOGIN_PANEL_NAME.equals(TestHost.form().getCurrentPanelId()));
        TestHost.login();
        TestHost.waitFor("the project card", () -> Ui.card(ProjectsListTest.form(), "Acme Android App") != null);
        Ui.click(Ui.card(ProjectsListTest.form(), "Acme Android App"));
        TestHost.waitFor("the designs, sorted and searched as before", () -> shown().equals(Arrays.asList("Home", "Profile"))
                && "e".equals(TestHost.form().getProjectForm().getSearchField().getText()));
        // no search and the default sort again for the other tests
        Ui.clickToolbar("Search Designs");
        sortBy("Last Updated");
        TestHost.waitFor("all designs", () -> shown().equals(Arrays.asList("Login", "Profile", "Home")));
    }

    /**
     * The sort button is labelled with the current sort field's description, so its label is read
     * from the model. The wait covers the button not showing that label yet.
     */
    static void sortBy(String field) {
        TestHost.waitFor("the sort button", () -> Ui.button(model().getBundlesSort().getField().getDescription()) != null);
        Ui.clickToolbar(model().getBundlesSort().getField().getDescription());
        Ui.clickMenuItem(field);
    }

    @Test
    void tagsFilterTogetherAndUnselectAllAppearsAtFive() {
        // Selected tags combine: main alone gives Profile and Home, and adding account narrows the
        // list to Profile.
        clickTag("main");
        TestHost.waitFor("designs tagged main", () -> shown().equals(Arrays.asList("Profile", "Home")));
        clickTag("account");
        TestHost.waitFor("designs tagged main and account", () -> shown().equals(Arrays.asList("Profile")));
        // With two tags selected, the unselect-all label is not shown yet; it shows up once five
        // are selected.
        assertTrue(TestHost.all(form(), c -> c instanceof UnselectTagsLabel).isEmpty());
        clickTag("auth");
        clickTag("onboarding");
        clickTag("settings");
        // The empty text names the first three selected tags in alphabetical order and counts the
        // other two as "(and 2 more)".
        TestHost.waitFor("the empty text", () -> TestHost.texts(form()).contains("<html>Seems like you don&#39;t have any design tagged with "
                + "&quot;account&quot; and &quot;auth&quot; and &quot;main&quot; (and 2 more)</html>"));
        Component unselect = TestHost.all(form(), c -> c instanceof UnselectTagsLabel).get(0);
        Ui.click(unselect);
        TestHost.waitFor("all designs", () -> shown().size() == 3);
        assertEquals(0, model().getSelectedTagsCount());
    }

    static void clickTag(String name) {
        // Clicks the first tag label whose texts include the name.
        Ui.click(TestHost.all(form(), c -> c instanceof ToggleTagLabel && TestHost.texts((Container) c).contains(name)).get(0));
    }

    @Test
    void dragAndDropWithManualSortReordersAndTheServerKeepsIt() throws Exception {
        // Dragging reorders only under the Manual sort, so that sort is chosen first.
        sortBy("Manual");
        TestHost.waitFor("the manual order", () -> shown().equals(Arrays.asList("Login", "Home", "Profile")));
        drag("Home", "Login");
        TestHost.waitFor("the new order", () -> shown().equals(Arrays.asList("Home", "Login", "Profile")));
        // The server stores the order as design ids, and the new order must reach it, not just the
        // view.
        TestHost.waitFor("the order on the server", () -> serverOrder().equals(Arrays.asList("home-screen", "login-screen", "profile-screen")));

        // Dragging Home onto Login again restores the first order, on the server too, so other
        // tests keep it.
        drag("Home", "Login");
        TestHost.waitFor("the old order on the server", () -> serverOrder().equals(Arrays.asList("login-screen", "home-screen", "profile-screen")));
        sortBy("Last Updated");
        // The current role must be present and allow sorting.
        assertFalse(model().getRole() == null || !model().getRole().canSort());
    }

    /**
     * Wraps the checked exception from the API call so the method can be used inside a waitFor
     * condition.
     */
    static List<String> serverOrder() {
        try {
            return ApiService.get().getProject("android-app").getObject().getData().getOrder();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A real mouse drag from the middle of one design card to the middle of another. */
    static void drag(String from, String to) throws Exception {
        // The card positions are read on the EDT, in screen coordinates, for the Robot.
        Point a = TestHost.onEdt(() -> centre(Ui.card(form(), from)));
        Point b = TestHost.onEdt(() -> centre(Ui.card(form(), to)));
        Robot robot = new Robot();
        // 20 ms between events, and the move happens in 20 steps so the UI sees a real drag. With
        // integer division, a.x 100 and b.x 300 give x 150 at step 5.
        robot.setAutoDelay(20);
        robot.mouseMove(a.x, a.y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        for (int i = 1; i <= 20; i++) {
            robot.mouseMove(a.x + (b.x - a.x) * i / 20, a.y + (b.y - a.y) * i / 20);
        }
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        // Waits until the event queue has processed the drag before returning.
        robot.waitForIdle();
    }

    static Point centre(Component c) {
        // Screen coordinates, because Robot moves the real pointer; the card must be showing on
        // screen.
        Point p = c.getLocationOnScreen();
        return new Point(p.x + c.getWidth() / 2, p.y + c.getHeight() / 2);
    }
}
