/*
 * Builds the per-project screen: a tab pane with the designs grid and a fonts tab whose toolbar
 * button forwards to the fonts view. show points the screen at a project model, builds the fonts
 * view on the first call and reuses it later, and queues a server refresh only when the model
 * object changes. The constructor registers the form on the global bus and on the project's bus.
 * Their handlers act only on events for the shown project and do their work inside a
 * ConditionalLaterInvocator. dispose leaves both buses before it disposes the child forms.
 */
package io.midemex.idea.plugin.project.ui;

import com.google.common.eventbus.Subscribe;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.SearchTextField;

import io.midemex.idea.plugin.Midemex;
import io.midemex.idea.plugin.common.schedule.RefreshProjectTask;
import io.midemex.idea.plugin.common.thread.ConditionalLaterInvocator;
import io.midemex.idea.plugin.common.ui.DisposableForm;
import io.midemex.idea.plugin.common.ui.FontsForm;
import io.midemex.idea.plugin.common.ui.model.ProjectModel;
import io.midemex.idea.plugin.common.util.ActionUtil;
import io.midemex.idea.plugin.event.ProjectEvent;
import io.midemex.idea.plugin.event.TagSelectionChanged;
import io.midemex.idea.plugin.service.UIController;
import io.midemex.idea.plugin.toolwindow.MidemexManager;

import java.awt.BorderLayout;
import java.util.function.Consumer;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Swing view of one project: its designs grid with the tag bar, and its fonts with an import
 * action. The designs are filtered by the name typed into the search field.
 */
public class ProjectForm extends DisposableForm {

    private JPanel mainPanel;
    private JPanel fontsPanel;
    private BundlesForm bundlesForm;
    private FontsForm fontsForm;
    private SearchTextField searchTextField;

    private final Project project;
    private ProjectModel projectModel;

    public ProjectForm(final Project project) {
        this.project = project;
        this.bundlesForm = new BundlesForm(project);

        // Reads fontsForm when clicked, so it acts on whichever fonts view show has created.
        AnAction importFontsAction = new AnAction("Import Fonts") {
            @Override
            public void actionPerformed(AnActionEvent e) {
                fontsForm.importAction();
            }
        };
        this.fontsPanel = new JPanel(new BorderLayout());
        // The toolbar sits at the top of fontsPanel; show adds the fonts view to the center later.
        ActionToolbar fontsToolbar = ActionUtil.createActionToolbar(fontsPanel, "Midemex.ProjectFonts", true, true, importFontsAction);
        this.fontsPanel.add(fontsToolbar.getComponent(), BorderLayout.NORTH);

        JTabbedPane tabbedPane = new JTabbedPane();
        tabbedPane.addTab("Designs", bundlesForm.getComponent());
        tabbedPane.addTab("Fonts", fontsPanel);
        this.mainPanel = new JPanel(new BorderLayout());
        this.mainPanel.add(tabbedPane, BorderLayout.CENTER);

        // Register global event listener
        Midemex.registerEventListener(this);

        // Register project event listener
        MidemexManager.registerEventListener(project, this);
    }

    @Override
    public JComponent getComponent() {
        return mainPanel;
    }

