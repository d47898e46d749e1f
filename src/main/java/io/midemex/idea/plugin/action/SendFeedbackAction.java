/*
 * Menu action that posts a FeedbackEvent for the current IDE project through MidemexManager and
 * leaves the feedback flow to whatever handles that event; with no project it does nothing, and it
 * does not check the connection first.
 */
package io.midemex.idea.plugin.action;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;

import icons.MidemexIcons;

import io.midemex.idea.plugin.common.ui.TextAction;
import io.midemex.idea.plugin.event.action.FeedbackEvent;
import io.midemex.idea.plugin.toolwindow.MidemexManager;

public class SendFeedbackAction extends TextAction {

    public SendFeedbackAction() {
        super("Send Feedback", "Send Feedback", MidemexIcons.EMPTY_ICON);
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
        Project project = e.getProject();
        if (project == null) {
            return;
        }

        MidemexManager.postEvent(project, new FeedbackEvent());
    }

}
