/*
 * Per-IDE-project controller that keeps the tool window's browsing state: the platform being
 * viewed, a filtered and sorted project list, and the project and bundle currently open. It
 * subscribes with Guava @Subscribe handlers on both listener registries. It turns account,
 * project, bundle, spot, message and tag events into model updates and tool-window calls. Slow
 * work runs in Task.Backgroundable jobs, and server calls for spots, messages and users run on
 * pooled threads. Each of the three task fields is non-null while its job is pending, so at most
 * one of each kind is queued at a time. Opening a design goes setupAndShowBundle, then a local
 * setup or a download, then showBundle, while setCurrentBundle fetches the bundle's spots,
 * messages and project users.
 */
package io.midemex.idea.plugin.service;

import com.google.common.eventbus.Subscribe;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import net.gcardone.junidecode.Junidecode;

import io.midemex.idea.plugin.PluginUtil;
import io.midemex.idea.plugin.Midemex;
import io.midemex.idea.plugin.common.AbstractProjectComponent;
import io.midemex.idea.plugin.common.Sort;
import io.midemex.idea.plugin.common.SortField;
import io.midemex.idea.plugin.common.SortOrder;
import io.midemex.idea.plugin.common.io.MultiPartProgressIndicator;
import io.midemex.idea.plugin.common.io.MultiPartProgressListener;
import io.midemex.idea.plugin.common.schedule.PooledTask;
import io.midemex.idea.plugin.common.schedule.RefreshProjectTask;
import io.midemex.idea.plugin.common.thread.ConditionalLaterInvocator;
import io.midemex.idea.plugin.common.ui.UIUtils;
import io.midemex.idea.plugin.common.ui.model.BundleModel;
import io.midemex.idea.plugin.common.ui.model.ProjectModel;
import io.midemex.idea.plugin.common.ui.model.ProjectType;
import io.midemex.idea.plugin.event.ProjectEvent;
import io.midemex.idea.plugin.event.ProjectsEvent;
import io.midemex.idea.plugin.event.TagSelectionChanged;
import io.midemex.idea.plugin.event.action.FeedbackEvent;
import io.midemex.idea.plugin.event.application.AccountStateChanged;
import io.midemex.idea.plugin.event.application.BundleDeleted;
import io.midemex.idea.plugin.event.application.BundleSpotCreated;
import io.midemex.idea.plugin.event.application.BundleSpotDeleted;
import io.midemex.idea.plugin.event.application.BundleSpotUpdated;
import io.midemex.idea.plugin.event.application.BundleSpotsUpdated;
import io.midemex.idea.plugin.event.application.MentioneesRefreshed;
import io.midemex.idea.plugin.event.application.MessageDeleted;
import io.midemex.idea.plugin.event.application.MessageReceived;
import io.midemex.idea.plugin.event.application.MessageUpdated;
import io.midemex.idea.plugin.event.application.MessagesReceived;
import io.midemex.idea.plugin.event.application.ProjectActivated;
import io.midemex.idea.plugin.event.application.ProjectArchived;
import io.midemex.idea.plugin.event.application.ProjectCreated;
import io.midemex.idea.plugin.event.application.ProjectDeleted;
import io.midemex.idea.plugin.event.application.ProjectUpdated;
import io.midemex.idea.plugin.event.application.SocketConnected;
import io.midemex.idea.plugin.event.application.TagsUpdated;
import io.midemex.idea.plugin.event.application.UnauthorizedResponseEvent;
import io.midemex.idea.plugin.event.application.UserLoggedIn;
import io.midemex.idea.plugin.event.application.UserLoggedOut;
import io.midemex.idea.plugin.http.HTTPException;
import io.midemex.idea.plugin.model.api.Bundle;
import io.midemex.idea.plugin.model.api.BundleSpot;
import io.midemex.idea.plugin.model.api.Message;
import io.midemex.idea.plugin.model.api.Position;
import io.midemex.idea.plugin.service.vd.VectorDrawable;
import io.midemex.idea.plugin.toolwindow.MidemexManager;
import io.midemex.idea.plugin.util.AssetUtil;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.NotNull;

public class UIController extends AbstractProjectComponent {
    private static final Logger LOG = Logger.getInstance(UIController.class);

    /**
     * Platform whose projects are listed; it is set to android in the constructor, and changing it
     * through setViewType drops the cached list.
     */
    private ProjectType viewType;
    /**
     * Cached, already filtered and sorted project list; null means not built yet. It is volatile
     * because background tasks replace it while UI code reads it, and it is always swapped as a
     * whole reference.
     */
    private volatile List<ProjectModel> projects;
    /**
     * Project whose designs are shown; handlers compare incoming project ids with it to ignore
     * unrelated events.
     */
    private ProjectModel currentProject;
    /**
     * Design open in the editor; spot and message handlers only accept data whose bundle id equals
     * its parent bundle id.
     */
    private BundleModel currentBundle;
    /**
     * Replaced in the constructor by the saved preference; null passed to setProjectsSort maps
     * back to this default.
     */
    private Sort projectsSort = UserPreferences.DEFAULT_SORT;
    /**
     * Project-name filter, kept trimmed or null; null or empty means no filtering in
     * refreshProjectsList.
     */
    private String projectsNameFilter;

    /**
     * Plain busy flags for readers of getUpdatingDesigns and getUpdatingProjects; nothing blocks
     * on them, and set only overwrites the previous value.
     */
    private AtomicBoolean updatingBundles = new AtomicBoolean(false);
    private AtomicBoolean updatingProjects = new AtomicBoolean(false);

    /**
     * Set when a download is created and cleared in that task's finish, so startDownloading
     * ignores new requests while one is pending.
     */
    private volatile Task.Backgroundable bundleDownloadTask;
    /**
     * Non-null from creation in runUpdateProjectsTask until the task's finished method runs; used
     * as the single-flight guard.
     */
    private volatile Task.Backgroundable updateProjectsTask;
    /**
     * Non-null from creation in initProjects until the task's finally block;
     * isInitializingProjects reports this.
     */
    private volatile Task.Backgroundable initProjectsTask;

