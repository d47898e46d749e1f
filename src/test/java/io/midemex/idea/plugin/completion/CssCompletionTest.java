/*
 * Checks CSS completion from a web design's selected layer. Before the class it logs in, switches
 * the projects list to web projects so the web project is listed, and opens its landing page.
 * Afterwards it closes the design and switches back to Android projects, which the other test
 * classes expect. viewProjects performs the steps the list's view action would, on the event
 * thread.
 */
package io.midemex.idea.plugin.completion;

import io.midemex.idea.plugin.TestHost;
import io.midemex.idea.plugin.common.ui.model.ProjectType;
import io.midemex.idea.plugin.service.UIController;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static io.midemex.idea.plugin.completion.ResourceCompletionTest.choose;
import static io.midemex.idea.plugin.completion.ResourceCompletionTest.complete;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A CSS property value from the selected layer of a web design. */
class CssCompletionTest {
    private static final String CSS = "web/style.css";

    @BeforeAll
    static void openWebDesign() throws Exception {
        Designs.login();
        viewProjects(ProjectType.web, "web-site");
        Designs.open("web-site", "landing-page");
    }

    @AfterAll
    static void backToAndroidProjects() {
        Designs.close();
        viewProjects(ProjectType.android, "android-app");
    }

    // As the projects list's view action does: the view type, then the projects' update.
    private static void viewProjects(ProjectType type, String projectId) {
        UIController controller = UIController.getInstance(Designs.project());
        // Starts only once no initialisation or update is in progress; afterwards it polls until
        // the requested project appears in the refreshed list.
        TestHost.waitFor("the projects' update", () -> !controller.isInitializingProjects() && !controller.getUpdatingProjects());
        TestHost.onEdt(() -> {
            // on the projects card, where the menu is, with no project open
            controller.showProjects();
            controller.setViewType(type);
            controller.runUpdateProjectsTask();
        });
        TestHost.waitFor("the " + type + " projects", () -> controller.getProject(projectId) != null);
    }

    @Test
    void propertyValueFromTheSelectedLayer() throws Exception {
        Designs.select("headline");
        // Each label is the value followed by the layer's name; font-size and width each get
        // exactly one value.
        assertEquals(List.of("32px    Headline"), complete(CSS, "h1 {\n    font-size:|\n}\n"));
        assertEquals(List.of("400px    Headline"), complete(CSS, "h1 {\n    width:|\n}\n"));
        // Choosing the item that starts with "rgb(" writes the layer's colour as a full rgb()
        // value after the colon.
        assertTrue(choose(CSS, "h1 {\n    color: |\n}\n", "rgb(").contains("color: rgb(255, 255, 255)\n"));
    }

    @Test
    void nothingWithoutAColonBeforeTheCaret() throws Exception {
        Designs.select("headline");
        assertEquals(List.of("No suggestions"), complete(CSS, "h1 {\n    font-size|\n}\n"));
    }
}