    /**
     * Shows the designs of the given project, which the caller has made the current project. The
     * first show of a project also refreshes it from the server.
     */
    public void show(ProjectModel projectModel) {
        // This compares references: passing the same model object again counts as not new and
        // queues no refresh, while a different object with the same id counts as new.
        boolean newProject = this.projectModel != projectModel;
        this.projectModel = projectModel;

        // The first call builds the fonts view under its toolbar; later calls hand the new model
        // to the existing view.
        if (fontsForm == null) {
            fontsForm = new FontsForm(project, projectModel, false);
            fontsPanel.add(fontsForm.getComponent(), BorderLayout.CENTER);
        } else {
            fontsForm.updateList(projectModel);
        }

        final UIController uiController = UIController.getInstance(project);
        // Restores the project's saved name filter; setting the text fires the document listener,
        // which writes the same value back.
        String nameFilter = projectModel.getBundlesNameFilter();
        // Only a non-empty saved filter is written; with an empty one the field keeps whatever
        // text it already has.
        if (!StringUtil.isEmpty(nameFilter)) {
            getSearchField().setText(nameFilter);
        }

        bundlesForm.setProjectModel(projectModel);
        // During an update this only shows the spinner on an empty grid and queues nothing, even
        // for a new project. Otherwise a refresh is queued only for a new model.
        if (uiController.getUpdatingDesigns()) {
            bundlesForm.showSpinnerIfEmpty();
        } else if (newProject) {
            new RefreshProjectTask(project, projectModel).queue();
        }

        // The search field is placed beside the toolbar again only when it holds text.
        if (this.searchTextField != null && !StringUtil.isEmpty(this.searchTextField.getText())) {
            MidemexManager.getInstance(project).getMainPanel().setSearchField(searchTextField);
        }
    }

    @Subscribe
    public void onProjectEvent(final ProjectEvent event) {
        // Both buses can carry events for any project, so this id check drops events for other
        // projects and everything that arrives before the first show.
        if (event == null || projectModel == null || !projectModel.getId().equals(event.getProjectId())) {
            return;
        }
        new ConditionalLaterInvocator() {
            @Override
            public void execute() {
                // The form can be disposed between the post and this run, so the check keeps work
                // off disposed child forms.
                if (isDisposed()) {
                    return;
                }
                // UPDATE_STARTED shows the spinner, PROJECT_UPDATED rebuilds the tags, and each of
                // the four other listed kinds, successful or not, reloads the list. Any other
                // event kind does nothing.
                switch (event.getEvent()) {
                    case UPDATE_STARTED:
                        bundlesForm.showSpinnerIfEmpty();
                        break;
                    case PROJECT_UPDATED:
                        bundlesForm.initTags();
                        break;
                    case BUNDLES_UPDATED:
                    case UPDATE_FINISHED:
                    case UPDATE_CANCELLED:
                    case UPDATE_FAILED:
                        bundlesForm.updateBundlesList();
                        break;
                }
            }
        }.start();
    }

    @Subscribe
    public void onTagSelectionChanged(TagSelectionChanged event) {
        // Same project filter as onProjectEvent; a tag change only redraws the tag bar.
        if (projectModel == null || !projectModel.getId().equals(event.getProjectId())) {
            return;
        }
        new ConditionalLaterInvocator() {
            @Override
            public void execute() {
                if (!isDisposed()) {
                    bundlesForm.updateTags();
                }
            }
        }.start();
    }

    public void resetSearchField() {
        // Does nothing until getSearchField has created the field.
        if (this.searchTextField != null) {
            this.searchTextField.setText(null);
        }
    }

    public SearchTextField getSearchField() {
        // Created on first use and then reused, so show and the main panel always hold the same
        // field object.
        if (this.searchTextField != null)
            return this.searchTextField;

        // The same field as the projects search, which takes the same place.
        this.searchTextField = ProjectsForm.createSearchField(new Consumer<String>() {
            @Override
            public void accept(String text) {
                performSearch(text);
            }
        });
        return this.searchTextField;
    }

    /**
     * The filter is kept on the current project; changing it refreshes the list through a
     * BUNDLES_UPDATED event.
     */
    private void performSearch(String text) {
        UIController.getInstance(project).saveProjectNameFilter(text);
    }

    @Override
    public void dispose() {
        // A repeated call returns at once.
        if (isDisposed())
            return;

        // The form leaves both buses before its children are disposed, so no new handler work
        // starts for them.
        MidemexManager.unregisterEventListener(project, this);
        Midemex.unregisterEventListener(this);
        Disposer.dispose(bundlesForm);
        // fontsForm exists only if show has run at least once.
        if (fontsForm != null) {
            Disposer.dispose(fontsForm);
        }

        super.dispose();
    }
}
