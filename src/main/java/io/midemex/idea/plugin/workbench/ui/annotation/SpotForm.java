package io.midemex.idea.plugin.workbench.ui.annotation;

import com.google.common.eventbus.Subscribe;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.AncestorListenerAdapter;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.components.JBLabel;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.ui.UIUtil;

import icons.MidemexIcons;

import io.midemex.idea.plugin.Midemex;
import io.midemex.idea.plugin.Theme;
import io.midemex.idea.plugin.common.thread.ConditionalLaterInvocator;
import io.midemex.idea.plugin.common.ui.DisposableForm;
import io.midemex.idea.plugin.common.ui.UIUtils;
import io.midemex.idea.plugin.common.util.ActionUtil;
import io.midemex.idea.plugin.event.application.BundleSpotDeleted;
import io.midemex.idea.plugin.event.application.MessageDeleted;
import io.midemex.idea.plugin.event.application.MessageReceived;
import io.midemex.idea.plugin.event.application.MessageUpdated;
import io.midemex.idea.plugin.event.application.MessagesReceived;
import io.midemex.idea.plugin.event.application.SocketConnectError;
import io.midemex.idea.plugin.event.application.SocketConnected;
import io.midemex.idea.plugin.event.application.SocketDisconnected;
import io.midemex.idea.plugin.event.application.SocketError;
import io.midemex.idea.plugin.model.api.BundleSpot;
import io.midemex.idea.plugin.model.api.Message;
import io.midemex.idea.plugin.service.MessagingService;
import io.midemex.idea.plugin.service.UIController;
import io.midemex.idea.plugin.toolwindow.MidemexManager;
import io.midemex.idea.plugin.workbench.ui.component.SpotColorsPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.AncestorEvent;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;

import org.jdesktop.swingx.prompt.PromptSupport;

public class SpotForm extends DisposableForm {
    private JPanel mainPanel;
    private JPanel inputPanel;
    private JTextArea inputField;
    private JPanel colorsPanel;
    private JPanel deletePanel;
    private JPanel toolbarPanel;
    private JScrollPane messageScrollPane;
    private JPanel messagesPanel;
    private JLabel inputHintLabel;
    private JScrollPane inputScrollPane;

    private BundleSpot spot;
    private boolean displayed;
    private volatile List<MessageForm> messageList;
    private Project project;
    private boolean scrollToBottomNow;
    private boolean readOnly;

    public SpotForm(BundleSpot spot, Project project) {

        messageList = new LinkedList<>();
        scrollToBottomNow = false;

        this.spot = spot;
        this.project = project;

        toolbarPanel.setBorder(BorderFactory.createMatteBorder(0,0,1,0, Theme.getSeparatorColor()));

        messagesPanel.setBorder(null);

        UIUtils.setDefaultScrollIncrement(messageScrollPane);
        messageScrollPane.setBorder(null);
        messageScrollPane.getViewport().setForeground(Theme.COLOR_TRANSPARENT);
        messageScrollPane.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {
            @Override
            public void adjustmentValueChanged(AdjustmentEvent e) {
                if (e.getValueIsAdjusting()) {
                    return;
                }
                if (e.getAdjustmentType() == AdjustmentEvent.TRACK && scrollToBottomNow) {
                    scrollToBottomNow = false;
                    messageScrollPane.getViewport().setViewPosition(new Point(0, Integer.MAX_VALUE));
                }
            }
        });

        UIUtils.makeTransparent(mainPanel);

        inputPanel.setBorder(BorderFactory.createMatteBorder(1,0,0,0, Theme.getSeparatorColor()));
        inputPanel.setBackground(UIUtil.getTextFieldBackground());
        inputPanel.setOpaque(true);

