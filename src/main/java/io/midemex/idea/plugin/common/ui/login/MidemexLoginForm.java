package io.midemex.idea.plugin.common.ui.login;

import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.DocumentAdapter;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import io.midemex.idea.plugin.common.ui.DisposableForm;
import io.midemex.idea.plugin.common.ui.UIUtils;
import io.midemex.idea.plugin.http.HTTPException;
import io.midemex.idea.plugin.service.AuthorizationService;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;

public class MidemexLoginForm extends DisposableForm {
    private static final Logger LOG = Logger.getInstance(MidemexLoginForm.class);

    private JTextField emailText;
    private JPasswordField passwordText;
    private JPanel mainPanel;
    private JButton loginButton;
    private JLabel dontHaveAccountLabel;

    private boolean emailEmpty = true;
    private boolean passwordEmpty = true;

    public MidemexLoginForm() {
        $$$setupUI$$$();

        loginButton.setEnabled(false);
        loginButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                doOKAction();
            }
        });

        emailText.getDocument().addDocumentListener(new DocumentAdapter() {
            @Override
            protected void textChanged(DocumentEvent documentEvent) {
                emailEmpty = StringUtil.isEmpty(StringUtil.trim(emailText.getText()));
                updateLoginButton();
            }
        });

        emailText.setText(AuthorizationService.getInstance().getState().getUsername());

        passwordText.getDocument().addDocumentListener(new DocumentAdapter() {
            @Override
            protected void textChanged(DocumentEvent documentEvent) {
                passwordEmpty = documentEvent.getDocument().getLength() < 1;
                updateLoginButton();
            }
        });

        passwordText.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    doOKAction();
                }
            }
        });

        UIUtils.setAsLink(dontHaveAccountLabel, new Runnable() {
            @Override
            public void run() {
                BrowserUtil.browse(AuthorizationService.getInstance().createURI("signup"));
            }
        });
    }

    private void updateLoginButton() {
        loginButton.setEnabled(!emailEmpty && !passwordEmpty);
    }

    protected void doOKAction() {
        if (emailEmpty || passwordEmpty) {
            return;
        }

        final String username = StringUtil.trim(emailText.getText());
        final String password = String.valueOf(passwordText.getPassword());

        UIUtils.enableComponents(false, emailText, passwordText, loginButton);

        new Task.Backgroundable(null, "Logging in...", true) {

            private String message = null;

            public void run(ProgressIndicator indicator) {
                indicator.setIndeterminate(true);

                try {
                    AuthorizationService.getInstance().login(username, password);
                } catch (Exception ae) {
                    LOG.debug("Could not authenticate user " + username, ae);
                    message = "Authentication failed. Please check your network connection.";

                    if (ae instanceof HTTPException) {
                        final HTTPException httpException = (HTTPException) ae;
                        if (httpException.getCode() >= 400) {
                            if (httpException.getMessage() != null && httpException.getMessage().contains("not activated")) {
                                message = "Please activate your account.";
                            } else {
                                message = "The email or password you entered is incorrect.";
                            }
                        }
                    }
                }
            }

            public void onCancel() {
                onSuccess();
            }

            public void onSuccess() {
                ApplicationManager.getApplication().invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        if (message != null) {
                            Messages.showErrorDialog(message, "Login Error");
                        } else {
                            reset();
                        }
                        UIUtils.enableComponents(mainPanel, true);
                    }
                });
            }
        }.queue();
    }

    @Override
    public JComponent getComponent() {
        return mainPanel;
    }

    public void reset() {
        passwordText.setText("");
        passwordEmpty = true;
        updateLoginButton();
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        mainPanel = new JPanel();
        mainPanel.setLayout(new GridLayoutManager(5, 3, new Insets(0, 0, 0, 0), 5, 5, false, false));
        final JLabel label1 = new JLabel();
        label1.setFocusable(false);
        label1.setText("Email");
        mainPanel.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        emailText = new JTextField();
        mainPanel.add(emailText, new GridConstraints(0, 1, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, 0, null, new Dimension(150, -1), null));
        passwordText = new JPasswordField();
        passwordText.setText("");
        mainPanel.add(passwordText, new GridConstraints(1, 1, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, 0, null, new Dimension(150, -1), null));
        final JLabel label2 = new JLabel();
        label2.setFocusable(false);
        label2.setText("Password");
        mainPanel.add(label2, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        loginButton = new JButton();
        loginButton.setText("Log In");
        mainPanel.add(loginButton, new GridConstraints(2, 2, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, 0, null, null, null));
        dontHaveAccountLabel = new JLabel();
        dontHaveAccountLabel.setFocusable(false);
        dontHaveAccountLabel.setInheritsPopupMenu(false);
        dontHaveAccountLabel.setOpaque(false);
        dontHaveAccountLabel.setRequestFocusEnabled(false);
        dontHaveAccountLabel.setText("Don't have an account?");
        dontHaveAccountLabel.setVerifyInputWhenFocusTarget(false);
        mainPanel.add(dontHaveAccountLabel, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer1 = new Spacer();
        mainPanel.add(spacer1, new GridConstraints(4, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, new Dimension(-1, 25), null, null));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        mainPanel.add(panel1, new GridConstraints(3, 0, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null, 30));
        label1.setLabelFor(emailText);
        label2.setLabelFor(passwordText);
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }
}
