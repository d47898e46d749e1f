/*
 * Keeps the plugin's per-user UI settings and has the IDE's state mechanism persist them into
 * midemex.preferences.xml. The component serializes itself: getState hands back this instance and
 * loadState copies a loaded instance's bean properties into it. Settings are split by the current
 * user's id into Prefs, which holds per-project Project entries and per-bundle Bundle entries
 * keyed by id strings and created on first write. Several values are stored only when they differ
 * from a default and are stored as null otherwise, so their readers map null back to that default.
 */
package io.midemex.idea.plugin.service;

import com.google.common.collect.Maps;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.util.xmlb.XmlSerializerUtil;
import com.intellij.util.xmlb.annotations.Transient;

import io.midemex.idea.plugin.common.Sort;
import io.midemex.idea.plugin.common.ui.ZoomPreset;
import io.midemex.idea.plugin.model.api.Scale;
import io.midemex.idea.plugin.workbench.Background;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.Nullable;

/**
 * Registers the state under the name UserPreferences in the given storage file; the IDE calls
 * getState when saving and loadState after reading the file.
 */
@State(
    name = "UserPreferences",
    storages = {
        @Storage("midemex.preferences.xml")
    }
)
public class UserPreferences implements PersistentStateComponent<UserPreferences> {
    // This sort is never written to storage: setters store null for it, and getters return it when
    // nothing usable is stored.
    public static final Sort DEFAULT_SORT = Sort.UPDATED_DESC;

    // Map from user id to that user's settings; volatile so that a map installed through
    // setPreferences or loadState is seen by other threads.
    private volatile Map<String, Prefs> preferences = Maps.newHashMap();

    public static UserPreferences getInstance() {
        return ServiceManager.getService(UserPreferences.class);
    }

    @Nullable
    @Override
    public UserPreferences getState() {
        // Returning this makes the whole object the serialized state, with the preferences map
        // reached through its getter and setter pair.
        return this;
    }

    @Override
    public void loadState(UserPreferences state) {
        // copyBean copies the loaded instance's properties onto this one, replacing the
        // preferences map, so references already obtained from getInstance see the loaded values.
        XmlSerializerUtil.copyBean(state, this);
    }

    public Map<String, Prefs> getPreferences() {
        return preferences;
    }

    public void setPreferences(Map<String, Prefs> preferences) {
        this.preferences = preferences;
    }

    // Looks up settings for the user id reported by AuthorizationService, and first recreates the
    // map if serialization left it null. A missing entry is created and stored under the id; when
    // the id is null, a fresh Prefs is returned without being stored, so anything written to it is
    // not kept.
    public Prefs getPrefs() {
        if (preferences == null) {
            preferences = new HashMap<String, Prefs>();
        }
        String currentUserId = AuthorizationService.getInstance().getState().getId();
        Prefs userPrefs = preferences.get(currentUserId);
        if (userPrefs == null) {
            userPrefs = new Prefs();
            if (currentUserId != null) {
                preferences.put(currentUserId, userPrefs);
            }
        }
        return userPrefs;
    }

    // Settings of one user. Writes reach project and bundle entries through the getOrCreate
    // helpers, while reads use plain lookups and fall back to defaults, so reading never adds an
    // entry.
    public static class Prefs {
        private Map<String, Project> projects = new HashMap<String, Project>();
        private Map<String, Bundle> bundles = new HashMap<String, Bundle>();
        private String projectsSort;
        private String projectsNameFilter;
        private String defaultAssetsResDir;
        private Boolean showLayerInfoPanel;

        public Map<String, Project> getProjects() {
            // The setter or deserialization can leave the map null; recreating it lazily lets
            // every caller assume the map is non-null.
            if (projects == null) {
                projects = new HashMap<String, Project>();
            }
            return projects;
        }

        public void setProjects(Map<String, Project> projects) {
            this.projects = projects;
        }

        public Map<String, Bundle> getBundles() {
            if (bundles == null) {
                bundles = new HashMap<String, Bundle>();
            }
            return bundles;
        }

        public void setBundles(Map<String, Bundle> bundles) {
            this.bundles = bundles;
        }

        public String getProjectsSort() {
            return projectsSort;
        }

        public void setProjectsSort(String projectsSort) {
            this.projectsSort = projectsSort;
        }

        /**
         * A blank or whitespace-only filter reads back as null.
         */
        public String getProjectsNameFilter() {
            return StringUtils.trimToNull(projectsNameFilter);
        }

