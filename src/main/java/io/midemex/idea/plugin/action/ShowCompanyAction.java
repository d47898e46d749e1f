/*
 * Popup group with one no-op entry per company the logged-in user can access, labelled with role
 * and company name; guest access, entries without a company or role, and the logged-out state
 * produce no entries, and the group hides itself when it is empty.
 */
package io.midemex.idea.plugin.action;

import com.google.common.collect.Lists;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.util.text.StringUtil;

import io.midemex.idea.plugin.model.api.AccountAccess;
import io.midemex.idea.plugin.service.AuthorizationService;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ShowCompanyAction extends ActionGroup {

    public ShowCompanyAction() {
        super("My Companies", true);
    }

    @Override
    @NotNull
    public AnAction[] getChildren(@Nullable AnActionEvent e) {
        // Entries are rebuilt on each call, so they track changes in login and access.
        AnAction[] companies = createCompanyActions();
        if (e != null) {
            e.getPresentation().setVisible(companies.length != 0);
        }
        return companies;
    }

    private AnAction[] createCompanyActions() {
        List<AnAction> actions = Lists.newArrayList();

        AuthorizationService authService = AuthorizationService.getInstance();
        AuthorizationService.State state = authService.getState();

        if (!authService.isUserLoggedIn() || state == null) {
            return new AnAction[0];
        }

        for (AccountAccess access : state.getAccesses()) {
            if (access == null || access.getCompany() == null) {
                continue;
            }

            final String text = getCompanyText(access.getRole(), access.getCompany().getName());
            if (text == null) {
                continue;
            }

            AnAction action = new AnAction(text) {
                @Override
                public void actionPerformed(AnActionEvent e) {
                    // No-op
                }
            };

            actions.add(action);
        }

        AnAction[] array = new AnAction[actions.size()];
        return actions.toArray(array);
    }

    /**
     * Lowercases the role, drops company-guest, strips the first 8 characters when the role
     * contains company- and is longer than 8, then capitalizes. Example: COMPANY-ADMIN for company
     * N becomes company-admin, then admin, giving "Admin: N"; a role such as owner has no company-
     * and gives "Owner: N".
     */
    private String getCompanyText(String role, String company) {
        if (role == null) {
            return null;
        }

        role = role.toLowerCase();

        if ("company-guest".equals(role)) {
            return null;
        }

        int idx = role.indexOf("company-");
        String prefix;
        if (idx == -1 || role.length() <= 8) {
            prefix = role;
        } else {
            prefix = role.substring(8);
        }

        return StringUtil.capitalize(prefix) + ": " + company; //$NON-NLS-1$
    }
}
