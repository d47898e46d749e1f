// IDE stand-in: plain replacement of the IntelliJ Platform's AnAction, only the members this plug-in calls.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;

import javax.swing.Icon;

public abstract class AnAction {
    private final Presentation templatePresentation = new Presentation();

    public AnAction() {
    }

    public AnAction(Icon icon) {
        this(null, null, icon);
    }

    public AnAction(String text) {
        this(text, null, null);
    }

    public AnAction(String text, String description, Icon icon) {
        templatePresentation.setText(text);
        templatePresentation.setDescription(description);
        templatePresentation.setIcon(icon);
    }

    public final Presentation getTemplatePresentation() {
        return templatePresentation;
    }

    public abstract void actionPerformed(AnActionEvent e);

    public void update(AnActionEvent e) {
    }

    public boolean displayTextInToolbar() {
        return false;
    }

    public static Project getEventProject(AnActionEvent e) {
        return e == null ? null : e.getProject();
    }
}