    protected UIController(Project project) {
        super(project);
        viewType = ProjectType.android;
        final UserPreferences.Prefs userPrefs = UserPreferences.getInstance().getPrefs();
        projectsSort = userPrefs.getProjectsSortEnum();
        projectsNameFilter = userPrefs.getProjectsNameFilter();
        MidemexManager.registerEventListener(project, this);
        Midemex.registerEventListener(this);
    }

    /**
     * Looks up the single instance registered as a component of the given IDE project.
     */
    public static UIController getInstance(final Project project) {
        return project.getComponent(UIController.class);
    }

    @NotNull
    @Override
    public String getComponentName() {
        return "Midemex.Project.UIController";
    }

    /**
     * Unregisters from both registries before the base disposal so no handler runs against a
     * disposed component.
     */
    @Override
    public void disposeComponent() {
        MidemexManager.unregisterEventListener(getProject(), this);
        Midemex.unregisterEventListener(this);
        super.disposeComponent();
    }

    /**
     * Reports every bundle of every project held by ProjectService as closed for this IDE project,
     * keyed by its location hash, which is the same key setCurrentBundle uses to open and close
     * bundles.
     */
    private void disposeProjects() {
        final String projectHash = getProject().getLocationHash();
        for (ProjectModel projectModel: ProjectService.getInstance().getProjects().values()) {
            for (BundleModel bundleModel: projectModel.getBundles()) {
                bundleModel.bundleClosed(projectHash);
            }
        }
    }

    public ProjectType getViewType() {
        return viewType;
    }

    /**
     * Setting the same type returns early and keeps the cached list. A new type only nulls the
     * list, so the next getProjects rebuilds it for the new platform without posting an event.
     */
    public void setViewType(ProjectType viewType) {
        if (this.viewType == viewType) return;
        this.viewType = viewType;

        resetProjects();
    }

    public void showProjects() {
        MidemexManager.getInstance(getProject()).getToolWindowForm().showProjects();
    }

    public ProjectModel getCurrentProject() {
        return currentProject;
    }

    public void setCurrentProject(final ProjectModel currentProject) {
        this.currentProject = currentProject;
    }

    public void showCurrentProject() {
        if (currentProject != null) showProject(currentProject.getId());
    }

    public void showProject(final String projectId) {
        MidemexManager.getInstance(getProject()).getToolWindowForm().showProject(projectId);
    }

    /**
     * The order is tag selection, then the TagSelectionChanged event, then the bundle list
     * refresh, so listeners see the new selection before the filtered bundles change. Nothing
     * happens when no project is open.
     */
    public void selectTagsByName(final Set<String> tagNames) {
        if (currentProject == null) return;
        currentProject.selectTagsByName(tagNames);
        MidemexManager.postEvent(getProject(), new TagSelectionChanged(currentProject.getId()));
        currentProject.refreshBundlesList();
    }

    /**
     * The sort is persisted per project together with that project's current name filter, so
     * saving the sort does not wipe the saved filter.
     */
    public void setBundlesSort(final Sort sort) {
        if (currentProject == null) return;

        currentProject.setBundlesSort(sort);
        UserPreferences.getInstance().getPrefs().setProjectFilter(currentProject.getId(),
                sort, currentProject.getBundlesNameFilter());
    }

    public void saveProjectNameFilter(final String nameFilter) {
        if (currentProject == null) return;

        // trimToNull turns "  logo " into "logo" and a blank entry into null, which is stored as
        // no filter.
        final String filter = StringUtils.trimToNull(nameFilter);
        currentProject.setBundlesNameFilter(filter);
        UserPreferences.getInstance().getPrefs().setProjectFilter(currentProject.getId(),
                currentProject.getBundlesSort(),filter);
    }

    /**
     * Builds the list lazily and without posting UPDATE_FINISHED. Callers on any thread may
     * trigger the first build.
     */
    public List<ProjectModel> getProjects() {
        if (projects == null) refreshProjectsList(false);
        return projects;
    }

    /**
     * Linear search of the filtered list for the current platform. A null id returns null at once,
     * and projects hidden by the name filter are not found here even if ProjectService has them.
     */
    public ProjectModel getProject(final String projectId) {
        if (projectId == null) return null;
        for (ProjectModel projectModel: getProjects()) {
            if (projectId.equals(projectModel.getId())) {
                return projectModel;
            }
        }
        return null;
    }

    /**
     * Ignored until the project cache has been initialized. After recalculating every cached
     * project's role, it posts UPDATE_FINISHED for the open project from a pooled task so
     * onProjectEvent refreshes the workbench. currentProject is read again when that task runs.
     */
    @Subscribe
    public void accountStateChanged(final AccountStateChanged event) {
        final ProjectService projectService = ProjectService.getInstance();
        if (!projectService.isProjectsInitialized()) return;
        // reset all projects role
        for (ProjectModel projectModel: projectService.getProjects().values()) {
            projectModel.calculateRole();
        }
        if (currentProject != null) {
            new PooledTask() {
                @Override
                public void run() {
                    Midemex.postEvent(new ProjectEvent(currentProject.getId(), ProjectEvent.Event.UPDATE_FINISHED));
                }
            }.execute();
        }
    }

    @Subscribe
    public void userLoggedIn(final UserLoggedIn event) {
        initProjects();
    }

    /**
     * True while the init task is queued or running, because its field is cleared only in that
     * task's finally block.
     */
    public boolean isInitializingProjects() {
        return initProjectsTask != null;
    }

