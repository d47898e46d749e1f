package io.midemex.idea.plugin.action;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.ui.popup.NotLookupOrSearchCondition;

import icons.MidemexIcons;

import io.midemex.idea.plugin.Theme;
import io.midemex.idea.plugin.common.ui.TextAction;
import io.midemex.idea.plugin.common.ui.UIUtils;
import io.midemex.idea.plugin.common.ui.model.BundleModel;
import io.midemex.idea.plugin.model.api.Bundle;
import io.midemex.idea.plugin.service.CacheService;
import io.midemex.idea.plugin.service.UIController;
import io.midemex.idea.plugin.workbench.ui.VersionsForm;

import java.awt.Component;
import java.awt.Point;

import javax.swing.BorderFactory;

import org.jetbrains.annotations.NotNull;

/**
 * VersionsAction handles updating the version label and brings up a window to show the versions for a design or folder.
 */
public class VersionsAction extends TextAction {

    private BundleModel currentBundle;
    /**
     * Kept so update can cancel the open popup when the version count changes.
     */
    private JBPopup popup;
    private int lastCount = 0;

    public VersionsAction() {
        // Placeholder label that update replaces with the real count.
        super("1 version", "1 version", MidemexIcons.EMPTY_ICON);
    }

    /**
     * Update is an override method to calculate the number of versions from the current bundle.
     *
     * @param e action event
     */
    @Override
    public void update(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        if (project == null) {
            // Clearing the bundle makes actionPerformed ignore clicks while there is no project.
            currentBundle = null;
            return;
        }

        currentBundle = UIController.getInstance(project).getCurrentBundle();
        if (currentBundle == null) {
            return;
        }

        // get from the update projects. The current branch reference may not have the latest count.
        BundleModel bundleModel = UIController.getInstance(project).getCurrentProject() == null ? null
            : UIController.getInstance(project).getCurrentProject().getBundle(currentBundle.getId());
        if (bundleModel == null) {
            bundleModel = currentBundle;
        }
        Bundle bundle = bundleModel.getBundle();

        // the current branch may reference another branch to resolve the design id.
        if (bundle.getBundle() != null) {
            // The referenced bundle comes from the cache; if it is not cached the label keeps its
            // last value.
            bundle = CacheService.getInstance().getBundle(bundle.getBundle());
            if (bundle == null) {
                return;
            }
        }

        // hide the popup if the number then has to be updated
        if (lastCount != bundle.getVersion()) {
            hidePopup();
        }

        lastCount = bundle.getVersion();
        // A count of 0 or 1 gives the singular form, e.g. 1 gives "1 version" and 3 gives "3
        // versions".
        e.getPresentation().setText(lastCount + (lastCount > 1 ? " versions" : " version"));
    }

    private void hidePopup() {
        if (popup != null) {
            popup.cancel();
            popup = null;
        }
    }

    /**
     * actionPerformed brings up the versions window
     * @param e action event
     */
    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        if (project == null) {
            return;
        }
        // A single version opens no window; lastCount comes from the latest update call.
        if (currentBundle == null || lastCount < 2) {
            return;
        }

        final VersionsForm versionsForm = new VersionsForm(project, currentBundle) {
            @Override
            public void close() {
                // Closing from inside the form goes through hidePopup so the stored popup
                // reference is cleared as well.
                VersionsAction.this.hidePopup();
            }
        };
        popup = JBPopupFactory.getInstance()
            .createComponentPopupBuilder(versionsForm.getComponent(), versionsForm.getComponent())
            .setRequestFocusCondition(project, NotLookupOrSearchCondition.INSTANCE)
            .setProject(project)
            .setResizable(false)
            .setMovable(false)
            .setRequestFocus(true).createPopup();

        popup.getContent().setBorder(BorderFactory.createLineBorder(Theme.getSeparatorColor()));

        Component actionButton = e.getInputEvent().getComponent();
        Point point = actionButton.getLocationOnScreen();
        // Right-aligned with the button like the tags popup, with the 5 pixel gap scaled for the
        // system display scale.
        point.translate(-versionsForm.getComponent().getPreferredSize().width + actionButton.getWidth(), actionButton.getHeight() + UIUtils.sysScale(5));
        popup.show(new RelativePoint(point));
    }
}
