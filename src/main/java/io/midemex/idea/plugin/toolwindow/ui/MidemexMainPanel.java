package io.midemex.idea.plugin.toolwindow.ui;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.intellij.ui.SearchTextField;

import icons.MidemexIcons;

import io.midemex.idea.plugin.common.ui.TextAction;
import io.midemex.idea.plugin.common.ui.ToolbarUpdater;
import io.midemex.idea.plugin.common.util.ActionUtil;
import io.midemex.idea.plugin.service.UIController;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Content of the tool window: the toolbar of the current screen, with the search field beside it
 * while a search is open, above the screens of MidemexToolWindowForm.
 */
public class MidemexMainPanel extends JPanel implements ToolbarUpdater {
    private static final String TOOLBAR_PLACE = "Midemex.MainToolbar";

    private final Project project;
    private final JPanel toolbarPanel;
    private final MidemexToolWindowForm form;
    private ActionToolbar mainToolbar;
    private SearchTextField searchField;

    public MidemexMainPanel(Project project) {
        super(new BorderLayout());
        this.project = project;

        toolbarPanel = new JPanel(new BorderLayout());
        add(toolbarPanel, BorderLayout.NORTH);

        form = new MidemexToolWindowForm(project, this);
        add(form.getComponent(), BorderLayout.CENTER);
    }

    /**
     * Shows the action group with the given id as the toolbar. A new screen starts without the
     * search field; the screen hands its field back when a search is still active. The designs of
     * a project lead back to the projects, and the workbench back to the designs of its project.
     */
    @Override
    public void showToolbar(String groupId) {
        if (mainToolbar != null) {
            // The old toolbar is removed first, so only one sits in the WEST slot.
            toolbarPanel.remove(mainToolbar.getComponent());
        }
        // The cast requires that the id names an action group.
        ActionGroup group = (ActionGroup) ActionManager.getInstance().getAction(groupId);
        boolean toProjects = "Midemex.ProjectForm".equals(groupId);
        // Only these two screens get a back arrow, and the id decides where it leads.
        if (toProjects || "Midemex.CanvasPanel".equals(groupId)) {
            group = ActionUtil.createActionGroup(createBackAction(toProjects), group);
        }
        mainToolbar = ActionUtil.createActionToolbar(this, TOOLBAR_PLACE, true, false, group);
        toolbarPanel.add(mainToolbar.getComponent(), BorderLayout.WEST);
        // Clears the previous screen's search field; the new screen adds its own afterwards if a
        // search is active.
        setSearchField(null);
    }

    @Override
    public void setToolbarVisible(boolean visible) {
        toolbarPanel.setVisible(visible);
    }

    @Override
    public SearchTextField getSearchField() {
        return searchField;
    }

    @Override
    public void setSearchField(SearchTextField searchField) {
        // The old field is removed before the new one takes the CENTER slot.
        if (this.searchField != null) {
            toolbarPanel.remove(this.searchField);
        }
        this.searchField = searchField;
        if (searchField != null) {
            toolbarPanel.add(searchField, BorderLayout.CENTER);
        }
        // Children added or removed at run time need revalidate and repaint before the layout
        // shows them.
        toolbarPanel.revalidate();
        toolbarPanel.repaint();
    }

    private AnAction createBackAction(final boolean toProjects) {
        final String text = toProjects ? "Projects" : "Designs";
        return new TextAction(text, "Back to " + text, MidemexIcons.ARROW_LEFT) {
            @Override
            public void actionPerformed(AnActionEvent e) {
                if (toProjects) {
                    UIController.getInstance(project).showProjects();
                } else {
                    UIController.getInstance(project).showCurrentProject();
                }
            }
        };
    }

    public MidemexToolWindowForm getForm() {
        return form;
    }

    public ActionToolbar getMainToolbar() {
        return mainToolbar;
    }
}