    /**
     * Two guards keep this to one run: a task already pending, or a cache ProjectService reports
     * as initialized.
     */
    private void initProjects() {
        if (isInitializingProjects()) return;

        if (ProjectService.getInstance().isProjectsInitialized()) return;

        // The task is not cancellable (the third argument is false). Inside it, the cache is
        // filled, then the list is built without notification, then a full update is queued, and
        // finally messaging connects. Any failure is logged at info level and skips the remaining
        // steps. The finally block clears the field and unlocks, so a later login can try again.
        initProjectsTask = new Task.Backgroundable(getProject(), "Initializing cache...", false) {
            @Override
            public void run(@NotNull final ProgressIndicator indicator) {
                lockProjects();
                try {
                    ProjectService.getInstance().initProjects();
                    refreshProjectsList(false);
                    runUpdateProjectsTask();
                    MessagingService.getInstance().connect();
                } catch (Exception e) {
                    LOG.info("Cannot init projects", e);
                    return;
                } finally {
                    initProjectsTask = null;
                    unlockProjects();
                }
            }
        };

        // The task object is built first and only queued through the invocator. The field is
        // already non-null at this point, so a second call arriving before queueing is ignored.
        new ConditionalLaterInvocator() {
            @Override
            public void execute() {
                initProjectsTask.queue();
            }
        }.start();
    }

    @Subscribe
    public void userLoggedOut(final UserLoggedOut event) {
        // Logging out is handled the same way as an unauthorized server response.
        onUnauthorizedAccess(null);
    }

    @Subscribe
    public void onUnauthorizedAccess(final UnauthorizedResponseEvent event) {
        // Messaging disconnects and the cached list is dropped. The next getProjects rebuilds it
        // from whatever ProjectService then holds.
        MessagingService.getInstance().disconnect();
        resetProjects();
    }

    @Subscribe
    public void onProjectCreated(ProjectCreated event) {
        // A new project only shows up after a full list update; runUpdateProjectsTask ignores the
        // call if one is already pending.
        runUpdateProjectsTask();
    }

    @Subscribe
    public void onProjectUpdated(ProjectUpdated event) {
        // Unknown project ids are ignored. Sync-enabled projects go to the sync queue with false
        // as the second argument (changeProjectSync passes true), and the others are refreshed
        // with a RefreshProjectTask.
        new ConditionalLaterInvocator() {
            @Override
            public void execute() {
                final ProjectService projectService = ProjectService.getInstance();
                final ProjectModel projectModel = projectService.getProject(event.getId());
                if (projectModel == null) return;
                if (projectModel.isSyncEnabled()) {
                    projectService.queueProjectSync(event.getId(), false);
                } else {
                    new RefreshProjectTask(getProject(), projectModel).queue();
                }
            }
        }.start();
    }

    @Subscribe
    public void onProjectDeleted(ProjectDeleted event) {
        removeProject(event.getId());
    }

    @Subscribe
    public void onProjectArchived(ProjectArchived event) {
        removeProject(event.getId());
    }

    /**
     * The project is removed from ProjectService first, so checkCurrentProject can detect that the
     * open project is gone. The cached list still holds the project until it is rebuilt, so
     * finding it there triggers a notifying rebuild. If the list was null, getProjects builds it
     * fresh without the project, and no second rebuild happens.
     */
    private void removeProject(String projectId) {
        ProjectService.getInstance().removeProject(projectId);
        checkCurrentProject();
        final ProjectModel projectModel = getProject(projectId);
        if (projectModel == null) return;
        refreshProjectsList(true);
    }

    /**
     * Acts only when an open project is no longer in ProjectService: it shows a dialog and returns
     * to the project list. currentProject itself is not cleared here.
     */
    private void checkCurrentProject() {
        if (currentProject == null) return;
        if (ProjectService.getInstance().getProject(currentProject.getId()) != null) return;

        new ConditionalLaterInvocator() {
            @Override
            public void execute() {
                Messages.showMessageDialog("You no longer have access to current project.",
                        "Midemex Project Access", null);
                showProjects();
            }
        }.start();

    }

    @Subscribe
    public void onProjectActivated(ProjectActivated event) {
        // An activated project is picked up through a full list update, like a created one.
        runUpdateProjectsTask();
    }

    @Subscribe
    public void onSocketConnected(SocketConnected event) {
        // Only a reconnection of a logged-in user triggers an update. The first connection is made
        // by initProjects, which queues its own update just before connecting.
        if (AuthorizationService.getInstance().isUserLoggedIn()
                && MessagingService.getInstance().isReconnected()
                ) {
            runUpdateProjectsTask();
        }
    }

    /**
     * Single-flight: it returns while a previous update task is pending. The task is cancellable
     * and marks projects as updating while it runs.
     */
    public void runUpdateProjectsTask() {
        if (updateProjectsTask != null) return;

        updateProjectsTask = new Task.Backgroundable(getProject(), "Updating projects...") {
            @Override
            public void run(@NotNull final ProgressIndicator indicator) {
                // A disposed IDE project returns before locking, so there is nothing to unlock.
                if (getProject().isDisposed()) return;

                lockProjects();
                // A one-part progress wrapper around the platform indicator, handed to
                // updateProjectsList as its progress listener.
                final MultiPartProgressIndicator progressIndicator
                        = new MultiPartProgressIndicator(indicator, 1);

                try {
                    updateProjectsList(progressIndicator);
                } catch (ProcessCanceledException e) {
                    // Other failures are swallowed because updateProjectsList has already logged
                    // them and posted UPDATE_FAILED.
                    finished(true);
                } catch (Exception ignored) {
                }
                finished(false);
            }

            @Override
            public void onCancel() {
                finished(true);
            }

            // Posts UPDATE_CANCELLED only for a cancelled run, then clears the single-flight field
            // and the busy flag so the next update can be queued. For a disposed IDE project it
            // returns first and leaves both untouched.
            public void finished(boolean cancelled) {
                if (getProject().isDisposed()) return;
                if (cancelled) {
                    MidemexManager.postEvent(getProject(), new ProjectsEvent(ProjectsEvent.Event.UPDATE_CANCELLED));
                }

                updateProjectsTask = null;
                unlockProjects();
            }
        };

        // start project list update
        new ConditionalLaterInvocator() {
            @Override
            public void execute() {
                updateProjectsTask.queue();
            }
        }.start();
    }

