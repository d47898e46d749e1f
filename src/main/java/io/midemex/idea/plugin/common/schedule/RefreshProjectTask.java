/*
 * Refreshes a project model inside a background IDE task. It first updates the project itself. It
 * then refreshes the brandbook in parallel with the bundle list and any missing preview images,
 * the latter two only when bundles changed or are inconsistent. Designs in this IDE project stay
 * locked until finish, which unlocks them and posts a finished, failed or cancelled event. The
 * progress bar is split into one part plus one per preview to download, and run blocks until every
 * API task has ended.
 */
package io.midemex.idea.plugin.common.schedule;

import com.google.common.collect.Lists;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;

import io.midemex.idea.plugin.Midemex;
import io.midemex.idea.plugin.common.io.MultiPartProgressIndicator;
import io.midemex.idea.plugin.common.ui.model.BundleModel;
import io.midemex.idea.plugin.common.ui.model.ProjectModel;
import io.midemex.idea.plugin.event.ProjectEvent;
import io.midemex.idea.plugin.event.application.BundlePreviewUpdated;
import io.midemex.idea.plugin.service.BundleService;
import io.midemex.idea.plugin.service.ProjectService;
import io.midemex.idea.plugin.service.UIController;

import java.util.List;
import java.util.Set;

public class RefreshProjectTask extends com.intellij.openapi.progress.Task.Backgroundable {

  private ProjectModel projectModel;
  private ApiExecutor executor;

  /**
   * Cleared only when updating the project itself throws.
   */
  private volatile boolean success = true;

  public RefreshProjectTask(Project project, ProjectModel projectModel) {
    super(project, "Updating project " + projectModel.getProject().getName() + "...");
    this.projectModel = projectModel;
  }

  public void run(ProgressIndicator indicator) {
    UIController.getInstance(getProject()).lockDesigns();
    Midemex.postEvent(new ProjectEvent(projectModel.getId(), ProjectEvent.Event.UPDATE_STARTED));
    // Starts as a single part; the bundle task widens it once it knows how many previews are
    // missing.
    MultiPartProgressIndicator progressIndicator = new MultiPartProgressIndicator(indicator, 1);
    try {
      ProjectService.getInstance().updateProject(projectModel);
    } catch (Exception e) {
      // The run stops before any executor exists, so finish reports failure exactly once.
      success = false;
      finish();
      return;
    }
    // onFinish fires after the last task ends or on cancel, and runs finish once.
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
      }
    });
    executor.submit(new ApiExecutor.Task() {
      @Override
      public void execute() throws Exception {
        // Bundles are refreshed only when the server reports bundle changes or the local bundle
        // set is inconsistent.
        if (projectModel.getUpdateInfo().isBundlesUpdated() || !projectModel.isBundlesConsistent(false)) {
          BundleService.getInstance().updateBundlesList(projectModel, null, null);
          Set<BundleModel> bundles = projectModel.getBundles();
          if (bundles == null) return;

          List<BundleModel> noPreviewBundles = Lists.newArrayList();
          for (BundleModel bundleModel : bundles) {
            if (!BundleService.getInstance().hasPreview(bundleModel)) {
              noPreviewBundles.add(bundleModel);
            }
          }
          if (progressIndicator != null) {
            // With 3 missing previews there are 4 parts of 0.25 each. This nextPart starts part 1
            // at 0, and each finished download raises the base by 0.25, reaching 0.75 after the
            // third.
            progressIndicator.setTotalParts(noPreviewBundles.size() + 1);
            progressIndicator.nextPart();
          }
          for (BundleModel bundleModel : noPreviewBundles) {
            // Submitted while this task is still running, so the group cannot finish before these
            // downloads end.
            executor.submit(new ApiExecutor.Task() {
              @Override
              public void execute() throws Exception {
                try {
                  BundleService.getInstance().downloadBundlePreviewImage(bundleModel, progressIndicator);
                } finally {
                  if (progressIndicator != null) {
                    // Advances in finally so a failed download still moves the bar; the event
                    // below is posted only on success.
                    progressIndicator.nextPart();
                  }
                }
                Midemex.postEvent(new BundlePreviewUpdated(bundleModel.getId()));
              }
            });
          }
        }
      }
    });
    // Blocks this background thread until every task has ended, then cancels the executor.
    executor.sleep();
  }

  private void finish() {
    ProjectEvent.Event event;
    // Cancellation is checked first, so a cancelled run reports cancelled even if success was
    // cleared.
    if (executor != null && executor.isCancelled()) {
      event = ProjectEvent.Event.UPDATE_CANCELLED;
    } else {
      if (!success) {
        event = ProjectEvent.Event.UPDATE_FAILED;
      } else {
        event = ProjectEvent.Event.UPDATE_FINISHED;
      }
    }
    UIController.getInstance(getProject()).unlockDesigns();
    Midemex.postEvent(new ProjectEvent(projectModel.getId(), event));
  }

  @Override
  public void onCancel() {
    // Before the executor exists there is nothing to cancel.
    if (executor != null) {
      executor.cancel();
    }
  }

}
