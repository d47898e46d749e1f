/*
 * Toggle that makes the project form's design search field the main panel's active search field;
 * it reads as selected exactly when that field is the active one, and turning it off resets the
 * field and clears the active field.
 */
package io.midemex.idea.plugin.action;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.IdeFocusManager;
import com.intellij.ui.SearchTextField;

import icons.MidemexIcons;

import io.midemex.idea.plugin.toolwindow.MidemexManager;

public class SearchBundlesAction extends ToggleAction {

    /**
     * Set on every isSelected call and read by setSelected, so setSelected depends on isSelected
     * having run first for the same project.
     */
    private Project project;

    public SearchBundlesAction() {
        super("Search Designs", "Search Designs", MidemexIcons.SEARCH);
    }

    @Override
    public boolean isSelected(AnActionEvent e) {
        this.project = getEventProject(e);
        if (this.project == null) {
            return false;
        }

        SearchTextField currentSearchField = MidemexManager.getInstance(this.project).getMainPanel().getSearchField();
        SearchTextField designSearchField = MidemexManager.getInstance(this.project).getToolWindowForm().getProjectForm().getSearchField();
        // Compares by identity: another view's search field being active counts as not selected,
        // as does having none.
        return currentSearchField != null && currentSearchField == designSearchField;
    }

    @Override
    public void setSelected(AnActionEvent e, boolean selected) {
        if (this.project == null) {
            return;
        }

        if (selected) {
            e.getPresentation().setIcon(MidemexIcons.SEARCH_ACTIVE);
            SearchTextField designSearchField = MidemexManager.getInstance(this.project).getToolWindowForm().getProjectForm().getSearchField();
            MidemexManager.getInstance(this.project).getMainPanel().setSearchField(designSearchField);
            // Focus moves into the field so the user can type at once.
            IdeFocusManager.getInstance(this.project).requestFocus(designSearchField, true);
        } else {
            e.getPresentation().setIcon(MidemexIcons.SEARCH);
            MidemexManager.getInstance(this.project).getToolWindowForm().getProjectForm().resetSearchField();
            MidemexManager.getInstance(this.project).getMainPanel().setSearchField(null);
        }
    }
}
