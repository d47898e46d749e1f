/*
 * Icon button that reloads the project currently selected in the tool window by queuing a
 * RefreshProjectTask, unless the offline notification was shown instead; it is enabled only while
 * no design update is running.
 */
package io.midemex.idea.plugin.action;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;

import io.midemex.idea.plugin.common.schedule.RefreshProjectTask;
import io.midemex.idea.plugin.common.ui.IconAction;
import io.midemex.idea.plugin.service.UIController;

public class RefreshProjectAction extends IconAction {

    @Override
    public void actionPerformed(AnActionEvent e) {
        Project currentProject = getEventProject(e);
        if (UIController.getInstance(currentProject).showNoConnectionError()) {
            return;
        }

        new RefreshProjectTask(currentProject, UIController.getInstance(currentProject).getCurrentProject()).queue();
    }

    @Override
    public void update(AnActionEvent e) {
        Project currentProject = getEventProject(e);
        // Without an IDE project the button stays disabled.
        boolean enabled = false;
        if (null != currentProject) {
            enabled = !UIController.getInstance(currentProject).getUpdatingDesigns();
        }
        else {
            enabled = false;
        }

        e.getPresentation().setEnabled(enabled);
    }
}
