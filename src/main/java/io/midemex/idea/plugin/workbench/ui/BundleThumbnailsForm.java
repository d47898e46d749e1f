/*
 * Shows a project's bundles as thumbnail cards and marks the one that UIController reports as
 * open. Clicking a card opens that bundle. The form listens on both the global and the project
 * event bus. Events for another project are dropped by id comparison, and matching ones schedule a
 * tag or bundle-list refresh through ConditionalLaterInvocator.
 */
package io.midemex.idea.plugin.workbench.ui;

import com.google.common.eventbus.Subscribe;
import com.intellij.openapi.project.Project;

import io.midemex.idea.plugin.Midemex;
import io.midemex.idea.plugin.common.thread.ConditionalLaterInvocator;
import io.midemex.idea.plugin.common.ui.model.BundleModel;
import io.midemex.idea.plugin.event.ProjectEvent;
import io.midemex.idea.plugin.event.TagSelectionChanged;
import io.midemex.idea.plugin.project.ui.BaseBundlesForm;
import io.midemex.idea.plugin.service.UIController;
import io.midemex.idea.plugin.toolwindow.MidemexManager;

public class BundleThumbnailsForm extends BaseBundlesForm {

    public BundleThumbnailsForm(Project project) {
        super(project);
        // Registered on the global bus and the project bus; dispose removes it from both.
        Midemex.registerEventListener(this);
        MidemexManager.registerEventListener(project, this);
    }

    @Override
    protected void createBundleItem(BundleModel bundleModel) {
        BundleModel currentBundle = UIController.getInstance(project).getCurrentBundle();
        // Bundles are matched by id, so a different model object for the same bundle still counts
        // as open. With no current bundle, no card is marked.
        boolean currentlyOpened = currentBundle != null && currentBundle.getId().equals(bundleModel.getId());
        BundleThumbnailForm thumbnailForm = new BundleThumbnailForm(this, bundleModel, currentlyOpened);
        bundlesPanel.add(thumbnailForm.getComponent());
    }

    @Subscribe
    public void projectUpdated(ProjectEvent event) {
        if(!projectModel.getId().equals(event.getProjectId())) {
            return;
        }
        // Event kinds other than these two are ignored.
        switch (event.getEvent()) {
            case PROJECT_UPDATED:
                new ConditionalLaterInvocator() {
                    @Override
                    public void execute() {
                        initTags();
                    }
                }.start();
                break;
            case BUNDLES_UPDATED:
                new ConditionalLaterInvocator() {
                    @Override
                    public void execute() {
                        updateBundlesList();
                    }
                }.start();
                break;
        }
    }

    @Subscribe
    public void onTagSelectionChanged(TagSelectionChanged event) {
        // Tag changes for another project are ignored, just like project events.
        if(!projectModel.getId().equals(event.getProjectId())) {
            return;
        }
        new ConditionalLaterInvocator() {
            @Override
            public void execute() {
                updateTags();
            }
        }.start();
    }

    protected void openBundle(BundleModel bundleModel) {
        UIController.getInstance(project).setupAndShowBundle(bundleModel);
        close();
    }

    public void close() {
    }


    @Override
    public void dispose() {
        if (isDisposed()) {
            return;
        }
        Midemex.unregisterEventListener(this);
        MidemexManager.unregisterEventListener(project, this);
        super.dispose();
    }
}