    /**
     * Returns true and schedules an error dialog only when MessagingService reports being offline.
     * setupAndShowBundle uses the result to skip starting a download.
     */
    public boolean showNoConnectionError() {
        if (!MessagingService.getInstance().isOffline()) return false;

        new ConditionalLaterInvocator() {
            @Override
            public void execute() {
                Messages.showMessageDialog(getProject(),
                        "Cannot connect to Midemex, please check your network connection.",
                        "Connection Error", null);
            }
        }.start();

        return true;
    }

    /**
     * Dropping the reference is enough to force a rebuild on the next getProjects; no event is
     * posted.
     */
    private void resetProjects() {
        if (projects == null) return;
        projects = null;
    }

    public Sort getProjectsSort() {
        return projectsSort;
    }

    public boolean setProjectsSort(Sort sort) {
        // A null sort falls back to the default. The sort is compared with != before storing, and
        // only a real change rebuilds the list with notification and persists the sort together
        // with the current name filter.
        if (sort == null) sort = UserPreferences.DEFAULT_SORT;
        boolean changed = projectsSort != sort;
        projectsSort = sort;

        if (changed) {
            refreshProjectsList(true);
            UserPreferences.getInstance().getPrefs().setProjectsFilter(projectsSort, projectsNameFilter);
        }

        return changed;
    }

    private void refreshProjectsList(boolean notify) {
        // The list returned by ProjectService for the current platform is filtered in place and
        // then sorted.
        final List<ProjectModel> newList = ProjectService.getInstance().getProjects(viewType.getPlatform());

        // filter by name
        if (!StringUtil.isEmpty(projectsNameFilter)) {
            for (Iterator<ProjectModel> it = newList.iterator(); it.hasNext(); ) {
                final ProjectModel projectModel = it.next();
                final String name = projectModel.getProject() == null ? null : projectModel.getProject().getName();
                // Case-insensitive substring match: the filter "app" keeps "My App" and "Applet"
                // and drops "Web". While a filter is set, projects with no name are always
                // dropped.
                if (StringUtil.isEmpty(name) || !name.toLowerCase().contains(projectsNameFilter.toLowerCase())) {
                    it.remove();
                }
            }
        }

        // The NAME field picks the name comparator, and any other field falls back to the time
        // comparator; the order is passed to either.
        Collections.sort(newList, projectsSort.getField() == SortField.NAME ? new ProjectNameComparator(projectsSort.getOrder())
                : new ProjectTimeComparator(projectsSort.getOrder()));
        // The finished list is published as one reference, so readers see either the old list or
        // the new one, never a half-sorted one.
        projects = newList;

        if (notify) {
            MidemexManager.postEvent(getProject(), new ProjectsEvent(ProjectsEvent.Event.UPDATE_FINISHED));
        }
    }

    public String getProjectsNameFilter() {
        return projectsNameFilter;
    }

    public boolean setProjectsNameFilter(String nameFilter) {
        // The filter is normalized with trimToNull before comparing. With "app" stored, " app "
        // gives "app" and reports no change. A blank entry gives null, which counts as a change
        // only if a filter was set. Only a change rebuilds the list and persists the filter with
        // the current sort.
        final String newFilter = StringUtils.trimToNull(nameFilter);

        final boolean changed;
        if (newFilter == null) {
            changed = projectsNameFilter != null;
        } else {
            changed = !newFilter.equals(projectsNameFilter);
        }

        projectsNameFilter = newFilter;
        if (changed) {
            refreshProjectsList(true);
            UserPreferences.getInstance().getPrefs().setProjectsFilter(projectsSort, projectsNameFilter);
        }
        return changed;
    }

    /**
     * Busy flags only: lock and unlock overwrite a single boolean, so nested lock calls are not
     * counted.
     */
    public void lockProjects() {
        updatingProjects.set(true);
    }

    public void unlockProjects() {
        updatingProjects.set(false);
    }

    public boolean getUpdatingProjects() {
        return updatingProjects.get();
    }

    /**
     * Same flag semantics as lockProjects, but for the bundles flag read by getUpdatingDesigns.
     */
    public void lockDesigns() {
        updatingBundles.set(true);
    }

    public void unlockDesigns() {
        updatingBundles.set(false);
    }

    public boolean getUpdatingDesigns() {
        return updatingBundles.get();
    }

    public BundleModel getCurrentBundle() {
        return currentBundle;
    }

    /**
     * A different previous bundle is reported closed under this IDE project's location hash. The
     * new one is reported opened, and its spots, messages and the open project's users are fetched
     * on pooled threads. Passing the same bundle again opens it and fetches again. Passing null
     * only closes the previous bundle.
     */
    public void setCurrentBundle(final BundleModel currentBundle) {
        if (this.currentBundle != currentBundle) {
            if (this.currentBundle != null) this.currentBundle.bundleClosed(getProject().getLocationHash());
        }
        this.currentBundle = currentBundle;
        if (currentBundle != null) {
            currentBundle.bundleOpened(getProject().getLocationHash());
            getSpotsAsync(currentBundle);
            getUsersAsync(currentProject);
        }
    }

    /**
     * Uses the position within the currently filtered bundles. An index of 0 or below yields null,
     * so the first bundle has no predecessor.
     */
    public BundleModel getPrevBundle() {
        if (currentProject == null || currentBundle == null) return null;

        final int index = currentProject.getFilteredBundleIndex(currentBundle);
        if (index <= 0) return null;

        return currentProject.getFilteredBundle(index-1);
    }