        public void setProjectsNameFilter(String projectsNameFilter) {
            this.projectsNameFilter = projectsNameFilter;
        }

        public String getDefaultAssetsResDir() {
            return defaultAssetsResDir;
        }

        public void setDefaultAssetsResDir(String defaultAssetsResDir) {
            this.defaultAssetsResDir = defaultAssetsResDir;
        }

        public Boolean getShowLayerInfoPanel() {
            return showLayerInfoPanel;
        }

        public void setShowLayerInfoPanel(Boolean showLayerInfoPanel) {
            this.showLayerInfoPanel = showLayerInfoPanel;
        }

        private Project getOrCreateProject(String projectId) {
            Project project = getProjects().get(projectId);
            if (project == null) {
                project = new Project();
                getProjects().put(projectId, project);
            }
            return project;
        }

        private Bundle getOrCreateBundle(String bundleId) {
            Bundle bundle = getBundles().get(bundleId);
            if (bundle == null) {
                bundle = new Bundle();
                getBundles().put(bundleId, bundle);
            }
            return bundle;
        }

        /**
         * A bundle with no entry gives DEFAULT; otherwise the stored name is trimmed, with a blank
         * turned into null, and is resolved by Background.forName.
         */
        public Background getCanvasBg(String bundleId) {
            Bundle bundle = getBundles().get(bundleId);
            if (bundle == null) {
                return Background.DEFAULT;
            }
            String bgName = bundle.canvasBackgroud;
            bgName = StringUtils.trimToNull(bgName);
            return Background.forName(bgName);
        }

        public void setCanvasBg(String bundleId, Background bg) {
            Bundle bundle = getOrCreateBundle(bundleId);
            // DEFAULT is stored as null so that only non-default backgrounds appear in the saved
            // file, which matches the reader above.
            if (bg == Background.DEFAULT) {
                bundle.canvasBackgroud = null;
            } else {
                bundle.canvasBackgroud = bg.name();
            }
        }

        public void setProjectsFilter(Sort sort, String nameFilter) {
            // A null or default sort clears the stored value, and any other sort is stored via
            // toString for getProjectsSortEnum to resolve later. The name filter is stored as
            // given, untrimmed.
            if (sort != null && sort != UserPreferences.DEFAULT_SORT) {
                this.projectsSort = sort.toString();
            } else {
                this.projectsSort = null;
            }
            this.projectsNameFilter = nameFilter;
        }

        public Sort getProjectsSortEnum() {
            // When findSort yields null for the stored string, DEFAULT_SORT is returned instead.
            Sort sort = Sort.findSort(projectsSort);
            return sort != null ? sort : UserPreferences.DEFAULT_SORT;
        }

        public void setProjectFilter(String projectId, Sort sort, String nameFilter) {
            // A null project id is ignored, so no entry is ever created under a null key.
            if (projectId == null) {
                return;
            }
            Project project = this.getOrCreateProject(projectId);
            // Applies the same rule as setProjectsFilter, but to one project's entry.
            if (sort != null && sort != UserPreferences.DEFAULT_SORT) {
                project.sort = sort.toString();
            } else {
                project.sort = null;
            }
            project.nameFilter = nameFilter;
        }

        /**
         * An unknown project and a stored value that findSort cannot resolve both give
         * DEFAULT_SORT.
         */
        public Sort getProjectSort(String projectId) {
            Project prj = this.getProjects().get(projectId);
            if (prj == null) {
                return UserPreferences.DEFAULT_SORT;
            }
            Sort sort = Sort.findSort(prj.sort);
            return sort != null ? sort : UserPreferences.DEFAULT_SORT;
        }

        public String getProjectNameFilter(String projectId) {
            Project prj = this.getProjects().get(projectId);
            if (prj == null) {
                return null;
            }
            return StringUtils.trimToNull(prj.nameFilter);
        }

        /**
         * Marks the project as synced and records its display name; getNewSyncedProjects reports
         * it until removeSyncedProject clears it.
         */
        public void addSyncedProject(String projectId, String name) {
            Project prj = this.getOrCreateProject(projectId);
            prj.name = name;
            prj.synced = Boolean.TRUE;
        }

        public void removeSyncedProject(String projectId) {
            // Clears only the sync fields, so the entry keeps its sort and name filter; an unknown
            // id gains an empty entry.
            Project prj = this.getOrCreateProject(projectId);
            prj.name = null;
            prj.synced = null;
        }

