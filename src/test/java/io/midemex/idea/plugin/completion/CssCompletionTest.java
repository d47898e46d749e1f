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

/** Job 8: a CSS property value from the selected layer of a web design. */
class CssCompletionTest {
    private static final String CSS = "web/style.css";

    @BeforeAll
    static void openWebDesign() throws Exception {
        TestHost.login();
        viewProjects(ProjectType.web);
        Designs.open("web-site", "landing-page");
    }

    @AfterAll
    static void backToAndroidProjects() {
        viewProjects(ProjectType.android);
        Designs.close();
    }

    // What the projects list's view action does.
    private static void viewProjects(ProjectType type) {
        UIController controller = UIController.getInstance(Designs.project());
        TestHost.onEdt(() -> {
            controller.setViewType(type);
            controller.runUpdateProjectsTask();
        });
        TestHost.waitFor("the " + type + " projects", () -> !controller.getUpdatingProjects());
    }

    @Test
    void propertyValueFromTheSelectedLayer() throws Exception {
        Designs.select("headline");
        assertEquals(List.of("32px    Headline"), complete(CSS, "h1 {\n    font-size:|\n}\n"));
        assertEquals(List.of("400px    Headline"), complete(CSS, "h1 {\n    width:|\n}\n"));
        assertTrue(choose(CSS, "h1 {\n    color: |\n}\n", "rgb(").contains("color: rgb(255, 255, 255)\n"));
    }

    @Test
    void nothingWithoutAColonBeforeTheCaret() throws Exception {
        Designs.select("headline");
        assertEquals(List.of("No suggestions"), complete(CSS, "h1 {\n    font-size|\n}\n"));
    }
}
