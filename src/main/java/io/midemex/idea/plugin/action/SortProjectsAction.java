/*
 * Shows the current project sort field as the label of a popup text action, whose popup lists two
 * sort-field entries, a separator and two project-type entries. Every entry reads and writes state
 * held by the project's UIController: the current sort, the current view type, and the
 * updating-projects flag, which disables the entries while a refresh runs. Picking a sort field
 * sets the order opposite to the current one. Picking a different project type clears the shown
 * list and starts a new projects update.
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
import io.midemex.idea.plugin.common.ui.model.ProjectType;
import io.midemex.idea.plugin.common.util.ActionUtil;
import io.midemex.idea.plugin.service.UIController;
import io.midemex.idea.plugin.toolwindow.MidemexManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/**
 * Action to update sort attributes of a project list.
 */
public class SortProjectsAction extends PopupTextAction {

    public SortProjectsAction() {
        // The label starts as the name field's description; update replaces it with the
        // description of whatever field the controller currently sorts by.
        super(SortField.NAME.getDescription(), SortField.NAME.getDescription(), MidemexIcons.EMPTY_ICON);
    }

    @Override
    public void update(AnActionEvent e) {
        Project project = getEventProject(e);
        // Without a project in the event there is no controller to read, so the presentation is
        // left as it was.
        if (project == null) {
            return;
        }
        UIController uiController = UIController.getInstance(project);
        // Disabled while a projects update is running, so the sort cannot be changed mid-refresh.
        e.getPresentation().setEnabled(!uiController.getUpdatingProjects());

        Sort sort = uiController.getProjectsSort();
        e.getPresentation().setText(sort.getField().getDescription());
    }

    @Override
    public ActionGroup createActionGroup() {
        // Argument order sets menu order: the updated-time entry first, then name, then after the
        // separator the android and web entries.
        AnAction timeAction = new UpdateProjectSortAction(SortField.UPDATED);
        AnAction nameAction = new UpdateProjectSortAction(SortField.NAME);
        return ActionUtil.createActionGroup(timeAction, nameAction, ActionUtil.SEPARATOR,
                new UpdateProjectTypeAction(ProjectType.android), new UpdateProjectTypeAction(ProjectType.web));
    }

    /**
     * Action class for updating sort field for the project list.
     */
    private class UpdateProjectSortAction extends AnAction {

        /**
         * Sort field this entry selects, compared by identity with the field of the controller's
         * current sort.
         */
        private final SortField field;

        public UpdateProjectSortAction(SortField field) {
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
            e.getPresentation().setEnabled(!uiController.getUpdatingProjects());

            Sort sort = uiController.getProjectsSort();
            Icon sortIcon = null;
            // Only the entry whose field matches the current sort gets an arrow. For example, with
            // the sort at UPDATED descending, the updated entry shows SORT_DESC and the name entry
            // shows the blank icon.
            if (sort.getField() == field) {
                sortIcon = sort.getOrder() == SortOrder.ASCENDING ? MidemexIcons.SORT_ASC : MidemexIcons.SORT_DESC;
            } else {
                sortIcon = MidemexIcons.EMPTY_ICON;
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
            Sort currSort = uiController.getProjectsSort();
            // The new order is always the opposite of the current order, even when the field
            // changes. For example, with the sort at NAME ascending, choosing UPDATED gives
            // UPDATED descending. Sort.findSort returns the Sort for that field and order pair.
            Sort newSort = Sort.findSort(field, currSort.getOrder() == SortOrder.ASCENDING ? SortOrder.DESCENDING : SortOrder.ASCENDING);
            uiController.setProjectsSort(newSort);
        }
    }

    /**
     * Action class for updating which project list to show.
     */
    private class UpdateProjectTypeAction extends AnAction {

        /**
         * Project type this entry switches the list to, compared with the controller's view type.
         */
        private final ProjectType type;

        public UpdateProjectTypeAction(ProjectType type) {
            super(type.getPlatform().getLabel(), type.getPlatform().getLabel(), MidemexIcons.ARROW_RIGHT);
            this.type = type;
        }

        @Override
        public void update(AnActionEvent e) {
            Project project = getEventProject(e);
            if (project == null) {
                return;
            }
            UIController uiController = UIController.getInstance(project);
            e.getPresentation().setEnabled(!uiController.getUpdatingProjects());
            // The arrow marks the type whose projects are currently shown; other entries get the
            // blank icon.
            e.getPresentation().setIcon(uiController.getViewType() == type ? MidemexIcons.ARROW_RIGHT : MidemexIcons.EMPTY_ICON);
        }

        @Override
        public void actionPerformed(@NotNull AnActionEvent e) {
            Project project = getEventProject(e);
            if (project == null) {
                return;
            }
            UIController uiController = UIController.getInstance(project);
            // Re-selecting the type already shown returns early, so the list is not cleared and
            // fetched again.
            if (uiController.getViewType() == type) {
                return;
            }
            // The view type is stored first, then the old list is emptied before
            // runUpdateProjectsTask fills it again, so entries of the previous type do not stay on
            // screen.
            uiController.setViewType(type);
            // clear the projects list
            MidemexManager.getInstance(project).getToolWindowForm().getProjectsForm().clearProjectsList();
            uiController.runUpdateProjectsTask();
        }
    }
}
