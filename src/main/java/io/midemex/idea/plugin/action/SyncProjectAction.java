/*
 * Toggles syncing for the project currently selected in the UIController. isSelected reports that
 * project's sync flag, giving false when there is no IDE project or no current project. It also
 * disables the toggle while designs are updating. setSelected hands the requested state to
 * changeProjectSync for the current project.
 */
package io.midemex.idea.plugin.action;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.project.Project;

import io.midemex.idea.plugin.common.ui.model.ProjectModel;
import io.midemex.idea.plugin.service.UIController;

/**
 * Action for syncing/stop syncing a project
 */
public class SyncProjectAction extends ToggleAction {

    @Override
    public boolean isSelected(AnActionEvent e) {
        Project currentProject = getEventProject(e);
        if (currentProject == null) {
            return false;
        }

        UIController uiController = UIController.getInstance(currentProject);
        // ToggleAction calls isSelected when it updates its presentation, so the enabled state is
        // set here.
        e.getPresentation().setEnabled(!uiController.getUpdatingDesigns());

        ProjectModel projectModel = uiController.getCurrentProject();
        return projectModel != null && projectModel.isSyncEnabled();
    }

    @Override
    public void setSelected(AnActionEvent e, boolean state) {
        Project currentProject = getEventProject(e);
        if (currentProject == null) {
            return;
        }

        UIController uiController = UIController.getInstance(currentProject);
        // The current project is read at click time rather than kept from isSelected, so the
        // change applies to whatever project is selected now.
        ProjectModel projectModel = uiController.getCurrentProject();
        uiController.changeProjectSync(projectModel, state);
    }
}
