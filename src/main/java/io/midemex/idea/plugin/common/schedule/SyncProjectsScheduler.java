/*
 * Keeps a queue of project ids waiting to be synced and runs at most one sync task at a time,
 * driven by a Guava scheduled service that ticks once a second. Callers add ids through
 * syncProjectNow or queueProject. On each tick where a user is logged in and a project is open,
 * checkSync takes the front entry once it is due, removes it and builds a SyncProjectTask from the
 * project model that ProjectService returns. While that task is held in syncTask, no other entry
 * is picked; the task clears syncTask at the end of its run, and the stop methods clear it when
 * they cancel the task.
 */
package io.midemex.idea.plugin.common.schedule;

import com.google.common.util.concurrent.AbstractScheduledService;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.ProjectManager;

import io.midemex.idea.plugin.common.thread.ConditionalLaterInvocator;
import io.midemex.idea.plugin.common.ui.model.ProjectModel;
import io.midemex.idea.plugin.service.AuthorizationService;
import io.midemex.idea.plugin.service.ProjectService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

public class SyncProjectsScheduler extends AbstractScheduledService {
    private static final int SCHEDULER_PERIOD = 1;
    private static final int SYNC_DELAY = 10; // 10 sec.
    /**
     * Maps each queued project id to the time it was queued in milliseconds, or to null when it
     * must sync without waiting; queuing the same id again replaces its earlier value.
     */
    private Map<String, Long> projectIds;
    private ProjectsComparator projectsComparator;
    /**
     * The task now running, or null. It is volatile because the task's run clears it while callers
     * of the public methods read it.
     */
    private volatile SyncProjectTask syncTask = null;

    public SyncProjectsScheduler() {
        projectIds = new HashMap<>();
        projectsComparator = new ProjectsComparator();
    }

    @Override
    protected Scheduler scheduler() {
        // The first tick comes at once and then one every SCHEDULER_PERIOD second, so a delayed
        // entry starts up to about one second after its delay has passed.
        return Scheduler.newFixedRateSchedule(0, SCHEDULER_PERIOD, TimeUnit.SECONDS);
    }

    @Override
    protected void runOneIteration() throws Exception {
        if (!canRun()) {
            return;
        }
        checkSync();
    }

    /**
     * Queues the project for sync without the delay.
     */
    public void syncProjectNow(String projectId) {
        queueProject(projectId, null);
    }

    /**
     * Service will sync the project after 10 sec (delayed sync)
     */
    public void queueProject(String projectId) {
        queueProject(projectId, System.currentTimeMillis());
    }

    public String getSyncingProjectId() {
        // Read once into a local so the null check and the getId call see the same task even if
        // syncTask is cleared in between.
        SyncProjectTask task = syncTask;
        return task == null ? null : task.getProjectModel().getId();
    }

    public boolean isPlannedForSync(String projectId) {
        // True while the id waits in the queue and also while its sync is running.
        return projectIds.containsKey(projectId) || projectId.equals(getSyncingProjectId());
    }

    /**
     * Synchronized like checkSync, so entries are never added while the queue is being sorted and
     * trimmed. Null ids are dropped here.
     */
    private synchronized void queueProject(String projectId, Long currentTime) {
        if (projectId == null) {
            return;
        }
        projectIds.put(projectId, currentTime);
    }

    private synchronized void checkSync() {
        // Only one sync runs at a time; queued ids wait until the running task clears syncTask.
        if (projectIds.isEmpty() || syncTask != null) {
            return;
        }

        List<Map.Entry<String, Long>> ids = new ArrayList<>(projectIds.entrySet());
        // Sorting puts null-valued entries first and then the oldest timestamp, so immediate entries
        // are examined before delayed ones.
        Collections.sort(ids, projectsComparator);

        // Only the first entry in sorted order is examined per tick. Example: with queue {a=null,
        // b=5000, c=2000} the order is a, c, b, so a syncs now and c is checked on a later tick.
        Map.Entry<String, Long> id = ids.get(0);
        if (id.getKey() == null) { //ignore projects without ID
            projectIds.remove(id.getKey());
            return;
        }
        // sync immediately or once the delay has passed
        if (id.getValue() == null || (System.currentTimeMillis() - id.getValue()) > (SYNC_DELAY * 1000)) {
            // With SYNC_DELAY of 10 the bound is 10000 ms: an entry queued at 1000 is still
            // waiting at 11000 and is due at 11001, since the test is strictly greater. The entry
            // leaves the queue before the sync starts, so if syncProject finds no project model
            // the id is dropped, not retried.
            projectIds.remove(id.getKey());
            syncProject(id.getKey());
        }
    }

    private void syncProject(String projectId) {
        ProjectService projectService = ProjectService.getInstance();
        ProjectModel projectModel = projectService.getSyncedProject(projectId);
        if (projectModel == null) {
            return;
        }

        // The override clears syncTask after the work in super.run, which lets a later checkSync
        // pick the next entry.
        syncTask = new SyncProjectTask(projectModel) {
            @Override
            public void run(@NotNull ProgressIndicator indicator) {
                super.run(indicator);
                syncTask = null;
            }
        };
        new ConditionalLaterInvocator() {
            @Override
            public void execute() {
                syncTask.queue();
            }
        }.start();
    }

    private boolean canRun() {
        if (!AuthorizationService.getInstance().isUserLoggedIn())
            return false;
        if (ProjectManager.getInstance().getOpenProjects().length == 0)
            return false;
        return true;
    }

    /**
     * Stop scheduler and clear the queue
     */
    public void stop() {
        // Empties the queue and cancels any running task before asking the Guava service to stop.
        projectIds.clear();
        SyncProjectTask task = syncTask;
        if (task != null) {
            task.onCancel();
            syncTask = null;
        }
        stopAsync();
    }

    public void stop(String projectId) {
        if (projectId == null) {
            return;
        }
        projectIds.remove(projectId);
        SyncProjectTask task = syncTask;
        // The running task is cancelled only if it belongs to this id; other queued ids stay.
        if (task != null && projectId.equals(task.getProjectModel().getId())) {
            task.onCancel();
            syncTask = null;
        }
    }

    /**
     * Entries with a null key sort after all others, entries with a null value before all other
     * keyed entries; two timestamped entries compare by time, earliest first.
     */
    private static class ProjectsComparator implements Comparator<Map.Entry<String, Long>> {
        @Override
        public int compare(Map.Entry<String, Long> o1, Map.Entry<String, Long> o2) {
            if (o1.getKey() == null) {
                return o2.getKey() == null ? 0 : 1;
            }
            if (o2.getKey() == null) {
                return -1;
            }
            if (o1.getValue() == null) {
                return o2.getValue() == null ? 0 : -1;
            }
            if (o2.getValue() == null) {
                return 1;
            }
            return o1.getValue().compareTo(o2.getValue());
        }

    }

}
