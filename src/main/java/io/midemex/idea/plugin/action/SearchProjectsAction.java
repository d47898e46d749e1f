/*
 * Toggle that makes the projects form's search field the main panel's active search field; it is
 * selected exactly when that field is active, and deselecting resets the field and clears the
 * active field.
 */
package io.midemex.idea.plugin.action;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.IdeFocusManager;
import com.intellij.ui.SearchTextField;

import icons.MidemexIcons;

import io.midemex.idea.plugin.toolwindow.MidemexManager;

public class SearchProjectsAction extends ToggleAction {

    /**
     * Cached from the latest isSelected call; setSelected uses it and does nothing while it is
     * null, so the order isSelected before setSelected matters.
     */
    private Project project;

    public SearchProjectsAction() {
        super("Search projects", "Search Projects", MidemexIcons.SEARCH);
    }

    @Override
    public boolean isSelected(AnActionEvent e) {
        this.project = getEventProject(e);
        if (this.project == null) {
            return false;
        }

        SearchTextField currentSearchField = MidemexManager.getInstance(this.project).getMainPanel().getSearchField();
        SearchTextField projectSearchField = MidemexManager.getInstance(this.project).getToolWindowForm().getProjectsForm().getSearchField();
        // Compares by identity, so a different active field, or none, reads as not selected.
        return currentSearchField != null && currentSearchField == projectSearchField;
    }

    @Override
    public void setSelected(AnActionEvent e, boolean selected) {
        if (this.project == null) {
            return;
        }

        if (selected) {
            e.getPresentation().setIcon(MidemexIcons.SEARCH_ACTIVE);
            SearchTextField projectSearchField = MidemexManager.getInstance(this.project).getToolWindowForm().getProjectsForm().getSearchField();
            MidemexManager.getInstance(this.project).getMainPanel().setSearchField(projectSearchField);
            // Focus goes into the field, forced, so typing starts there at once.
            IdeFocusManager.getInstance(this.project).requestFocus(projectSearchField, true);
        } else {
            e.getPresentation().setIcon(MidemexIcons.SEARCH);
            MidemexManager.getInstance(this.project).getToolWindowForm().getProjectsForm().resetSearchField();
            MidemexManager.getInstance(this.project).getMainPanel().setSearchField(null);
        }
    }
}