        /**
         * Builds a new map from id to name for entries whose synced flag is TRUE, skipping null
         * values and null or false flags. Changing the result does not touch the stored projects.
         */
        public Map<String, String> getNewSyncedProjects() {
            Map<String, String> syncedProjects = new HashMap<String, String>();
            for (Map.Entry<String, Project> entrySet : getProjects().entrySet()) {
                Project prj = entrySet.getValue();
                if (prj != null && prj.synced != null && prj.synced) {
                    syncedProjects.put(entrySet.getKey(), prj.name);
                }

            }
            return syncedProjects;
        }

        public void setCanvasZoom(String bundleId, double zoomLevel) {
            Bundle bundle = getOrCreateBundle(bundleId);
            // Bundle's fields are private, but they are reachable here because both classes are
            // nested in UserPreferences.
            bundle.canvasZoomRatio = zoomLevel;
        }

        /**
         * Null means no zoom has been saved for that bundle.
         */
        public Double getCanvasZoom(String bundleId) {
            Bundle bundle = getBundles().get(bundleId);
            if (bundle == null) {
                return null;
            }
            return bundle.canvasZoomRatio;
        }

        public void setCanvasZoomPreset(String bundleId, ZoomPreset preset) {
            Bundle bundle = getOrCreateBundle(bundleId);
            // The preset is stored by its enum name, and null clears it.
            bundle.canvasZoomPreset = preset != null ? preset.name() : null;
        }

        public ZoomPreset getCanvasZoomPreset(String bundleId) {
            Bundle bundle = getBundles().get(bundleId);
            if (bundle == null) {
                return null;
            }
            // The stored name is resolved back to a preset through ZoomPreset.findPreset.
            return ZoomPreset.findPreset(bundle.canvasZoomPreset);
        }

        public void setCanvasGridVisible(String bundleId, boolean visible) {
            Bundle bundle = getOrCreateBundle(bundleId);
            bundle.showCanvasGrid = visible;
        }

        public Boolean getCanvasGridVisible(String bundleId) {
            Bundle bundle = getBundles().get(bundleId);
            if (bundle == null) {
                return null;
            }
            return bundle.showCanvasGrid;
        }

        public void setLayerInfoVisible(boolean visible) {
            // Stores null for visible and false for hidden, so the default visible state leaves
            // nothing in the file. For example, setLayerInfoVisible(false) stores false and
            // isLayerInfoVisible then returns false, while a fresh Prefs reads as true.
            this.showLayerInfoPanel = visible ? null : visible;
        }

        public Boolean isLayerInfoVisible() {
            return showLayerInfoPanel == null ? true : showLayerInfoPanel;
        }

        /**
         * Returns null when the bundle has no entry; otherwise it returns the bundle's stored
         * dialog settings, which may also be null.
         */
        public AssetImportDialog getAssetImportDialog(String bundleId) {
            Bundle bundle = getBundles().get(bundleId);
            if (bundle == null) {
                return null;
            }
            return bundle.getAssetImportDialog();
        }

        public void setAssetImportDialog(AssetImportDialog assetPrefs, String bundleId) {
            // The given object itself is stored, so later changes the caller makes to it also
            // change the saved settings.
            Bundle bundle = getOrCreateBundle(bundleId);
            bundle.setAssetImportDialog(assetPrefs);
        }
    }

    // Per-project entry. Sort and synced use null for their default, and name is set only while
    // the project is synced.
    public static class Project {
        private String name;
        private String sort;
        private String nameFilter;
        private Boolean synced;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSort() {
            return sort;
        }

        public void setSort(String sort) {
            this.sort = sort;
        }

        public String getNameFilter() {
            return nameFilter;
        }

        public void setNameFilter(String nameFilter) {
            this.nameFilter = nameFilter;
        }

        public Boolean getSynced() {
            return synced;
        }

        public void setSynced(Boolean synced) {
            this.synced = synced;
        }
    }

    // Per-bundle canvas and import settings; the Prefs accessors translate enum values to and from
    // the strings kept here.
    public static class Bundle {
        private String canvasBackgroud;
        private Double canvasZoomRatio;
        private String canvasZoomPreset;
        private Boolean showCanvasGrid;
        private AssetImportDialog assetImportDialog;