        PromptSupport.setPrompt("Type here...", inputField);
        inputField.setFont(mainPanel.getFont());
        inputField.setBackground(UIUtil.getTextFieldBackground());
        inputField.setOpaque(true);
        inputField.getDocument().addDocumentListener(new DocumentAdapter() {
            @Override
            protected void textChanged(DocumentEvent e) {
                MessagingService.getInstance().ping();
            }
        });
        inputField.addCaretListener(new CaretListener() {
            @Override
            public void caretUpdate(CaretEvent e) {
                MessagingService.getInstance().ping();
            }
        });
        inputField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                MessagingService.getInstance().ping();
            }
        });

        inputHintLabel.setFont(UIUtils.FONT_MINI);
        inputHintLabel.setForeground(Theme.getTextSecondaryColor());

        UIUtils.setDefaultScrollIncrement(inputScrollPane);
        inputScrollPane.setBorder(null);

        new MentionsManager(project, inputField) {
            @Override
            public void finish() {
                sendMessage();
            }
        };

        mainPanel.addAncestorListener(new AncestorListenerAdapter() {
            @Override
            public void ancestorAdded(AncestorEvent event) {
                inputField.requestFocusInWindow();
            }
        });

        AnAction deleteSpot = new AnAction(MidemexIcons.DELETE) {
            @Override
            public void actionPerformed(AnActionEvent e) {
                deleteSpot();
            }

            @Override
            public void update(AnActionEvent e) {
                e.getPresentation().setEnabled(!MessagingService.getInstance().isOffline());
            }
        };

        ActionToolbar toolbar = ActionUtil.createActionToolbar(
                deletePanel,
                "Midemex.SpotToolbar",
                true,
                true,
                deleteSpot
        );
        toolbar.getComponent().setOpaque(false);

        deletePanel.add(toolbar.getComponent(), BorderLayout.CENTER);

        updateToolbarPanel(false);

        updateMessagePane();

        Midemex.registerEventListener(this);
    }

    public void updateToolbarPanel(boolean updateSpot) {
        ((SpotColorsPanel) colorsPanel).setActiveColor(spot.getColor(), updateSpot);
        inputField.setEnabled(true);
    }

    @Override
    public JComponent getComponent() {
        return mainPanel;
    }

    public boolean isDisplayed() {
        return displayed;
    }

    public void setDisplayed(boolean displayed) {
        this.displayed = displayed;
    }

    @Subscribe
    public void socketError(SocketError event) {
        if (!displayed) {
            return;
        }
        new ConditionalLaterInvocator() {
            @Override
            public void execute() {
                if (inputField.isFocusOwner()) {
                    Messages.showMessageDialog(
                            "Cannot send messages to server as connection is lost.",
                            "Cannot send message",
                            null
                    );
                }
            }
        }.start();
    }

    @Subscribe
    public void socketConnected(SocketConnected event) {
        setInputEnabled(true);
    }

    @Subscribe
    public void socketConnectionError(SocketConnectError event) {
        setInputEnabled(false);
    }

    @Subscribe
    public void socketDisconnected(SocketDisconnected event) {
        setInputEnabled(false);
    }

    private void setInputEnabled(final boolean enabled) {
        new ConditionalLaterInvocator() {
            @Override
            public void execute() {
                inputField.setEnabled(enabled);
            }
        }.start();
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        new ConditionalLaterInvocator() {
            @Override
            public void execute() {
                toolbarPanel.setVisible(!SpotForm.this.readOnly);
                inputPanel.setVisible(!SpotForm.this.readOnly);
                for (MessageForm messageForm : messageList) {
                    messageForm.showToolbar(!SpotForm.this.readOnly);
                }
            }
        }.start();
    }

    @Subscribe
    public void messageListReceived(MessagesReceived event) {
        if (event.getMessages() == null || event.getMessages().isEmpty()) {
            return;
        }
        if (!isMySpotMessage(event.getMessages().get(0))) {
            return;
        }
        updateMessages(event.getMessages());
    }

    @Subscribe
    public void messageReceived(MessageReceived event) {
        Message message = event.getMessage();
        if (!isMySpotMessage(message)) {
            return;
        }
        updateMessages(Collections.singletonList(message));
    }

    @Subscribe
    public void messageUpdated(MessageUpdated event) {
        final Message message = event.getMessage();
        if (messageList.isEmpty()) {
            return;
        }
        if (!isMySpotMessage(message)) {
            return;
        }
        new ConditionalLaterInvocator() {
            @Override
            public void execute() {
                MessageForm messageForm = findMessageForm(message.getId());
                if (messageForm != null) {
                    messageForm.setMessage(message);
                }
            }
        }.start();
    }

    @Subscribe
    public void messageDeleted(MessageDeleted event) {
        final Message message = event.getMessage();
        if (messageList.isEmpty()) {
            return;
        }
        if (!isMySpotMessage(message)) {
            return;
        }
        new ConditionalLaterInvocator() {
            @Override
            public void execute() {
                removeMessage(message);
            }
        }.start();
    }

    private boolean isMySpotMessage(Message message) {
        if (message.getType() != Message.Type.bundleSpot) {
            return false;
        }
        return spot.getId().equals(message.getBundleSpot());
    }

    private void updateMessages(final List<Message> messages) {
        new ConditionalLaterInvocator() {
            @Override
            public void execute() {
                boolean needsUpdate = false;
                for (Message msg : messages) {
                    MessageForm messageForm = findMessageForm(msg.getId());
                    if (messageForm != null) {
                        messageForm.setMessage(msg);
                        continue;
                    }
                    MessageForm form = new MessageForm(msg, readOnly);
                    messageList.add(form);
                    needsUpdate = true;
                }
                if (needsUpdate) {
                    updateMessagePane();
                    scrollToBottomNow = true;
                }
            }
        }.start();
    }

    private MessageForm findMessageForm(String id) {
        if (StringUtil.isEmpty(id)) {
            return null;
        }
        for (MessageForm messageForm : messageList) {
            if (id.equals(messageForm.getMessage().getId())) {
                return messageForm;
            }
        }
        return null;
    }

    private void updateMessagePane() {

        messagesPanel.removeAll();
        messagesPanel.setLayout(
                new GridLayoutManager(messageList.size() + 1, 1, new Insets(0, 0, 0, 0), 0, 0)
        );
        int row = 0;
        for (MessageForm form : messageList) {
            JComponent msgPanel = form.getComponent();
            addMessageForm(msgPanel, row++);
        }
        if (row == 0) {
            JLabel noMessagesLabel = new JBLabel(spot.isNew() ? "Please type a message" : "No messages yet");
            noMessagesLabel.setBorder(BorderFactory.createEmptyBorder(
                    UIUtils.sysScale(10), UIUtils.sysScale(10), 0, UIUtils.sysScale(10)
            ));
            addMessageForm(noMessagesLabel, row);
        }
        messagesPanel.add(new Spacer(), new GridConstraints(
                row++,
                0,
                1, 1,
                GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_HORIZONTAL,
                GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                null,
                null,
                null,
                0,
                false
        ));
        mainPanel.revalidate();
        mainPanel.repaint();
    }

    private void removeMessage(Message message) {
        ListIterator<MessageForm> li = messageList.listIterator();
        while (li.hasNext()) {
            MessageForm msgForm = li.next();
            if (msgForm.getMessage().getId().equals(message.getId())) {
                li.remove();
                updateMessagePane();
                break;
            }
        }
    }

    private void addMessageForm(JComponent component, int row) {
        if (row > 0) {
            component.setBorder(BorderFactory.createMatteBorder(UIUtils.sysScale(1), 0, 0, 0, Theme.getSeparatorColor()));
        }
        UIUtils.makeTransparent(component);
        GridConstraints gridConstraints = new GridConstraints(
                row,
                0,
                1, 1,
                GridConstraints.ANCHOR_NORTHWEST,
                GridConstraints.FILL_HORIZONTAL,
                GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
                null,
                null,
                null
        );
        messagesPanel.add(component, gridConstraints, row);
    }

    private void sendMessage() {
        String message = inputField.getText();
        if (message == null) {
            return;
        }
        message = message.trim();
        if (message.isEmpty()) {
            return;
        }
        if (!MessagingService.getInstance().isConnected()) {
            Messages.showMessageDialog(
                    "Cannot send message as you are currently offline.",
                    "Cannot send message",
                    null
            );
            return;
        }
        inputField.setText("");
        if (spot.isNew()) {
            UIController.getInstance(project).createSpotAsync(spot, message);
            inputField.setEnabled(false);
        } else {
            MessagingService.getInstance().sendSpotMessage(spot.getId(), message);
        }
    }

    private void deleteSpot() {
        if (spot.isNew()) {
            UIController.getInstance(project).spotDeleted(new BundleSpotDeleted(spot));
        } else {
            if (0 == Messages.showOkCancelDialog(project, "Delete annotation?", "Annotation", null)) {
                UIController.getInstance(project).deleteSpotAsync(spot);
            }
        }
    }

    public void updateSpotColor(Color color) {
        String newHex = UIUtils.colorToHex(color);
        if (spot.getHex().equals(newHex)) {
            return;
        }
        spot.setHex(newHex);
        MidemexManager.getInstance(project).getToolWindowForm()
                .getWorkbench().getCanvas().getCanvasPane().getSpotLayers().getSpotLayer(spot.getId()).updateShape();
        if (!spot.isNew()) {
            Project project = ActionUtil.getProject(mainPanel);
            UIController.getInstance(project).updateSpotAsync(spot);
        }
    }

    public void setInputRows(int rows) {
        inputField.setRows(rows);
    }

    @Override
    public void dispose() {
        Midemex.unregisterEventListener(this);
    }

    {
// GUI initializer generated by IntelliJ IDEA GUI Designer
// >>> IMPORTANT!! <<<
// DO NOT EDIT OR ADD ANY CODE HERE!
        $$$setupUI$$$();
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        createUIComponents();
        mainPanel = new JPanel();
        mainPanel.setLayout(new GridLayoutManager(3, 1, new Insets(1, 1, 1, 1), 0, 0, false, false));
        mainPanel.setOpaque(false);
        inputPanel = new JPanel();
        inputPanel.setLayout(new GridLayoutManager(2, 1, new Insets(8, 8, 5, 5), 0, 0, false, false));
        inputPanel.setOpaque(true);
        mainPanel.add(inputPanel,
                new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_SOUTH, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        inputHintLabel = new JLabel();
        inputHintLabel.setText("<html>Press Enter for sending, Shift+Enter for a new line</html>");
        inputPanel.add(inputHintLabel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, 0, GridConstraints.SIZEPOLICY_FIXED, new Dimension(10, 10), new Dimension(10, -1), null));
        inputScrollPane = new JScrollPane();
        inputPanel.add(inputScrollPane, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        inputField = new JTextArea();
        inputField.setLineWrap(true);
        inputField.setRows(3);
        inputField.setWrapStyleWord(true);
        inputScrollPane.setViewportView(inputField);
        toolbarPanel = new JPanel();
        toolbarPanel.setLayout(new GridLayoutManager(1, 2, new Insets(0, 5, 0, 0), 0, 0, false, false));
        toolbarPanel.setOpaque(false);
        mainPanel.add(toolbarPanel,
                new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_NORTH, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        colorsPanel.setOpaque(false);
        toolbarPanel.add(colorsPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        deletePanel = new JPanel();
        deletePanel.setLayout(new BorderLayout(0, 0));
        deletePanel.setOpaque(false);
        toolbarPanel.add(deletePanel, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        messageScrollPane = new JScrollPane();
        messageScrollPane.setHorizontalScrollBarPolicy(31);
        mainPanel.add(messageScrollPane, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, new Dimension(-1, 1), null));
        messagesPanel = new JPanel();
        messagesPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), 0, 0, false, false));
        messageScrollPane.setViewportView(messagesPanel);
    }

    /** @noinspection ALL */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }

    private void createUIComponents() {
        colorsPanel = new SpotColorsPanel(this);
    }
}
