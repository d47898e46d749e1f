/*
 * Sort button for the selected project's designs: its text names the project's current sort field,
 * and its popup lists manual, updated and name sorting, marking the active field with an ascending
 * or descending icon. Choosing an entry asks UIController to apply that field with the order
 * flipped from the current one. While designs are updating, the button and its entries are
 * disabled.
 */
package io.midemex.idea.plugin.action;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;

import icons.MidemexIcons;

import io.midemex.idea.plugin.common.Sort;
import io.midemex.idea.plugin.common.SortField;
import io.midemex.idea.plugin.common.SortOrder;
import io.midemex.idea.plugin.common.util.ActionUtil;
import io.midemex.idea.plugin.service.UIController;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class SortBundlesAction extends PopupTextAction {

    public SortBundlesAction() {
        // Until a project is selected, the button keeps this name-sort label.
        super(SortField.NAME.getDescription(), SortField.NAME.getDescription(), MidemexIcons.EMPTY_ICON);
    }

    @Override
    public void update(AnActionEvent e) {
        Project project = getEventProject(e);
        // Without an IDE project the presentation is left unchanged.
        if (project == null) {
            return;
        }

        UIController uiController = UIController.getInstance(project);
        e.getPresentation().setEnabled(!uiController.getUpdatingDesigns());

        // The sort of the currently selected project, if any, names the button.
        if (uiController.getCurrentProject() == null) {
            return;
        }
        Sort sort = uiController.getCurrentProject().getBundlesSort();
        e.getPresentation().setText(sort.getField().getDescription());
    }

    @Override
    public ActionGroup createActionGroup() {
        AnAction timeAction = new UpdateDesignSortAction(SortField.UPDATED);
        AnAction nameAction = new UpdateDesignSortAction(SortField.NAME);
        AnAction manualAction = new UpdateDesignSortAction(SortField.MANUAL);
        // Entries appear in the order passed here: manual, updated, then name.
        return ActionUtil.createActionGroup(manualAction, timeAction, nameAction);
    }

    private class UpdateDesignSortAction extends AnAction {

        private final SortField field;

        public UpdateDesignSortAction(SortField field) {
            // The ascending icon is only a starting value; update replaces it with null or with
            // the icon for the current order.
            super(field.getDescription(), field.getDescription(), MidemexIcons.SORT_ASC);
            this.field = field;
        }

        @Override
        public void update(AnActionEvent e) {
            Project project = getEventProject(e);
            if (project == null) {
                return;
            }

            UIController uiController = UIController.getInstance(project);
            e.getPresentation().setEnabled(!uiController.getUpdatingDesigns());

            if (uiController.getCurrentProject() == null) {
                return;
            }
            Sort sort = uiController.getCurrentProject().getBundlesSort();

            Icon sortIcon = null;
            // Only the entry for the active field gets an icon; null clears it on the others.
            if (sort.getField() == field) {
                sortIcon = (sort.getOrder() == SortOrder.ASCENDING) ? MidemexIcons.SORT_ASC : MidemexIcons.SORT_DESC;
            }
            e.getPresentation().setIcon(sortIcon);
        }

        @Override
        public void actionPerformed(@NotNull AnActionEvent e) {
            Project project = getEventProject(e);
            if (project == null) {
                return;
            }

            UIController uiController = UIController.getInstance(project);
            if (uiController.getCurrentProject() == null) {
                return;
            }
            Sort currSort = uiController.getCurrentProject().getBundlesSort();
            // The new order is the opposite of the current one even when switching fields: with
            // NAME ascending, choosing UPDATED gives UPDATED descending, and choosing NAME gives
            // NAME descending.
            Sort newSort = Sort.findSort(field, (currSort.getOrder() == SortOrder.ASCENDING) ? SortOrder.DESCENDING : SortOrder.ASCENDING);
            uiController.setBundlesSort(newSort);
        }
    }
}
