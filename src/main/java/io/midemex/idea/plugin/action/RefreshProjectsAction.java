/*
 * Icon button that asks UIController to reload the project list, unless the offline notification
 * was shown instead, and is disabled while such a reload is running.
 */
package io.midemex.idea.plugin.action;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;

import io.midemex.idea.plugin.common.ui.IconAction;
import io.midemex.idea.plugin.service.UIController;

public class RefreshProjectsAction extends IconAction {

    @Override
    public void actionPerformed(AnActionEvent e) {
        Project currentProject = getEventProject(e);

        if (UIController.getInstance(currentProject).showNoConnectionError()) {
            return;
        }
        else {
            UIController.getInstance(currentProject).runUpdateProjectsTask();
        }
    }

    @Override
    public void update(AnActionEvent e) {
        Project currentProject = getEventProject(e);
        // With no IDE project the enabled state is left as it was rather than reset.
        if (null != currentProject) {
            boolean isUpdating = UIController.getInstance(currentProject).getUpdatingProjects();
            e.getPresentation().setEnabled(!isUpdating);
        }
    }
}
