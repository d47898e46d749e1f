/*
 * Toolbar indicator that appears only while the user is logged in and the messaging service
 * reports being offline; it shows a fixed label with an error icon and does nothing when clicked.
 */
package io.midemex.idea.plugin.action;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.ex.CustomComponentAction;
import com.intellij.ui.components.JBLabel;
import com.intellij.util.ui.JBUI;

import io.midemex.idea.plugin.service.AuthorizationService;
import io.midemex.idea.plugin.service.MessagingService;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class ConnectionStatusAction extends AnAction implements CustomComponentAction {

    /**
     * One label is built in the constructor and returned for every presentation, so all toolbars
     * showing this action share the same component.
     */
    private JLabel myComponent;

    public ConnectionStatusAction() {
        super("offline");

        myComponent = new JBLabel("offline", AllIcons.General.Error, SwingConstants.LEADING);
        myComponent.setToolTipText("Network connection issues");

        Border emptyBorder = JBUI.Borders.empty(0, 5, 0, 5);
        myComponent.setBorder(emptyBorder);
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
        // No-op
    }

    @Override
    public void update(AnActionEvent e) {
        // Evaluated on every update, so the indicator hides at the next update once either the
        // login or the connection state changes.
        e.getPresentation().setVisible(
                AuthorizationService.getInstance().isUserLoggedIn() && MessagingService.getInstance().isOffline());
    }

    @Override
    public JComponent createCustomComponent(Presentation presentation) {
        return myComponent;
    }
}
