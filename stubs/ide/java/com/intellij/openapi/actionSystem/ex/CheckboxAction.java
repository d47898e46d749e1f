// IDE stand-in: plain replacement of the IntelliJ Platform's CheckboxAction: a toggle action shown as a check box.
package com.intellij.openapi.actionSystem.ex;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.ToggleAction;

import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;

public abstract class CheckboxAction extends ToggleAction implements CustomComponentAction {
    public CheckboxAction(String text, String description, Icon icon) {
        super(text, description, icon);
    }

    @Override
    public JComponent createCustomComponent(Presentation presentation) {
        JCheckBox checkBox = new JCheckBox(presentation.getText());
        checkBox.setFocusable(false);
        // Only the text follows presentation changes in this stub; the platform's check box also
        // tracks enabled state, description and selection.
        presentation.addPropertyChangeListener(e -> checkBox.setText(presentation.getText()));
        checkBox.addActionListener(e -> setSelected(new AnActionEvent(
                new MouseEvent(checkBox, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 0, 0, 1, false),
                DataManager.getInstance().getDataContext(checkBox), "unknown", presentation), checkBox.isSelected()));
        return checkBox;
    }
}