    public BundleModel getNextBundle() {
        if (currentProject == null || currentBundle == null) return null;

        final int index = currentProject.getFilteredBundleIndex(currentBundle);
        // With 5 filtered bundles the last index is 4: index 3 returns bundle 4, while index 4
        // returns null because 4 >= 5-1, as does a negative index.
        if (index < 0 || index >= currentProject.getFilteredBundlesCount()-1) return null;
        return currentProject.getFilteredBundle(index + 1);
    }

    /**
     * At the ends the neighbour is null, and that null is passed on to setupAndShowBundle.
     */
    public void showPrevBundle() {
        setupAndShowBundle(getPrevBundle());
    }

    public void showNextBundle() {
        setupAndShowBundle(getNextBundle());
    }

    public void showBundle(final BundleModel bundleModel, final String bundleId) {
        // The cached copy replaces the model's bundle only when its updatedAt equals the model's,
        // so an outdated cache entry is never shown.
        final Bundle cached = CacheService.getInstance().getBundle(bundleId);
        if (cached != null && cached.getUpdatedAt().equals(bundleModel.getBundle().getUpdatedAt())) {
            bundleModel.setBundle(cached);
        }
        setupAndShowBundle(bundleModel);
    }

    public void setupAndShowBundle(final BundleModel bundleModel) {
        // Reopening the bundle that is already open does nothing. If BundleService can set the
        // bundle up locally, it is shown at once. Otherwise it is downloaded, unless the offline
        // dialog has just been shown.
        if (currentBundle != null && currentBundle.equals(bundleModel)) return;
        if (BundleService.getInstance().setupBundle(bundleModel)) {
            showBundle(bundleModel);
        } else {
            if (!showNoConnectionError()) {
                startDownloading(bundleModel);
            }
        }
    }

    protected void showBundle(final BundleModel bundleModel) {
        // Silently does nothing unless the user is logged in and the bundle data includes bounds.
        // This is also how finish in startDownloading avoids showing incomplete data.
        if (!AuthorizationService.getInstance().isUserLoggedIn()) return;

        if (bundleModel == null
                || bundleModel.getBundle() == null
                || bundleModel.getBundle().getData() == null
                || bundleModel.getBundle().getData().getBounds() == null) return;

        new ConditionalLaterInvocator() {
            @Override
            public void execute() {
                MidemexManager.getInstance(getProject()).getToolWindowForm().showEditor(bundleModel);
            }
        }.start();
    }

    private void showError(final String message, final Exception e) {
        // Callers pass a message ending in ". ", so a failed download reads "Cannot download the
        // design. There may be network connection issues." for HTTP errors, or that prefix
        // followed by the exception's own message otherwise.
        final StringBuilder sb = new StringBuilder(message);
        if (e instanceof HTTPException) {
            sb.append("There may be network connection issues.");
        } else {
            sb.append(e.getMessage());
        }
        new ConditionalLaterInvocator() {
            @Override
            public void execute() {
                Messages.showMessageDialog(getProject(), sb.toString(), "Download Error", null);
            }
        }.start();
    }

    private void startDownloading(final BundleModel bundleModel) {
        // Single-flight: a null model or a pending download is ignored. The task title includes
        // the bundle's name.
        if (bundleModel == null || bundleDownloadTask != null) return;
        bundleDownloadTask = new Task.Backgroundable(getProject(),
                "Downloading " + bundleModel.getBundle().getName() + "...") {
            private Exception exception;
            @Override
            public void run(@NotNull final ProgressIndicator indicator) {
                // The exception is kept rather than thrown so finish can pick between showing the
                // bundle and reporting the error.
                try {
                    BundleService.getInstance().downloadBundle(bundleModel,
                            new io.midemex.idea.plugin.common.io.ProgressIndicator(indicator), true);
                } catch (Exception e) {
                    exception = e;
                }

                finish();
            }

            // Cancellation goes through the same finish path, so the field is cleared either way.
            @Override
            public void onCancel() {
                finish();
            }

            // Clearing the field first lets a new download start even while the result dialog is
            // pending.
            private void finish() {
                bundleDownloadTask = null;
                if (exception == null) {
                    showBundle(bundleModel);
                } else {
                    showError("Cannot download the design. ", exception);
                }
            }
        };

        bundleDownloadTask.queue();
    }

    /**
     * Spots are loaded before messages, on one pooled thread; a failure in either stops that
     * thread's work. The only failure handled is an HTTP error with code "error.project.archived",
     * which removes the project that is open when the error arrives. All other failures are
     * dropped.
     */
    public void getSpotsAsync(final BundleModel bundleModel) {
        ApplicationManager.getApplication().executeOnPooledThread(new Runnable() {
            @Override
            public void run() {
                try {
                    BundleService.getInstance().getSpots(bundleModel);
                    BundleService.getInstance().getMessages(bundleModel);
                } catch (Exception e) {
                    if (e instanceof HTTPException) {
                        final HTTPException httpException = (HTTPException)e;
                        if ("error.project.archived".equals(httpException.getErrCode())
                                && currentProject != null) {
                            removeProject(currentProject.getId());
                        }
                    }
                }
            }
        });
    }

