/*
 * Menu action that, for an open project with a working connection, posts an AddSharedBundleEvent
 * through MidemexManager so that the event's handler can start adding a project from a URL.
 */
package io.midemex.idea.plugin.action;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;

import io.midemex.idea.plugin.common.ui.TextAction;
import io.midemex.idea.plugin.event.action.AddSharedBundleEvent;
import io.midemex.idea.plugin.service.UIController;
import io.midemex.idea.plugin.toolwindow.MidemexManager;

public class AddSharedBundleAction extends TextAction {

    public AddSharedBundleAction() {
        super("Add project from URL...", "Add project from URL...", null);
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
        Project project = e.getProject();
        // Without a project there is nowhere to post the event, so the action does nothing.
        if (project == null) {
            return;
        }

        if (UIController.getInstance(project).showNoConnectionError()) {
            // Connection error notification has been shown
            return;
        }

        MidemexManager.postEvent(project, new AddSharedBundleEvent());
    }
}
