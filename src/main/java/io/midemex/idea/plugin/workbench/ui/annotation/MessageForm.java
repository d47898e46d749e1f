/*
 * Shows one chat message as a Swing panel, with a header row (sender name, date, optional toolbar)
 * above a read-only HTML text pane. The constructor first builds the widgets through $$$setupUI$$$
 * and then styles them. It adds a gear toolbar only when the sender's id matches the id in the
 * AuthorizationService state, and then renders the message through updateContent; setMessage
 * re-renders it for a replacement message. The gear opens an Edit/Delete popup whose actions go
 * through MessagingService. Clicked links in the text open in the browser.
 */
package io.midemex.idea.plugin.workbench.ui.annotation;

import com.intellij.icons.AllIcons;
import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.actionSystem.ActionPopupMenu;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import io.midemex.idea.plugin.Theme;
import io.midemex.idea.plugin.common.ui.DisposableForm;
import io.midemex.idea.plugin.common.ui.LetterWrapHtmlEditorKit;
import io.midemex.idea.plugin.common.ui.UIUtils;
import io.midemex.idea.plugin.common.util.ActionUtil;
import io.midemex.idea.plugin.model.api.Message;
import io.midemex.idea.plugin.model.api.User;
import io.midemex.idea.plugin.service.AuthorizationService;
import io.midemex.idea.plugin.service.MessagingService;
import io.midemex.idea.plugin.util.linkify.Linkify;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class MessageForm extends DisposableForm {
    private JPanel mainPanel;
    private JTextPane message;
    private JLabel senderNameLabel;
    private JPanel toolbarPanel;
    private JLabel dateLabel;

    /**
     * The message being shown. setMessage replaces it, and editMessage changes this same object in
     * place before sending it.
     */
    private Message apiMessage;

    /**
     * readOnly only hides the toolbar panel. The toolbar is still built for the user's own
     * messages, so a later showToolbar(true) reveals it.
     */
    public MessageForm(Message apiMessage, boolean readOnly) {
        this.apiMessage = apiMessage;
        // Must run before anything else here, because it creates every component field the
        // following lines use.
        $$$setupUI$$$();

        // Set before updateContent so the first call to setText is parsed by this kit.
        message.setEditorKit(new LetterWrapHtmlEditorKit());
        message.addHyperlinkListener(new HyperlinkListener() {
            @Override
            public void hyperlinkUpdate(HyperlinkEvent e) {
                // Only clicks (ACTIVATED) open the browser; hover ENTERED and EXITED events are
                // ignored.
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    BrowserUtil.browse(e.getURL());
                }
            }
        });

        // The pane takes the panel's font, and updateContent reads it back to build the inline
        // CSS, so the message text matches the surrounding UI.
        Font font = mainPanel.getFont();
        message.setFont(font);
        message.setEditable(false);
        message.setBorder(null);

        senderNameLabel.setBorder(BorderFactory.createEmptyBorder(UIUtils.sysScale(4), 0, UIUtils.sysScale(4), 0));
        senderNameLabel.setForeground(Theme.getTextSecondaryColor());

        dateLabel.setForeground(Theme.getTextSecondaryColor());
        dateLabel.setBorder(BorderFactory.createEmptyBorder(0, UIUtils.sysScale(8), 0, UIUtils.sysScale(8)));

        // Messages with no sender never get a toolbar, and the null check keeps getId() from being
        // called on a null sender.
        if (apiMessage.getSender() != null
                && AuthorizationService.getInstance().getState().getId().equals(apiMessage.getSender().getId())) {
            createToolbar(); // only for my own messages
        }

        showToolbar(!readOnly);

        updateContent();
    }

    public Message getMessage() {
        return apiMessage;
    }

    public void setMessage(Message apiMessage) {
        this.apiMessage = apiMessage;
        updateContent();
    }

    private void updateContent() {
        String name;
        if (apiMessage.getSender() != null) {
            name = ((apiMessage.getSender().getProfile() == null || StringUtil.isEmpty(apiMessage.getSender().getProfile().getName()))
                    ? apiMessage.getSender().getEmail() : apiMessage.getSender().getProfile().getName());
        } else {
            name = "";
        }
        senderNameLabel.setText(name);

        dateLabel.setText(UIUtils.getShortDateOrTime(apiMessage.getCreatedAt()));

        // The raw text is escaped before any markup is added, so only the <br>, link and <i> tags
        // inserted here become HTML. For example, "a<b\nc" becomes "a&lt;b<br>c".
        String msg = StringUtil.escapeXml(apiMessage.getMessage()).replaceAll("\n", "<br>");
        // Linkify works on text that is already escaped and line-broken, so the tags it adds are
        // not escaped again.
        msg = new Linkify().asHTML(msg);

        // highlight mentions
        if (apiMessage.getMentionees() != null) {
            for (User u: apiMessage.getMentionees()) {
                msg = msg.replace("@" + u.getNickname(), "<i>@" + u.getNickname() + "</i>");
            }
        }

        Font font = message.getFont();
        // The style is rebuilt from the pane's current font and the theme's primary color. For
        // example, a 13pt "Dialog" font gives "font:13pt Dialog", and margin-right keeps text off
        // the right edge.
        message.setText("<html><div style='margin-right:8px;font:" + font.getSize() + "pt " + font.getFamily() + ";color:" + UIUtils.colorToHex(Theme.getTextPrimaryColor()) + ";'>" + msg + "</div></html>");
    }

    private void createToolbar() {
        AnAction menuAction = new AnAction("Message Actions", "Message Actions", AllIcons.General.GearPlain) {
            @Override
            public void actionPerformed(AnActionEvent e) {
                // The popup is anchored to the toolbar button that fired the event. After the
                // second show call it sits one button-width to the left and one pixel below the
                // button.
                ActionPopupMenu mergeActionPopup = createActionsMenu();
                Component mergeButton = e.getInputEvent().getComponent();
                mergeActionPopup.getComponent().show(mergeButton, 0, mergeButton.getHeight());
                mergeActionPopup.getComponent().show(mergeButton, -mergeButton.getWidth(), 1 + mergeButton.getHeight());
            }

            @Override
            public void update(AnActionEvent e) {
                // Disables the gear while MessagingService reports offline, so Edit and Delete
                // cannot be reached then.
                e.getPresentation().setEnabled(!MessagingService.getInstance().isOffline());
            }
        };

        // The toolbar is created for toolbarPanel and placed at its east edge, at the right end of
        // the header row.
        ActionToolbar toolbar = ActionUtil.createActionToolbar(toolbarPanel, "Midemex.MessageToolbar", true, true, menuAction);
        toolbar.setMinimumButtonSize(ActionToolbar.NAVBAR_MINIMUM_BUTTON_SIZE);
        toolbarPanel.add(toolbar.getComponent(), BorderLayout.EAST);
    }

    private ActionPopupMenu createActionsMenu() {
        AnAction editAction = new AnAction("Edit") {
            @Override
            public void actionPerformed(AnActionEvent e) {
                editMessage();
            }
        };
        AnAction deleteAction = new AnAction("Delete") {
            @Override
            public void actionPerformed(AnActionEvent e) {
                deleteMessage();
            }
        };

        // The popup lists Edit first and then Delete.
        return ActionUtil.createActionPopup("messageActionsGroup", editAction, deleteAction);
    }

    /**
     * Returns without sending if the dialog is cancelled, returns null, or the text is only
     * whitespace. Otherwise the trimmed text (for example "  hi \n" becomes "hi") is stored and
     * sent. This method does not call updateContent itself.
     */
    private void editMessage() {
        EditMessageDialog dialog = new EditMessageDialog(ActionUtil.getProject(mainPanel), apiMessage);
        if (!dialog.showAndGet()) {
            return;
        }
        String msg = dialog.getText();
        if (msg == null) {
            return;
        }
        msg = msg.trim();
        if (msg.isEmpty()) {
            return;
        }
        apiMessage.setMessage(msg);
        MessagingService.getInstance().sendUpdatedMessage(apiMessage);
    }

    private void deleteMessage() {
        // Sends the delete request right away, with no confirmation step.
        MessagingService.getInstance().sendDeleteMessage(apiMessage);
    }

    public void showToolbar(boolean showToolbar) {
        toolbarPanel.setVisible(showToolbar);
    }

    @Override
    public JComponent getComponent() {
        return mainPanel;
    }

    /**
     * mainPanel is a one-column grid: row 0 holds the header panel and row 1 the message pane. The
     * header has three columns: the name, which grows to take spare width, then the date, then the
     * toolbar at the east end. The placeholder label texts are overwritten by updateContent.
     */
    private void $$$setupUI$$$() {
        mainPanel = new JPanel();
        mainPanel.setLayout(new GridLayoutManager(2, 1, new Insets(6, 8, 10, 0), 0, 0, false, false));
        message = new JTextPane();
        message.setContentType("text/html");
        message.setEditable(false);
        message.setMargin(new Insets(0, 0, 0, 0));
        message.setOpaque(true);
        mainPanel.add(message, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_NORTH, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, new Dimension(10, -1), null, 0, false));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        mainPanel.add(panel1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        senderNameLabel = new JLabel();
        senderNameLabel.setText("Jane Doe");
        panel1.add(senderNameLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, new Dimension(10, 10), new Dimension(10, -1), null, 0, false));
        toolbarPanel = new JPanel();
        toolbarPanel.setLayout(new BorderLayout(0, 0));
        panel1.add(toolbarPanel, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        dateLabel = new JLabel();
        dateLabel.setText("Label");
        panel1.add(dateLabel, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    }

    /**
     * Returns the same panel as getComponent.
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }
}