        public String getCanvasBackgroud() {
            return canvasBackgroud;
        }

        public void setCanvasBackgroud(String canvasBackgroud) {
            this.canvasBackgroud = canvasBackgroud;
        }

        public Double getCanvasZoomRatio() {
            return canvasZoomRatio;
        }

        public void setCanvasZoomRatio(Double canvasZoomRatio) {
            this.canvasZoomRatio = canvasZoomRatio;
        }

        public String getCanvasZoomPreset() {
            return canvasZoomPreset;
        }

        public void setCanvasZoomPreset(String canvasZoomPreset) {
            this.canvasZoomPreset = canvasZoomPreset;
        }

        public Boolean getShowCanvasGrid() {
            return showCanvasGrid;
        }

        public void setShowCanvasGrid(Boolean showCanvasGrid) {
            this.showCanvasGrid = showCanvasGrid;
        }

        public AssetImportDialog getAssetImportDialog() {
            return assetImportDialog;
        }

        public void setAssetImportDialog(AssetImportDialog assetImportDialog) {
            this.assetImportDialog = assetImportDialog;
        }

    }

    // Choices last made in the asset import dialog for a bundle. Selected scales are persisted as
    // the comma-separated dpis string and exposed as a Set through getScales and setScales.
    public static class AssetImportDialog {
        private boolean importVector;
        private boolean importBitmap;
        private String dpis;
        private boolean selectAll;
        /**
         * Maps an asset name to its checked state; a null map or a missing name counts as not
         * selected.
         */
        private Map<String, Boolean> bitmapAssets;
        private Map<String, Boolean> vectorAssets;

        public boolean isImportVector() {
            return importVector;
        }

        public void setImportVector(boolean importVector) {
            this.importVector = importVector;
        }

        public boolean isImportBitmap() {
            return importBitmap;
        }

        public void setImportBitmap(boolean importBitmap) {
            this.importBitmap = importBitmap;
        }

        public String getDpis() {
            return dpis;
        }

        public void setDpis(String dpis) {
            this.dpis = dpis;
        }

        public boolean isSelectAll() {
            return selectAll;
        }

        public void setSelectAll(boolean selectAll) {
            this.selectAll = selectAll;
        }

        public Map<String, Boolean> getBitmapAssets() {
            return bitmapAssets;
        }

        public void setBitmapAssets(Map<String, Boolean> bitmapAssets) {
            this.bitmapAssets = bitmapAssets;
        }

        public Map<String, Boolean> getVectorAssets() {
            return vectorAssets;
        }

        public void setVectorAssets(Map<String, Boolean> vectorAssets) {
            this.vectorAssets = vectorAssets;
        }

        /**
         * Transient keeps this derived view out of the serialized form, so dpis is the only
         * persisted copy of the scales.
         */
        @Transient
        public Set<Scale> getScales() {
            if (dpis == null) {
                return Collections.emptySet();
            }
            Set<Scale> scales = new HashSet<Scale>();
            // Each comma-separated token goes to Scale.forName untrimmed. A token that returns
            // null or throws is dropped so one bad token does not lose the rest, and duplicates
            // collapse in the HashSet.
            String[] vals = dpis.split(",");
            for (String val : vals) {
                try {
                    Scale scale = Scale.forName(val);
                    if (scale != null) {
                        scales.add(scale);
                    }
                } catch (Exception e) {
                    // ignore - keep parsing other values
                }
            }
            return scales;
        }

        public void setScales(Set<Scale> scales) {
            // A null or empty set stores null, which getScales reads back as an empty set.
            if (scales == null || scales.isEmpty()) {
                this.dpis = null;
                return;
            }

            StringBuilder sb = new StringBuilder();
            for (Scale scale : scales) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                // Names are trimmed, lowercased and joined with commas in the set's iteration
                // order, so two scales produce two names with one comma between them.
                sb.append(scale.getName().trim().toLowerCase());
            }
            this.dpis = sb.toString();
        }

        public boolean isBitmapAssetSelected(String name) {
            return isAssetSelected(this.bitmapAssets, name);
        }

        public boolean isVectorAssetSelected(String name) {
            return isAssetSelected(this.vectorAssets, name);
        }

        private boolean isAssetSelected(Map<String, Boolean> assets, String name) {
            if (assets == null) {
                return false;
            }
            Boolean selected = assets.get(name);
            return selected == null ? false : selected;
        }
    }
}
