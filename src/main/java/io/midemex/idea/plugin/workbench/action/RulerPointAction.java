/*
 * Puts a ruler-location form on the toolbar in place of a plain button. The form is built once in
 * the constructor and tied to the given parent's disposal. Each update shows or hides it from the
 * project's ruler flag.
 */
package io.midemex.idea.plugin.workbench.action;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.ex.CustomComponentAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;

import io.midemex.idea.plugin.toolwindow.MidemexManager;
import io.midemex.idea.plugin.workbench.ui.RulerPointForm;

import javax.swing.JComponent;

public class RulerPointAction extends AnAction implements CustomComponentAction {

    private JComponent rulerPointPanel;

    public RulerPointAction(Disposable parent, Project project) {
        super("ruler location");
        RulerPointForm form = new RulerPointForm(project);
        // Registering under the parent disposes the form together with that parent, with no
        // dispose call of its own.
        Disposer.register(parent, form);
        this.rulerPointPanel = form.getComponent();
    }

    @Override
    public void actionPerformed(AnActionEvent anActionEvent) {
    }

    @Override
    public void update(AnActionEvent e) {
        Project project = e.getProject();
        if (project == null) {
            // Without a project the ruler flag cannot be looked up, so the presentation keeps
            // whatever visibility it had.
            return;
        }
        e.getPresentation().setVisible(MidemexManager.getInstance(project).getWorkbenchInfo().rulerEnabled.get());
    }

    @Override
    public JComponent createCustomComponent(Presentation presentation) {
        // Returns the same panel built in the constructor on every call.
        return rulerPointPanel;
    }
}
