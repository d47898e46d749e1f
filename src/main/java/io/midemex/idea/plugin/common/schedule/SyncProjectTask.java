/*
 * Synchronizes a project model with the server in a background IDE task and downloads the data of
 * each bundle that lacks it. It marks the project as sync-enabled and updates it. It then
 * refreshes the brandbook in parallel with the bundle list, the latter only when bundles changed
 * or are inconsistent. After the list, one download task is submitted per bundle without data.
 * Designs are locked in every open IDE project currently showing this project model; finish
 * unlocks them and posts the result event, and on success it also notifies about updates. Progress
 * uses ten fixed parts advanced as steps complete.
 */
package io.midemex.idea.plugin.common.schedule;

import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;

import io.midemex.idea.plugin.Midemex;
import io.midemex.idea.plugin.common.io.MultiPartProgressIndicator;
import io.midemex.idea.plugin.common.ui.model.BundleModel;
import io.midemex.idea.plugin.common.ui.model.ProjectModel;
import io.midemex.idea.plugin.event.ProjectEvent;
import io.midemex.idea.plugin.service.BundleService;
import io.midemex.idea.plugin.service.ProjectService;
import io.midemex.idea.plugin.service.UIController;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class SyncProjectTask extends com.intellij.openapi.progress.Task.Backgroundable {

    private ProjectModel projectModel;
    private ApiExecutor executor;

    /**
     * Cleared when the project update throws or when any bundle download fails. One failed bundle
     * marks the whole sync as failed while the other downloads continue.
     */
    private volatile boolean success = true;

    public SyncProjectTask(ProjectModel projectModel) {
        // Created without an IDE project; locking and unlocking walk all open projects instead.
        super(null, "Syncing project " + projectModel.getProject().getName() + "...");
        this.projectModel = projectModel;
    }

    public ProjectModel getProjectModel() {
        return projectModel;
    }

    @Override
    public void run(@NotNull ProgressIndicator indicator) {
        // A null model ends the run before anything is locked or posted.
        if (projectModel == null) return;
        lockDesigns();
        ProjectService.getInstance().setSyncEnabled(projectModel);
        Midemex.postEvent(new ProjectEvent(projectModel.getId(), ProjectEvent.Event.UPDATE_STARTED));
        // Ten parts are fixed and never resized. The project update, the brandbook, the bundle
        // list and each download each advance one part. With 3 downloads the last step enters part
        // 6, so the base is 0.5. Beyond the tenth part, nextPart does nothing and the base stays
        // at 0.9.
        MultiPartProgressIndicator progressIndicator = new MultiPartProgressIndicator(indicator, 10);
        try {
            ProjectService.getInstance().updateProject(projectModel);
            progressIndicator.nextPart();
        } catch (Exception e) {
            // As in the refresh task, the run stops after a failure, so finish is reached once.
            success = false;
            finish();
            return;
        }
        executor = new ApiExecutor(true) {
            @Override
            public void onFinish() {
                finish();
            }
        };
        executor.submit(new ApiExecutor.Task() {
            @Override
            public void execute() throws Exception {
                ProjectService.getInstance().updateProjectBrandbook(projectModel);
                progressIndicator.nextPart();
            }
        });
        executor.submit(new ApiExecutor.Task() {
            @Override
            public void execute() throws Exception {
                if (projectModel.getUpdateInfo().isBundlesUpdated() || !projectModel.isBundlesConsistent(true)) {
                    BundleService.getInstance().updateBundlesList(projectModel, null, null);
                    Set<BundleModel> bundles = projectModel.getBundles();
                    if (bundles == null) return;
                    // Advances even when no bundle turns out to need downloading.
                    progressIndicator.nextPart();
                    Set<BundleModel> bundlesToDownload = new HashSet<>();
                    for (BundleModel bundle : bundles) {
                        // Only bundles with no local data are queued for download.
                        if (!BundleService.getInstance().hasData(bundle)) {
                            bundlesToDownload.add(bundle);
                        }
                    }
                    for (BundleModel bundle : bundlesToDownload) {
                        executor.submit(new ApiExecutor.Task() {
                            @Override
                            public void execute() throws Exception {
                                try {
                                    BundleService.getInstance().downloadBundle(bundle, progressIndicator, false);
                                } catch (ProcessCanceledException pce) {
                                    throw pce;
                                } catch (Exception e) {
                                    success = false;
                                } finally {
                                    // The bar advances for a failed download as well as a
                                    // successful one.
                                    if (progressIndicator != null) {
                                        progressIndicator.nextPart();
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });
        // Waits for the whole task tree to end, then cancels the executor.
        executor.sleep();
    }

    private void finish() {
        ProjectEvent.Event event;
        // Cancellation takes precedence over failure.
        if (executor != null && executor.isCancelled()) {
            event = ProjectEvent.Event.UPDATE_CANCELLED;
        } else {
            if (!success) {
                event = ProjectEvent.Event.UPDATE_FAILED;
            } else {
                event = ProjectEvent.Event.UPDATE_FINISHED;
                // Update notifications are sent only after a successful sync.
                ProjectService.getInstance().notifyOnUpdates(projectModel);
            }
        }
        unlockDesigns();
        Midemex.postEvent(new ProjectEvent(projectModel.getId(), event));
    }

    @Override
    public void onCancel() {
        if (executor != null) {
            // Cancelling the IDE task cancels all outstanding API tasks.
            executor.cancel();
        }
    }

    /**
     * Locks every open IDE project whose current model has the same id. unlockDesigns checks the
     * current model again at finish time, so it matches whatever is shown at that moment.
     */
    private void lockDesigns() {
        for (Project project : ProjectManager.getInstance().getOpenProjects()) {
            UIController uiController = UIController.getInstance(project);
            ProjectModel currentProject = uiController.getCurrentProject();
            if (currentProject != null && currentProject.getId().equals(projectModel.getId())) {
                uiController.lockDesigns();
            }
        }
    }

    private void unlockDesigns() {
        for (Project project : ProjectManager.getInstance().getOpenProjects()) {
            UIController uiController = UIController.getInstance(project);
            ProjectModel currentProject = uiController.getCurrentProject();
            if (currentProject != null && currentProject.getId().equals(projectModel.getId())) {
                uiController.unlockDesigns();
            }
        }
    }

}
