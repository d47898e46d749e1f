// IDE stand-in: plain replacement of the IntelliJ Platform's Messages (JOptionPane dialogs), only the members this plug-in calls.
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;

import java.awt.Component;
import java.awt.KeyboardFocusManager;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class Messages {
    public static final int OK = 0;
    public static final int YES = 0;
    public static final int NO = 1;
    public static final int CANCEL = 2;

    private Messages() {
    }

    private static Component parent() {
        return KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
    }

    public static Icon getErrorIcon() {
        return UIManager.getIcon("OptionPane.errorIcon");
    }

    public static Icon getInformationIcon() {
        return UIManager.getIcon("OptionPane.informationIcon");
    }

    public static void showMessageDialog(String message, String title, Icon icon) {
        JOptionPane.showMessageDialog(parent(), message, title, JOptionPane.INFORMATION_MESSAGE, icon);
    }

    /**
     * The project is ignored here, so the dialog is always parented to the active window instead
     * of being placed by the project as in the IntelliJ Platform.
     */
    public static void showMessageDialog(Project project, String message, String title, Icon icon) {
        showMessageDialog(message, title, icon);
    }

    public static void showErrorDialog(String message, String title) {
        JOptionPane.showMessageDialog(parent(), message, title, JOptionPane.ERROR_MESSAGE);
    }

    public static int showYesNoDialog(String message, String title, Icon icon) {
        int choice = JOptionPane.showConfirmDialog(parent(), message, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, icon);
        return choice == JOptionPane.YES_OPTION ? YES : NO;
    }

    public static int showOkCancelDialog(Project project, String message, String title, Icon icon) {
        // The project is ignored here as well, and the dialog opens over the active window.
        return showOkCancelDialog(parent(), message, title, icon);
    }

    public static int showOkCancelDialog(Component parent, String message, String title, Icon icon) {
        int choice = JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, icon);
        return choice == JOptionPane.OK_OPTION ? OK : CANCEL;
    }

    /**
     * Returns the index of the chosen option, or -1 when the dialog is closed.
     */
    public static int showDialog(String message, String title, String[] options, int defaultOptionIndex, Icon icon) {
        return JOptionPane.showOptionDialog(parent(), message, title, JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE,
                icon, options, options[defaultOptionIndex]);
    }

    /**
     * Asks again while the validator rejects the text. Returns null when the dialog is cancelled.
     */
    public static String showInputDialog(Project project, String message, String title, Icon icon, String initialValue,
                                         InputValidator validator) {
        String value = initialValue;
        do {
            // In the IntelliJ Platform a rejected text only keeps the OK button disabled, but in
            // this stub it closes the dialog and opens it again with that text.
            value = (String) JOptionPane.showInputDialog(parent(), message, title, JOptionPane.QUESTION_MESSAGE, icon, null, value);
        } while (value != null && validator != null && !validator.checkInput(value));
        return value;
    }

    /**
     * An editable combo box of the values. Returns null when the dialog is cancelled.
     */
    public static String showEditableChooseDialog(String message, String title, Icon icon, String[] values, String initialValue,
                                                  InputValidator validator) {
        JComboBox<String> comboBox = new JComboBox<String>(values);
        comboBox.setEditable(true);
        comboBox.setSelectedItem(initialValue);
        while (true) {
            int choice = JOptionPane.showConfirmDialog(parent(), new Object[]{message, comboBox}, title, JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE, icon);
            if (choice != JOptionPane.OK_OPTION) {
                return null;
            }
            String value = String.valueOf(comboBox.getEditor().getItem());
            if (validator == null || validator.checkInput(value)) {
                return value;
            }
        }
    }
}
