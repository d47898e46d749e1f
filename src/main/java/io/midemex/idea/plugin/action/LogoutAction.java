/*
 * Logs the user out on a background task, so event logging and the logout both run off the UI
 * thread.
 */
package io.midemex.idea.plugin.action;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;

import io.midemex.idea.plugin.common.ui.TextAction;
import io.midemex.idea.plugin.model.api.Event;
import io.midemex.idea.plugin.service.ApiService;
import io.midemex.idea.plugin.service.AuthorizationService;

public class LogoutAction extends TextAction {

    public LogoutAction() {
        super("Logout", "Logout", null);
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
        // The false argument makes the task non-cancellable, so the user cannot stop it between
        // the two steps.
        new Task.Backgroundable(getEventProject(e), "Logging out...", false) {
            @Override
            public void run(ProgressIndicator indicator) {
                // Indeterminate because the task reports no step-by-step progress.
                indicator.setIndeterminate(true);

                // Log event before logging out from the backend
                ApiService.get().logEventQuietly(new Event(Event.Name.LOGGED_OUT));

                AuthorizationService.getInstance().logout();
            }
        }.queue();
    }

}