    public void getUsersAsync(final ProjectModel projectModel) {
        // A null project is ignored, and lookup failures are dropped.
        if (projectModel == null) return;

        ApplicationManager.getApplication().executeOnPooledThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ProjectService.getInstance().getUsers(projectModel);
                } catch (Exception e) {
                    // ignore
                }
            }
        });
    }

    @Subscribe
    public void mentioneesRefreshed(MentioneesRefreshed event) {
        // Users are reloaded only while a design is open, since they are needed only then.
        if (currentBundle == null || currentProject == null) return;
        getUsersAsync(currentProject);
    }

    @Subscribe
    public void spotDeleted(final BundleSpotDeleted event) {
        final BundleSpot deletedSpot = event.getSpot();
        // Only spots belonging to the open bundle's parent bundle are handled. BundleSpotsUpdated
        // is posted only when deleteSpot reports that a spot was removed.
        if (currentBundle == null || !currentBundle.getParentBundleId().equals(deletedSpot.getBundle())) return;

        if ( currentBundle.deleteSpot(deletedSpot) ) {
            Midemex.postEvent(new BundleSpotsUpdated(currentBundle.getId()));
        }
    }

    @Subscribe
    public void spotCreated(final BundleSpotCreated event) {
        final BundleSpot createdSpot = event.getSpot();
        if (currentBundle == null || !currentBundle.getParentBundleId().equals(createdSpot.getBundle())) return;

        // "NEW_SUBMITTED_SPOT_ID" marks a locally submitted spot waiting for its server copy. When
        // one exists, the server data is copied into it and the canvas's submitted-spot layer is
        // updated. Otherwise the created spot is merged like any update.
        final BundleSpot spot = currentBundle.getSpot("NEW_SUBMITTED_SPOT_ID");
        if (spot !=null) {
            spot.copy(createdSpot);
            MidemexManager.getInstance(getProject()).getToolWindowForm().getWorkbench().getCanvas()
                    .getCanvasPane().getSpotLayers().updateSubmittedSpotLayer(createdSpot);
            Midemex.postEvent(new BundleSpotsUpdated(currentBundle.getId()));
        } else {
            spotUpdated(createdSpot);
        }
    }

    @Subscribe
    public void spotUpdated(final BundleSpotUpdated event) {
        final BundleSpot updatedSpot = event.getSpot();
        // The bundle check happens here, because the private overload assumes currentBundle is
        // non-null.
        if (currentBundle == null || !currentBundle.getParentBundleId().equals(updatedSpot.getBundle())) return;

        spotUpdated(updatedSpot);
    }

    /**
     * Copying into an existing spot with the same id keeps the same object, so anything already
     * holding it sees the new values. Unknown ids are added. Both paths post BundleSpotsUpdated.
     */
    private void spotUpdated(BundleSpot updatedSpot) {
        final BundleSpot spot = currentBundle.getSpot(updatedSpot.getId());
        if (spot != null) {
            spot.copy(updatedSpot);
        } else {
            currentBundle.addSpot(updatedSpot);
        }
        Midemex.postEvent(new BundleSpotsUpdated(currentBundle.getId()));
    }

    /**
     * Builds a local-only spot at (x, y) with the default color and the fixed id "NEW_SPOT_ID". It
     * goes through the public handler, so it passes the parent-bundle check and is added, or
     * overwrites an earlier spot with that id. No server call is made here.
     */
    public void addNewSpot(float x, float y) {
        if (currentBundle == null) return;

        BundleSpot newSpot = new BundleSpot();
        newSpot.setBundle(currentBundle.getParentBundleId());
        Position position = new Position();
        position.setLeft(x);
        position.setTop(y);
        newSpot.setPosition(position);
        newSpot.setHex(UIUtils.colorToHex(BundleSpot.COLOR_DEFAULT));
        newSpot.setId("NEW_SPOT_ID");
        spotUpdated(new BundleSpotUpdated(newSpot));
    }

    public void createSpotAsync(final BundleSpot newSpot, final String message) {
        if (currentBundle == null) return;

        // currentBundle is read when the pooled task runs, not when this method is called. A
        // failed create removes the local spot through spotDeleted and reports the error.
        ApplicationManager.getApplication().executeOnPooledThread(new Runnable() {
            @Override
            public void run() {
                try {
                    BundleService.getInstance().addSpot(currentBundle, newSpot, message);
                } catch (Exception e) {
                    spotDeleted(new BundleSpotDeleted(newSpot));
                    showError("Cannot create annotation. ", e);
                }
            }
        });
    }

    public void deleteSpotAsync(final BundleSpot spot) {
        if (currentBundle == null) return;

        // Fire-and-forget: a failed delete is ignored and the local model is not changed back.
        ApplicationManager.getApplication().executeOnPooledThread(new Runnable() {
            @Override
            public void run() {
                try {
                    BundleService.getInstance().deleteSpot(currentBundle, spot);
                } catch (Exception e) {
                    // ignore
                }
            }
        });
    }

    public void moveSpotAsync(final BundleSpot spot) {
        if (currentBundle == null) return;

        // Fire-and-forget like deleteSpotAsync: the new position is sent and any failure is
        // dropped.
        ApplicationManager.getApplication().executeOnPooledThread(new Runnable() {
            @Override
            public void run() {
                try {
                    BundleService.getInstance().moveSpot(currentBundle, spot);
                } catch (Exception ignored) {
                }
            }
        });
    }


    public void updateSpotAsync(final BundleSpot spot) {
        if (currentBundle == null) return;

        // Fire-and-forget edit; failures are ignored without touching the local spot.
        ApplicationManager.getApplication().executeOnPooledThread(new Runnable() {
            @Override
            public void run() {
                try {
                    BundleService.getInstance().editSpot(currentBundle, spot);
                } catch (Exception e) {
                    // ignore
                }
            }
        });
    }

    @Subscribe
    public void messageListReceived(MessagesReceived event) {
        // A local copy of currentBundle keeps the loop on one bundle even if another is opened
        // meanwhile. Only messages for its parent bundle id are added.
        final BundleModel bundle = currentBundle;
        if (bundle == null) return;

        for (Message msg: event.getMessages()) {
            if (bundle.getParentBundleId().equals(msg.getBundle())) {
                bundle.addMessage(msg);
            }
        }
    }

    @Subscribe
    public void messageReceived(MessageReceived event) {
        // isActualMessage has already checked that currentBundle is non-null and matches the
        // message's bundle.
        if (!isActualMessage(event.getMessage())) return;
        currentBundle.addMessage(event.getMessage());
    }

    @Subscribe
    public void messageUpdated(MessageUpdated event) {
        if (!isActualMessage(event.getMessage())) return;
        // An update is applied as delete then add, so the stored message is replaced by the
        // incoming one.
        currentBundle.deleteMessage(event.getMessage());
        currentBundle.addMessage(event.getMessage());
    }

    @Subscribe
    public void messageDeleted(MessageDeleted event) {
        if (!isActualMessage(event.getMessage())) return;
        currentBundle.deleteMessage(event.getMessage());
    }

    /**
     * False for a null message, when no design is open, or when the message belongs to a different
     * parent bundle.
     */
    private boolean isActualMessage(Message msg) {
        return currentBundle != null && msg != null && currentBundle.getParentBundleId().equals(msg.getBundle());
    }

    @Subscribe
    public void tagsUpdated(TagsUpdated event) {
        // Events without a bundle id are ignored. Only projects in the current filtered list are
        // updated, so projects hidden by platform or name filter get no tag metadata here.
        if (event.getBundleId() == null) return;

        for (ProjectModel projectModel: getProjects()) {
            if (!event.getProjectId().equals(projectModel.getId())) continue;
            projectModel.updateTagMetadata(event.getBundleId(), event.getTags());
            Midemex.postEvent(new ProjectEvent(event.getProjectId(), ProjectEvent.Event.PROJECT_UPDATED));
        }
    }

    public void changeProjectSync(ProjectModel projectModel, boolean toSync) {
        // Nothing happens when the flag already matches. Enabling queues a sync with true as the
        // second argument, and disabling hands the project to setSyncDisabled.
        if (projectModel.isSyncEnabled() == toSync) return;

        projectModel.setSyncEnabled(toSync);
        if (toSync) {
            ProjectService.getInstance().queueProjectSync(projectModel.getId(), true);
        } else {
            ProjectService.getInstance().setSyncDisabled(projectModel);
        }
    }

    public void updateProjectsList(MultiPartProgressListener progress) throws Exception {
        // UPDATE_STARTED is posted before the fetch, and each failure path posts its own outcome:
        // UPDATE_FINISHED from the notifying rebuild on success, or UPDATE_FAILED here.
        MidemexManager.postEvent(getProject(), new ProjectsEvent(ProjectsEvent.Event.UPDATE_STARTED));

        try {
            ProjectService.getInstance().updateProjects(viewType.getPlatform(), null, null);
            // Runs after the server update so an open project that vanished from it triggers the
            // access dialog.
            checkCurrentProject();
            // update projects with current filter
            refreshProjectsList(true);
        } catch(ProcessCanceledException e) {
            // Cancellation is rethrown unchanged and without UPDATE_FAILED, so the task's catch
            // can report it as cancelled.
            throw e;
        } catch (Exception e) {
            LOG.warn("Cannot update projects list", e);
            MidemexManager.postEvent(getProject(), new ProjectsEvent(ProjectsEvent.Event.UPDATE_FAILED));
            throw e;
        }
    }

    /**
     * The steps run in a fixed order: project, brandbook, bundle list, then preview images with
     * the given progress. The first failure skips the rest, is logged, and is reported as
     * UPDATE_FAILED for that project instead of being thrown.
     */
    public void updateProject(ProjectModel projectModel, MultiPartProgressIndicator progressIndicator) {
        try {
            ProjectService.getInstance().updateProject(projectModel);
            ProjectService.getInstance().updateProjectBrandbook(projectModel);
            BundleService.getInstance().updateBundlesList(projectModel, null, null);
            BundleService.getInstance().downloadPreviewImages(projectModel, progressIndicator);
        } catch (Exception e) {
            LOG.warn("Cannot update project " + projectModel.getProject().getName(), e);
            MidemexManager.postEvent(getProject(), new ProjectEvent(projectModel.getId(), ProjectEvent.Event.UPDATE_FAILED));
        }
    }


    public void createVdrawable(final VectorDrawable vd) {
        if (vd == null) return;
        // The suggested path is the first resource directory plus "/drawable/" plus the name
        // transliterated to ASCII and normalized as an Android resource name. Without resource
        // directories it falls back to the project base path.
        final List<VirtualFile> resDirs = UIUtils.getResourceDirs(getProject());
        final String initVal;
        if (resDirs.isEmpty()) initVal = getProject().getBasePath();
        else initVal = resDirs.get(0).getPath() + "/drawable/"
                + AssetUtil.normalizeAndroidResourceName(Junidecode.unidecode(vd.getName()), true);

        final String outPath = Messages.showInputDialog(getProject(), "Choose the path Vector Drawable is saved to:",
                "Save Vector Drawable", null, initVal, null);
        // A cancelled dialog returns null and nothing is written; the entered path is trimmed
        // before use.
        if (outPath == null) return;
        final File outFile = new File(StringUtil.trim(outPath));
        try {
            // After saving, the local file system is refreshed (true requests an asynchronous
            // refresh) and the file is added to version control. Any failure becomes a warning
            // notification naming the path.
            VectorGraphicsService.getInstance().saveVectorDrawable(vd, outFile);
            LocalFileSystem.getInstance().refresh(true);
            PluginUtil.addFilesToVcs(getProject(), Collections.singletonList(outFile));
        } catch (Exception e) {
            Midemex.notify("Cannot create Vector Drawable at " + outPath, MessageType.WARNING);
        }
    }

    @Subscribe
    public void onProjectEvent(final ProjectEvent event) {
        if (event == null) return;
        switch (event.getEvent()) {
            case UPDATE_FINISHED:
                // The update must be for the open project, and the rest only runs while a design
                // is open.
                if (currentProject == null || !currentProject.getId().equals(event.getProjectId())) break;
                if (currentBundle != null) {
                    new ConditionalLaterInvocator() {
                        @Override
                        public void execute() {
                            MidemexManager.getInstance(getProject()).getWorkbenchInfo().updateProjectSettings(currentProject);
                            MidemexManager.getInstance(getProject()).getToolWindowForm().getWorkbench().projectUpdated();
                        }
                    }.start();

                    // The open design is looked up again by parent bundle id in the refreshed
                    // project. The prompt appears only when that bundle exists and its version
                    // differs from the open one.
                    final BundleModel newBundle = currentProject.getBundle(currentBundle.getParentBundleId());
                    if (newBundle == null || newBundle.getBundle().getVersion() == currentBundle.getBundle().getVersion()) break;
                    new ConditionalLaterInvocator() {
                        @Override
                        public void execute() {
                            MidemexManager.getInstance(getProject()).getMainPanel().getMainToolbar().updateActionsImmediately();
                            // "Sure!" opens the new version through setupAndShowBundle and hides
                            // the notification; "No, thanks" only hides it. The two arrays are
                            // matched by position.
                            MidemexManager.getInstance(getProject()).getToolWindowForm().showNotification(
                                    "New version of the design has arrived. Do you want to open it?",
                                    new String[] {"Sure!", "No, thanks"},
                                    new Runnable[] {new Runnable() {
                                        @Override
                                        public void run() {
                                            setupAndShowBundle(newBundle);
                                            MidemexManager.getInstance(getProject()).getToolWindowForm()
                                                    .hideNotification();
                                        }
                                    }, new Runnable() {
                                        @Override
                                        public void run() {
                                            MidemexManager.getInstance(getProject()).getToolWindowForm()
                                                    .hideNotification();
                                        }
                                    }});
                        }
                    }.start();
                }

                break;
            case PROJECT_DELETED:
                removeProject(event.getProjectId());
                break;
        }
    }

    @Subscribe
    public void onBundleDeleted(final BundleDeleted event) {
        // Acts only when the deleted bundle is the open one in the open project. It refreshes that
        // project, tells the user, and returns to the project's bundle list.
        if (event == null) return;
        if (currentProject == null || !currentProject.getId().equals(event.getProjectId())) return;
        if (currentBundle == null || !currentBundle.getId().equals(event.getId())) return;

        new ConditionalLaterInvocator() {
            @Override
            public void execute() {
                new RefreshProjectTask(getProject(), currentProject).queue();
                Messages.showMessageDialog("The design is just deleted.",
                        "Design Deleted", null);
                showProject(currentProject.getId());
            }
        }.start();
    }

    @Subscribe
    public void onFeedback(FeedbackEvent e) {
        // The feedback URI comes from AuthorizationService and is opened with tryAnonymously set
        // to true.
        openSSOLink(AuthorizationService.getInstance().createURI("feedback").toString(),
                "Opening feedback page...", true);
    }

    /**
     * Opening runs in a non-cancellable background task with indeterminate progress, since the
     * link opening reports no progress.
     */
    public void openSSOLink(final String url, String title, final boolean tryAnonymously) {
        new Task.Backgroundable(getProject(), title, false) {
            @Override
            public void run(@NotNull ProgressIndicator indicator) {
                indicator.setIndeterminate(true);
                AuthorizationService.getInstance().openSSOLink(url, tryAnonymously);
            }
        }.queue();
    }

    /**
     * Projects without a project or a name sort first in ascending order and last in descending
     * order, and two such projects compare equal. Named projects use natural order, so "Project 2"
     * comes before "Project 10" in ascending order.
     */
    private class ProjectNameComparator implements Comparator<ProjectModel> {
        private SortOrder order;

        private ProjectNameComparator(SortOrder order) {
            this.order = order;
        }

        public int compare(ProjectModel p1, ProjectModel p2) {
            if (p1.getProject() == null || p1.getProject().getName() == null) {
                if (p2.getProject() == null || p2.getProject().getName() == null) return 0;
                return order == SortOrder.ASCENDING ? -1 : 1;
            }
            if (p2.getProject() == null || p2.getProject().getName() == null) {
                return order == SortOrder.ASCENDING ? 1 : -1;
            }
            // Descending swaps the arguments instead of negating the result.
            return order == SortOrder.ASCENDING ?
                    StringUtil.naturalCompare(p1.getProject().getName(), p2.getProject().getName())
                    : StringUtil.naturalCompare(p2.getProject().getName(), p1.getProject().getName());
        }

    }

    /**
     * Used for every sort field other than NAME; it orders projects by the project's
     * bundlesUpdatedAt.
     */
    private class ProjectTimeComparator implements Comparator<ProjectModel> {
        private SortOrder order;

        private ProjectTimeComparator(SortOrder order) {
            this.order = order;
        }

        public int compare(ProjectModel p1, ProjectModel p2) {
            // Projects with no bundlesUpdatedAt go first in ascending and last in descending
            // order; two such projects compare as equal.
            if (p1.getProject() == null || p1.getProject().getBundlesUpdatedAt() == null) {
                if (p2.getProject() == null || p2.getProject().getBundlesUpdatedAt() == null) return 0;
                return order == SortOrder.ASCENDING ? -1 : 1;
            }
            if (p2.getProject() == null || p2.getProject().getBundlesUpdatedAt() == null) {
                return order == SortOrder.ASCENDING ? 1 : -1;
            }
            // Ascending puts the earliest bundlesUpdatedAt first by that value's compareTo.
            // Descending swaps the operands instead of negating the result.
            return order == SortOrder.ASCENDING ?
                p1.getProject().getBundlesUpdatedAt().compareTo(p2.getProject().getBundlesUpdatedAt())
                : p2.getProject().getBundlesUpdatedAt().compareTo(p1.getProject().getBundlesUpdatedAt());
        }
    }
}
