/*
 * Keeps an in-memory map of project models keyed by project id, seeded by initProjects from the
 * synced-project list in user preferences and the local cache, then refreshed from the API by
 * updateProjects and updateProject. While projects is null (before initProjects, after logout or a
 * 401 response), getProjects returns an empty map and isProjectsInitialized is false. A
 * SyncProjectsScheduler is created lazily, on the first queued sync or at the end of initProjects,
 * and stopped on logout. Changes are announced by posting ProjectEvent objects through
 * Midemex.postEvent, and the service subscribes itself to application events at construction.
 */
package io.midemex.idea.plugin.service;

import com.google.common.collect.Maps;
import com.google.common.eventbus.Subscribe;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.ui.MessageType;

import io.midemex.idea.plugin.PluginUtil;
import io.midemex.idea.plugin.Midemex;
import io.midemex.idea.plugin.common.Sort;
import io.midemex.idea.plugin.common.schedule.SyncProjectsScheduler;
import io.midemex.idea.plugin.common.ui.model.BundleModel;
import io.midemex.idea.plugin.common.ui.model.ProjectModel;
import io.midemex.idea.plugin.event.ProjectEvent;
import io.midemex.idea.plugin.event.application.InitCacheFinished;
import io.midemex.idea.plugin.event.application.InitCacheStarted;
import io.midemex.idea.plugin.event.application.SocketConnected;
import io.midemex.idea.plugin.event.application.UnauthorizedResponseEvent;
import io.midemex.idea.plugin.event.application.UserLoggedOut;
import io.midemex.idea.plugin.http.HTTPException;
import io.midemex.idea.plugin.model.ObjectWithResponse;
import io.midemex.idea.plugin.model.api.Brandbook;
import io.midemex.idea.plugin.model.api.BrandbookFont;
import io.midemex.idea.plugin.model.api.Bundle;
import io.midemex.idea.plugin.model.api.FontItem;
import io.midemex.idea.plugin.model.api.Platform;
import io.midemex.idea.plugin.model.api.Project;
import io.midemex.idea.plugin.model.api.ResponseEnvelope;
import io.midemex.idea.plugin.model.api.User;
import io.midemex.idea.plugin.util.AssetUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ProjectService {
    private static final Logger LOG = Logger.getInstance(ProjectService.class);
    /**
     * Null whenever no scheduler is running; set only by startSyncProjectsScheduler and cleared by
     * stopSyncProjectsScheduler, so every use checks for null or goes through the starter.
     */
    private SyncProjectsScheduler syncProjectsScheduler;
    /**
     * Null means "not initialized"; otherwise a ConcurrentHashMap built by initProjects. Volatile
     * so a map swapped in by initProjects, or cleared on logout, is seen by other threads.
     */
    private volatile Map<String, ProjectModel> projects;

    public ProjectService() {
        // Registration is what delivers the @Subscribe handlers below (logout, unauthorized
        // response, socket connected).
        Midemex.registerEventListener(this);
    }

    public static ProjectService getInstance() {
        return ServiceManager.getService(ProjectService.class);
    }

    public boolean isPlannedForSync(String projectId) {
        return syncProjectsScheduler == null ? false : syncProjectsScheduler.isPlannedForSync(projectId);
    }

    /**
     * Lazily creates and starts the scheduler, then queues an immediate sync of every sync-enabled
     * project; later calls just return the running instance.
     */
    private SyncProjectsScheduler startSyncProjectsScheduler() {
        if (syncProjectsScheduler == null) {
            syncProjectsScheduler = new SyncProjectsScheduler();
            syncProjectsScheduler.startAsync();
            resyncProjectsNow();
        }
        return syncProjectsScheduler;
    }

    /**
     * Requires syncProjectsScheduler to be non-null; both callers ensure that first.
     */
    private void resyncProjectsNow() {
        for (ProjectModel syncedProject: getSyncedProjects()) {
            syncProjectsScheduler.syncProjectNow(syncedProject.getId());
        }
    }

    private void stopSyncProjectsScheduler() {
        if (syncProjectsScheduler != null) {
            syncProjectsScheduler.stop();
            syncProjectsScheduler = null;
        }
    }

    /**
     * Records id and name in preferences so initProjects can rebuild this project after a restart;
     * it does not queue a sync itself.
     */
    public void setSyncEnabled(ProjectModel projectModel) {
        if (projectModel == null) {
            return;
        }
        projectModel.setSyncEnabled(true);
        UserPreferences.getInstance().getPrefs().addSyncedProject(projectModel.getId(), projectModel.getProject().getName());
    }

    public void setSyncDisabled(ProjectModel projectModel) {
        if (projectModel == null) {
            return;
        }
        projectModel.setSyncEnabled(false);
        // Cancels only this project's sync; the scheduler keeps serving other projects.
        if (syncProjectsScheduler != null) {
            syncProjectsScheduler.stop(projectModel.getId());
        }
        UserPreferences.getInstance().getPrefs().removeSyncedProject(projectModel.getId());
    }

    /**
     * Ids that are not in the project map are ignored. asap=true asks for an immediate sync,
     * otherwise the id is queued; either way the scheduler is started if needed.
     */
    public void queueProjectSync(String projectId, boolean asap) {
        ProjectModel project = getProject(projectId);
        if (project != null) {
            if (asap) {
                startSyncProjectsScheduler().syncProjectNow(projectId);
            } else {
                startSyncProjectsScheduler().queueProject(projectId);
            }
        }
    }

    @Subscribe
    public void userLoggedOut(UserLoggedOut event) {
        stopSyncProjectsScheduler();
        // Dropping the map makes getProjects return an empty map until initProjects runs again.
        projects = null;
    }

    @Subscribe
    public void onUnauthorizedAccess(UnauthorizedResponseEvent event) {
        // A 401 response is handled exactly like a logout.
        userLoggedOut(null);
    }

    @Subscribe
    public void onSocketConnected(SocketConnected event) {
        // Only a reconnection triggers a resync, and only if the scheduler is already running.
        if (syncProjectsScheduler != null && MessagingService.getInstance().isReconnected()) {
            resyncProjectsNow();
        }
    }

    public void notifyOnUpdates(ProjectModel projectModel) {
        ProjectModel.UpdateInfo updateInfo = projectModel.getUpdateInfo();
        StringBuilder sb = new StringBuilder();
        // Returns before any text is built when neither flag is set.
        if (!updateInfo.isBundlesUpdated() && !updateInfo.isProjectUpdated()) {
            return; // nothing has been updated
        }
        sb.append("Project \"").append(projectModel.getProject().getName()).append("\" is updated.");
        // The "new designs" line needs more than one counted update: with 2 new bundles and an
        // update count of 1 it is omitted.
        if (updateInfo.getNewBundlesCount() > 0 && updateInfo.getUpdateCount() > 1) {
            newLine(sb);
            sb.append("New designs: ").append(updateInfo.getNewBundlesCount()).append('.');
        }
        if (updateInfo.getUpdatedBundlesCount() > 0) {
            newLine(sb);
            sb.append("Updated designs: ").append(updateInfo.getUpdatedBundlesCount()).append('.');
        }

        Midemex.notify(sb.toString(), MessageType.INFO);
    }

    /**
     * The header is always appended first, so here this always adds a single space between
     * sentences.
     */
    private void newLine(StringBuilder sb) {
        if (sb.length() > 0) {
            sb.append(' ');
        }
    }

    /**
     * Merges the server list into the existing map: unknown ids are added, known ones get
     * UpdateInfo flags recomputed, and ids missing from the response are removed. A 401 yields an
     * empty list instead of an exception; other failures are logged and rethrown.
     */
    public Collection<ProjectModel> updateProjects(Platform platform, Sort sort, String nameFilter) throws Exception {
        List<Project> updatedProjects;
        try {
            updatedProjects = ApiService.get().getProjects(platform, sort, nameFilter);
        } catch (Exception e) {
            if (e instanceof HTTPException) {
                HTTPException httpException = (HTTPException) e;
                if (httpException.getCode() == 401) {
                    return Collections.emptyList();
                }
            }
            LOG.info("Cannot retrieve projects list", e);
            throw e;
        }

        // collect all projects that need to be deleted
        Map<String, ProjectModel> prjsToDelete = Maps.newHashMap(getProjects());

        for (Project newProject : updatedProjects) {
            ProjectModel oldProject = prjsToDelete.get(newProject.getId());
            if (oldProject == null) {
                // New projects get a fresh model, which addProject fills from the cache when
                // possible.
                addProject(newProject, null);
                continue;
            }

            Project oldApiProject = oldProject.getProject();

            ProjectModel.UpdateInfo updateInfo = oldProject.getUpdateInfo();
            // Flags from a previous refresh are cleared before being recomputed from timestamps.
            updateInfo.reset();

            updateInfo.setProjectUpdated(!oldApiProject.getUpdatedAt().equals(newProject.getUpdatedAt()));

            // let's check bundles' last version of data
            updateInfo.setBundlesUpdated(!oldApiProject.getBundlesUpdatedAt().equals(newProject.getBundlesUpdatedAt()));
            // A bundle timestamp change replaces the project silently; only a project timestamp
            // change posts PROJECT_UPDATED.
            if (updateInfo.isBundlesUpdated()) {
                oldProject.setProject(newProject);
            }
            if (updateInfo.isProjectUpdated()) {
                oldProject.setProject(newProject);
                Midemex.postEvent(new ProjectEvent(oldProject.getId(), ProjectEvent.Event.PROJECT_UPDATED));
            }
            // Whatever remains in prjsToDelete after this loop was not returned by the server.
            prjsToDelete.remove(newProject.getId());
        }

        for (String projectId: prjsToDelete.keySet()) {
            getProjects().remove(projectId);
        }

        // Returns the live values view of the map, not a copy.
        return getProjects().values();
    }

    public Project getApiProject(String projectId) throws Exception {
        ObjectWithResponse<Project> resp = ApiService.get().getProject(projectId);
        return resp.getObject();
    }

    /**
     * Fetches one project, stores it in the model, saves the raw response to the cache, and posts
     * PROJECT_UPDATED when either timestamp changed or data appeared for the first time. On 404,
     * 403 or the archived error code the project is removed and PROJECT_DELETED posted; every
     * HTTPException is rethrown.
     */
    public void updateProject(ProjectModel projectModel) throws Exception {
        try {
            ObjectWithResponse<Project> resp = ApiService.get().getProject(projectModel.getId());
            Project newProject = resp.getObject();
            Project oldProject = projectModel.getProject();

            projectModel.setProject(newProject);
            projectModel.updateProjectTags();

            // A non-null raw response makes addProject write the project to the cache; it also
            // re-adds the model if the id had been removed from the map.
            addProject(newProject, resp.getRawResponse());

            ProjectModel.UpdateInfo updateInfo = projectModel.getUpdateInfo();
            updateInfo.reset();
            // Timestamps are compared against the project held before replacement; a placeholder
            // from initProjects carries epoch dates, so any real server date marks it updated.
            updateInfo.setProjectUpdated(!oldProject.getUpdatedAt().equals(newProject.getUpdatedAt()));
            updateInfo.setBundlesUpdated(!oldProject.getBundlesUpdatedAt().equals(newProject.getBundlesUpdatedAt()));

            if (updateInfo.isProjectUpdated() ||
                updateInfo.isBundlesUpdated() ||
                (!oldProject.hasData() && newProject.hasData())) {
                Midemex.postEvent(new ProjectEvent(oldProject.getId(), ProjectEvent.Event.PROJECT_UPDATED));
            }
        } catch (HTTPException httpException) {
            if (httpException.getCode() == 404 || httpException.getCode() == 403 ||
                    "error.project.archived".equals(httpException.getErrCode())) {
                removeProject(projectModel.getId());
                Midemex.postEvent(new ProjectEvent(projectModel.getId(), ProjectEvent.Event.PROJECT_DELETED));
            }
            throw httpException;
        } catch (Exception e) {
            LOG.warn("Cannot update project", e);
            throw e;
        }
    }

    /**
     * A failed brandbook download is only logged; the locally stored brandbook is still used. Font
     * files are bound only for fonts with info, a matching brandbook font and an existing file on
     * disk, keyed by AssetUtil.getFontId. BRANDBOOK_UPDATED is posted in every case that reaches
     * the end.
     */
    public void updateProjectBrandbook(final ProjectModel projectModel) throws Exception {
        Project apiProject = projectModel.getProject();
        String brandbookId = apiProject.getBrandbook();
        try {
            BrandbookService.getInstance().updateBrandbook(brandbookId);
        } catch (Exception e) {
            LOG.info("Cannot update brandbook for project " + projectModel.getId());
        }
        Brandbook bb = BrandbookService.getInstance().getBrandbook(brandbookId);
        if (bb != null) {
            // bind downloaded brandbook's fonts
            Map<String, File> files = Maps.newHashMap();
            List<FontItem> fonts = apiProject.getData().getFonts();
            if (fonts != null && !fonts.isEmpty()) {
                for (FontItem fontItem: fonts) {
                    if (fontItem.getInfo() == null) {
                        continue;
                    }
                    BrandbookFont bbFont = bb.findFont(fontItem);
                    if (bbFont == null) {
                        continue;
                    }
                    File fontFile = PluginUtil.getBrandbookFontFile(brandbookId, bbFont.getFileName());
                    if (!fontFile.exists()) {
                        continue;
                    }
                    files.put(AssetUtil.getFontId(fontItem), fontFile);
                }
            }
            projectModel.setFontFiles(files);
        } else {
            // Without a brandbook the font map is cleared to null rather than an empty map.
            projectModel.setFontFiles(null);
        }
        Midemex.postEvent(new ProjectEvent(projectModel.getId(), ProjectEvent.Event.BRANDBOOK_UPDATED));
    }

    /**
     * Sends the model's current bundle order to the server; failures are logged and rethrown.
     */
    public void updateManualOrder(final ProjectModel projectModel) throws Exception {
        try {
            ApiService.get().changeBundleOrder(projectModel.getId(), projectModel.getProject().getData().getOrder());
        } catch (Exception e) {
            LOG.warn("Cannot update bundles order", e);
            throw e;
        }
    }

    /**
     * Fills the model's user list rather than returning it, sorted with User.NameComparator.
     */
    public void getUsers(ProjectModel projectModel) throws Exception {
        try {
            ResponseEnvelope<Set<User>> resp = ApiService.get().getProjectUsers(projectModel.getId());
            Set<User> users = resp.getData();

            List<User> list = new ArrayList<User>(users);
            Collections.sort(list, new User.NameComparator());

            projectModel.setUsers(list);
        } catch (Exception e) {
            LOG.warn("Cannot update project users", e);
            throw e;
        }
    }

    public boolean isProjectsInitialized() {
        return projects != null;
    }

    /**
     * Rebuilds the map from scratch from sync-enabled projects only: each comes from the cache or,
     * failing that, from its preferences name. Bundles are taken from the cache, keeping those
     * that belong to this project and whose getBundle() is null. InitCacheStarted and
     * InitCacheFinished bracket the work.
     */
    public void initProjects() {
        Midemex.postEvent(new InitCacheStarted());
        Map<String, ProjectModel> projects = new ConcurrentHashMap<String, ProjectModel>();
        Map<String, String> syncedPrjs = UserPreferences.getInstance().getPrefs().getNewSyncedProjects();
        Map<String, Project> cachedPrjs = CacheService.getInstance().getProjects(syncedPrjs.keySet());
        for (String projectId: syncedPrjs.keySet()) {
            Project project = cachedPrjs.get(projectId);
            if (project == null) {
                // cached project doesn't exist, let's use preferences data
                project = new Project();
                project.setId(projectId);
                project.setName(syncedPrjs.get(projectId));
                // Epoch dates make the first server refresh see both timestamps as changed.
                Date newDate = new Date(0);
                project.setCreatedAt(newDate);
                project.setUpdatedAt(newDate);
                project.setBundlesUpdatedAt(newDate);
            }
            ProjectModel projectModel = new ProjectModel();
            projectModel.setProject(project);
            projectModel.setSyncEnabled(true);

            Set<BundleModel> bundles = new HashSet<BundleModel>();
            Map<String, Bundle> cachedBundles = CacheService.getInstance().getBundles(project.getBundles());

            for (Bundle bundle : cachedBundles.values()) {
                if (project.getId().equals(bundle.getProject()) && bundle.getBundle() == null) {
                    BundleModel bundleModel = new BundleModel(bundle);
                    bundles.add(bundleModel);
                }
            }
            projectModel.setBundles(bundles);
            projectModel.refreshBundlesList(false);
            projects.put(projectModel.getId(), projectModel);
        }
        // Must be assigned before the scheduler starts, because its initial resync reads
        // getSyncedProjects from this map.
        this.projects = projects;
        startSyncProjectsScheduler();
        Midemex.postEvent(new InitCacheFinished());
    }

    /**
     * Never returns null, so callers can iterate or look up without checks.
     */
    public synchronized Map<String, ProjectModel> getProjects() {
        if (projects == null) {
            return Collections.emptyMap();
        }
        return projects;
    }

    public List<ProjectModel> getProjects(Platform platform) {
        // Works on a LinkedList copy, so filtering with the iterator leaves the shared map
        // untouched.
        List<ProjectModel> projects = new LinkedList<ProjectModel>(getProjects().values());
        Iterator<ProjectModel> it = projects.iterator();
        while (it.hasNext()) {
            ProjectModel pm = it.next();
            if (pm.getProject().getType() != platform) {
                it.remove();
            }
        }
        return projects;
    }

    public ProjectModel getProject(String projectId) {
        if (projectId == null) {
            return null;
        }
        return getProjects().get(projectId);
    }

    /**
     * Reuses an existing model for the id or inserts a new one. With raw data the project is saved
     * to the cache; without it initProject may replace it with cached data.
     */
    private void addProject(Project project, String rawData) {
        ProjectModel projectModel = getProjects().get(project.getId());
        if (projectModel == null) {
            projectModel = new ProjectModel();
            getProjects().put(project.getId(), projectModel);
        }
        projectModel.setProject(project);
        if (rawData != null) {
            CacheService.getInstance().saveProject(project, rawData);
        } else {
            initProject(projectModel);
        }
    }

    /**
     * Does nothing before initialization. The cached copy is used only when it has data, the
     * model's project has none, and both carry the same updatedAt; bundles are then rebuilt from
     * the cache with the same filter as initProjects.
     */
    private void initProject(ProjectModel projectModel) {
        if (!isProjectsInitialized()) {
            return;
        }
        Project cachedProject = CacheService.getInstance().getProject(projectModel.getId());
        if (cachedProject != null && cachedProject.hasData() && !projectModel.getProject().hasData()) {
            // project doesn't have data but cached version has data
            if (cachedProject.getUpdatedAt().equals(projectModel.getProject().getUpdatedAt())) {
                // the projects aren't different
                projectModel.setProject(cachedProject);
                projectModel.updateProjectTags();
                Set<BundleModel> bundles = new HashSet<BundleModel>();
                Map<String, Bundle> cachedBundles = CacheService.getInstance().getBundles(projectModel.getProject().getBundles());
                for (Bundle bundle: cachedBundles.values()) {
                    if (projectModel.getId().equals(bundle.getProject()) && bundle.getBundle() == null) {
                        BundleModel bundleModel = new BundleModel(bundle);
                        bundles.add(bundleModel);
                    }
                }
                projectModel.setBundles(bundles);
                projectModel.refreshBundlesList(false);
            }
        }
    }

    /**
     * Returns the removed model, or null if the id was absent.
     */
    public ProjectModel removeProject(String projectId) {
        return getProjects().remove(projectId);
    }

    /**
     * Returns a new set, so callers can iterate it while the map changes.
     */
    public Set<ProjectModel> getSyncedProjects() {
        Set<ProjectModel> syncedProjects = new HashSet<ProjectModel>();
        for (ProjectModel projectModel : getProjects().values()) {
            if (projectModel.isSyncEnabled()) {
                syncedProjects.add(projectModel);
            }
        }
        return syncedProjects;
    }

    /**
     * Returns null both for unknown ids and for projects with sync disabled.
     */
    public ProjectModel getSyncedProject(String projectId) {
        ProjectModel projectModel = getProjects().get(projectId);
        if (projectModel != null && projectModel.isSyncEnabled()) {
            return projectModel;
        }
        return null;
    }

}
