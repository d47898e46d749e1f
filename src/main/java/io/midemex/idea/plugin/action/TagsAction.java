/*
 * Shows a tag icon only when there is a current project whose role can manage tags. On click, it
 * opens a TagsForm for the current project and bundle in a popup placed just under the button. The
 * popup and its form are created anew on each click, and the form is disposed together with the
 * popup.
 */
package io.midemex.idea.plugin.action;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.util.Disposer;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.ui.popup.NotLookupOrSearchCondition;

import icons.MidemexIcons;

import io.midemex.idea.plugin.Theme;
import io.midemex.idea.plugin.common.ui.model.BundleModel;
import io.midemex.idea.plugin.common.ui.model.ProjectModel;
import io.midemex.idea.plugin.service.UIController;
import io.midemex.idea.plugin.workbench.ui.tag.TagsForm;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.BorderFactory;

/**
 * TagsAction brings up a windows for manipulating tags for a project.
 */
public class TagsAction extends AnAction {

    public TagsAction() {
        // No text is passed, so the button shows only the tag icon.
        super(MidemexIcons.TAG);
    }

    @Override
    public void update(AnActionEvent e) {
        Project project = getEventProject(e);
        if (project == null) {
            return;
        }
        ProjectModel projectModel = UIController.getInstance(project).getCurrentProject();
        boolean visible = false;
        // The role check hides the action rather than disabling it, so users without tag rights
        // never see the button.
        if (projectModel != null && projectModel.getRole().canManageTags()) {
            visible = true;
        }
        e.getPresentation().setVisible(visible);
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
        // Both the current bundle and the current project are needed because the form is built
        // from both; if either is missing, nothing opens.
        final Project project = e.getProject();
        if (project == null) {
            return;
        }
        BundleModel currentBundle = UIController.getInstance(project).getCurrentBundle();
        ProjectModel currentProject = UIController.getInstance(project).getCurrentProject();
        if (currentBundle == null || currentProject == null) {
            return;
        }

        // create popup
        final TagsForm form = new TagsForm(project, currentProject, currentBundle);
        // Fixed 400 by 300 preferred size; the width is also used below to place the popup.
        form.getComponent().setPreferredSize(new Dimension(400, 300));

        // The form component serves both as the popup content and as the component that gets
        // focus; the popup can be neither resized nor moved.
        final JBPopup popup = JBPopupFactory.getInstance()
            .createComponentPopupBuilder(form.getComponent(), form.getComponent())
            .setRequestFocusCondition(project, NotLookupOrSearchCondition.INSTANCE)
            .setProject(project)
            .setResizable(false)
            .setMovable(false)
            .setRequestFocus(true).createPopup();
        // Registering the form as a child of the popup disposes the form when the popup is
        // disposed.
        Disposer.register(popup, form);

        popup.getContent().setBorder(BorderFactory.createLineBorder(Theme.getSeparatorColor()));

        Component actionButton = e.getInputEvent().getComponent();
        Point point = actionButton.getLocationOnScreen();
        // This aligns the popup's right edge with the button's right edge, 5 px below it. For
        // example, a button at screen (1000, 50) that is 20 wide and 24 high gives (1000 - 400 +
        // 20, 50 + 24 + 5) = (620, 79).
        point.translate(-form.getComponent().getPreferredSize().width + actionButton.getWidth(), actionButton.getHeight() + 5);
        popup.show(new RelativePoint(point));
    }
}
