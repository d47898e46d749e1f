/*
 * Menu entry whose text becomes the logged-in user's name on each update; it hides when no user is
 * logged in or no auth state is stored, and clicking it does nothing.
 */
package io.midemex.idea.plugin.action;

import com.intellij.openapi.actionSystem.AnActionEvent;

import io.midemex.idea.plugin.common.ui.TextAction;
import io.midemex.idea.plugin.service.AuthorizationService;

public class ShowUsernameAction extends TextAction {

    public ShowUsernameAction() {
        super("username", "username", null);
    }

    @Override
    public void actionPerformed(AnActionEvent e) {}

    @Override
    public void update(AnActionEvent e) {
        AuthorizationService authService = AuthorizationService.getInstance();
        AuthorizationService.State state = authService.getState();

        if (!authService.isUserLoggedIn() || state == null) {
            e.getPresentation().setVisible(false);
            return;
        }

        // The constructor's placeholder text shows only until the first update replaces it.
        String userName = state.getUsername();
        e.getPresentation().setVisible(true);
        e.getPresentation().setText(userName);
    }
}
