/*
 * Holds the UI-side state for one project: the loaded bundle set, a filtered and sorted view of
 * it, tags built from the project metadata with their selection flags, the current user's role,
 * and the users who can be mentioned. refreshBundlesList builds filteredBundles by copying
 * bundles, removing names that miss the name filter, removing bundles outside the selected tags,
 * and then sorting by the current Sort. The sort and filter setters refresh only when their value
 * changes, and tag edits rebuild projectTags before refreshing. moveBundle applies a new manual
 * order locally, then saves it on a pooled thread and restores the old state if saving throws.
 * Most methods dereference project without a null check, so setProject comes first.
 */
package io.midemex.idea.plugin.common.ui.model;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.text.StringUtil;

import io.midemex.idea.plugin.Midemex;
import io.midemex.idea.plugin.common.Sort;
import io.midemex.idea.plugin.common.SortOrder;
import io.midemex.idea.plugin.event.ProjectEvent;
import io.midemex.idea.plugin.model.api.AccountAccess;
import io.midemex.idea.plugin.model.api.BundleMetadata;
import io.midemex.idea.plugin.model.api.Project;
import io.midemex.idea.plugin.model.api.ProjectAccess;
import io.midemex.idea.plugin.model.api.ProjectAccess.Role;
import io.midemex.idea.plugin.model.api.ProjectMetadata;
import io.midemex.idea.plugin.model.api.User;
import io.midemex.idea.plugin.service.AuthorizationService;
import io.midemex.idea.plugin.service.BundleService;
import io.midemex.idea.plugin.service.ProjectService;
import io.midemex.idea.plugin.service.UserPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Replaces bundles and filteredBundles as whole references and does not modify them in place, so
 * readers on other threads see either the old list or the new one.
 */
public class ProjectModel {
    private Project project;
    private Map<String, File> fontFiles;

    /**
     * Null until bundles are loaded; collectTags treats null and empty alike, and
     * refreshBundlesList leaves filteredBundles null while this is null.
     */
    private volatile Set<BundleModel> bundles = null;
    /**
     * The derived view that the list UI reads by index; moveBundle and refreshBundlesList replace
     * it rather than edit it.
     */
    private volatile List<BundleModel> filteredBundles = null;
    private volatile List<User> users = Collections.emptyList();
    private boolean syncEnabled = false;
    /**
     * Replaced with fresh counters whenever setSyncEnabled changes the flag.
     */
    private UpdateInfo updateInfo = new UpdateInfo();
    /**
     * Compared by reference in setBundlesSort, so an equal but distinct Sort instance counts as a
     * change.
     */
    private Sort bundlesSort = UserPreferences.DEFAULT_SORT;
    private String bundlesNameFilter;
    /**
     * Tag objects carry the selection state; updateProjectTags reuses existing instances by name
     * so selections survive a rebuild.
     */
    private List<Tag> projectTags = Lists.newArrayList();
    /**
     * Stays READER until calculateRole runs with a project and a signed-in user id.
     */
    private Role role = Role.READER;

    /**
     * Linear scan returning the first bundle with this id, or null; bundleId must be non-null.
     */
    private static BundleModel findBundle(List<BundleModel> bundles, String bundleId) {
        for (BundleModel bundle : bundles) {
            if (bundleId.equals(bundle.getId())) {
                return bundle;
            }
        }
        return null;
    }

    public UpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    public Project getProject() {
        return project;
    }

    public void setProject(Project project) {
        // Identity check: passing the same instance again changes nothing, and the role is not
        // recalculated.
        if (this.project == project) {
            return;
        }
        // Runs only for the first project this model gets; switching from one project to another
        // keeps the current sort and filter.
        if (this.project == null && project != null) {
            // A new model starts with the design sort and search saved for its project.
            UserPreferences.Prefs prefs = UserPreferences.getInstance().getPrefs();
            bundlesSort = prefs.getProjectSort(project.getId());
            bundlesNameFilter = prefs.getProjectNameFilter(project.getId());
        }
        this.project = project;
        calculateRole();
    }

    /**
     * Takes the user id from the authorization state and resolves the role, with no id giving
     * READER; while project is null the previous role is left as it is.
     */
    public void calculateRole() {
        if (project == null) {
            return;
        }

        String userId = AuthorizationService.getInstance().getState().getId();
        role = userId != null ? getRoleFor(userId) : Role.READER;
    }

    /**
     * Checks in order: project owner, then the user's company access to the project's company,
     * then the project's own access list, then READER. A company admin who also has a project
     * access entry gets ADMIN, because the company check runs first.
     */
    private Role getRoleFor(String userId) {
        if (userId.equals(project.getUser())) {
            return Role.OWNER;
        }

        if (project.getCompany() != null) {
            List<AccountAccess> accesses =
                    AuthorizationService.getInstance().getState().getAccesses();
            if (accesses != null) {
                for (AccountAccess access : accesses) {
                    if (access.getCompany() != null &&
                            access.getCompany().getId() != null &&
                            access.getCompany().getId().equals(project.getCompany().getId())) {

                        // Only these two exact strings stop the scan; any other company role
                        // continues with the next access and then with the project access list.
                        if ("company-owner".equals(access.getRole())) {
                            return Role.OWNER;
                        } else if ("company-admin".equals(access.getRole())) {
                            return Role.ADMIN;
                        }
                    }
                }
            }
        }

        if (project.getAccesses() != null) {
            for (ProjectAccess access : project.getAccesses()) {
                if (access != null && userId.equals(access.getUser())) {
                    // The first access entry for this user wins; later entries for the same user
                    // are ignored.
                    return Role.forName(access.getRole());
                }
            }
        }

        return Role.READER;
    }

    public Role getRole() {
        return role;
    }

    public void setFontFiles(Map<String, File> fontFiles) {
        this.fontFiles = fontFiles;
    }

    /**
     * Null when no font map has been set or when the id is not in it.
     */
    public File getFontFile(String fontItemId) {
        if (fontFiles == null) {
            return null;
        }
        return fontFiles.get(fontItemId);
    }

    /**
     * Rebuilds tags from metadata but keeps the old Tag object for each name that still exists,
     * giving it the new bundle ids. Names that no longer exist are dropped. Example: old [a
     * (selected), b] with metadata now tagging a and c gives [a (still selected), c], sorted by
     * Tag's natural order.
     */
    public void updateProjectTags() {
        Map<String, Tag> tagsMap = collectTags();
        for (Tag oldTag : projectTags) {
            Tag tag = tagsMap.get(oldTag.getName());
            if (tag == null) {
                continue;
            }
            oldTag.setBundleIds(tag.getBundleIds());
            tagsMap.put(oldTag.getName(), oldTag);
        }
        List<Tag> tags = new ArrayList<Tag>(tagsMap.values());
        Collections.sort(tags);
        projectTags = tags;
    }

    /**
     * Null leaves every selection as it is; otherwise exactly the named tags become selected, and
     * names with no matching tag are ignored.
     */
    public void selectTagsByName(Set<String> tagNames) {
        if (tagNames == null) {
            return;
        }
        for (Tag tag : projectTags) {
            tag.setSelected(tagNames.contains(tag.getName()));
        }
    }

    /**
     * Maps each tag name to a Tag listing the ids of the bundles that carry it. Metadata entries
     * with no id or no tags are skipped, and so are entries for bundles that are not loaded when a
     * non-empty bundle set exists.
     */
    private Map<String, Tag> collectTags() {
        Map<String, Tag> tags = Maps.newHashMap();

        ProjectMetadata metadata = project.getMetadata();
        if (metadata == null || metadata.getBundles() == null || metadata.getBundles().isEmpty()) {
            return tags;
        }

        for (BundleMetadata bmData : metadata.getBundles()) {
            if (bmData.getId() == null) {
                continue;
            }

            if (bmData.getTags() == null || bmData.getTags().isEmpty()) {
                continue;
            }

            BundleModel bundleModel = getBundle(bmData.getId());
            if (bundles != null && !bundles.isEmpty() && bundleModel == null) {
                // we have loaded bundles but this one doesn't exist -> skip
                continue;
            }

            for (String tagName : bmData.getTags()) {
                Tag tag = tags.get(tagName);
                if (tag == null) {
                    tag = new Tag();
                    tag.setName(tagName);
                    tags.put(tagName, tag);
                }

                tag.addBundleId(bmData.getId());
            }
        }
        return tags;
    }

    /**
     * Replaces all tags of one bundle, then rebuilds projectTags and refreshes the list with
     * notification; newTags must be non-null for addAll.
     */
    public void updateTagMetadata(String bundleId, Set<String> newTags) {
        if (bundleId == null) {
            return;
        }

        Set<String> tags = getOrCreateTagsSet(bundleId);
        tags.clear();
        tags.addAll(newTags);
        updateProjectTags();
        refreshBundlesList();
    }

    /**
     * Unlike updateTagMetadata, this edits metadata only and does not rebuild projectTags or
     * refresh the list.
     */
    public void addTagMetadata(String bundleId, String tag) {
        if (bundleId == null) {
            return;
        }

        Set<String> tags = getOrCreateTagsSet(bundleId);
        tags.add(tag);
    }

    public void removeTagMetadata(String bundleId, String tag) {
        if (bundleId == null) {
            return;
        }

        Set<String> tags = getOrCreateTagsSet(bundleId);
        tags.remove(tag);
    }

    /**
     * Creates the metadata, its bundle set, the bundle's entry and its tag set when missing,
     * attaching each to the project, so the returned set is the live one stored in the project
     * metadata.
     */
    private Set<String> getOrCreateTagsSet(String bundleId) {
        ProjectMetadata metadata = project.getMetadata();
        if (metadata == null) {
            metadata = new ProjectMetadata();
            project.setMetadata(metadata);
        }

        if (metadata.getBundles() == null) {
            metadata.setBundles(new HashSet<BundleMetadata>());
        }

        BundleMetadata bmData = null;
        for (BundleMetadata data : metadata.getBundles()) {
            if (bundleId.equals(data.getId())) {
                bmData = data;
                break;
            }
        }

        if (bmData == null) {
            bmData = new BundleMetadata();
            bmData.setId(bundleId);

            metadata.getBundles().add(bmData);
        }

        if (bmData.getTags() == null) {
            // A concurrent set can be iterated while it is being changed without
            // ConcurrentModificationException.
            bmData.setTags(Sets.<String>newConcurrentHashSet());
        }

        return bmData.getTags();
    }

    /**
     * Rebuilds before copying; the list is new but holds the same Tag objects, so setSelected on
     * them changes the model's selection.
     */
    public List<Tag> getProjectTags() {
        updateProjectTags();
        return new ArrayList<Tag>(projectTags);
    }

    public Sort getBundlesSort() {
        return bundlesSort;
    }

    /**
     * Null falls back to the default sort. Returns whether the sort changed, and refreshes with
     * notification only in that case.
     */
    public boolean setBundlesSort(Sort sort) {
        if (sort == null) {
            sort = UserPreferences.DEFAULT_SORT;
        }

        boolean changed = bundlesSort != sort;
        bundlesSort = sort;

        if (changed) {
            refreshBundlesList(true);
        }

        return changed;
    }

    public String getBundlesNameFilter() {
        return bundlesNameFilter;
    }

    /**
     * Trims the filter and turns blank text into null. Example: "  Log " becomes "Log", and if the
     * filter was already "Log" nothing refreshes and false is returned; "   " while no filter is
     * set also returns false.
     */
    public boolean setBundlesNameFilter(String nameFilter) {
        boolean changed = false;

        String newFilter = StringUtils.trimToNull(nameFilter);
        if (newFilter == null) {
            changed = bundlesNameFilter != null;
        } else {
            changed = !newFilter.equals(bundlesNameFilter);
        }

        bundlesNameFilter = newFilter;
        if (changed) {
            refreshBundlesList(true);
        }

        return changed;
    }

    public void refreshBundlesList() {
        refreshBundlesList(true);
    }

    /**
     * Filtering happens before sorting, so manual ordering and comparators only see the bundles
     * that remain. A null bundle set yields a null view, and the event is still posted when notify
     * is true.
     */
    public void refreshBundlesList(boolean notify) {
        List<BundleModel> newList = null;
        if (bundles != null) {
            newList = Lists.newArrayList(bundles);
            sortBundlesByNameFilter(newList);
            sortBundlesByTags(newList);
            sortBundlesBySortField(newList);
        }

        setFilteredBundles(newList);

        if (notify) {
            Midemex.postEvent(new ProjectEvent(getId(), ProjectEvent.Event.BUNDLES_UPDATED));
        }
    }

    /**
     * Moves source right after target when moving down, or right before it when moving up.
     * Example: view [A,B,C,D], move A onto C gives [B,C,A,D]; move D onto B gives [A,D,B,C]. Both
     * ids must be in the filtered view, or nothing happens.
     */
    public void moveBundle(final String sourceId, final String targetId) {
        if (filteredBundles == null || sourceId == null || targetId == null) {
            return;
        }

        // These lookups use the full set; the loop below replaces them with the instances found in
        // the filtered view.
        BundleModel sourceBundle = getBundle(sourceId);
        BundleModel targetBundle = getBundle(targetId);
        int sourceIdx = -1;
        int targetIdx = -1;
        for (int i = 0; i < filteredBundles.size(); i++) {
            BundleModel bundle = filteredBundles.get(i);
            if (sourceIdx == -1 && sourceId.equals(bundle.getId())) {
                sourceBundle = bundle;
                sourceIdx = i;
            }
            if (targetIdx == -1 && targetId.equals(bundle.getId())) {
                targetBundle = bundle;
                targetIdx = i;
            }
        }

        if (sourceIdx == -1 || targetIdx == -1) {
            return;
        }

        List<BundleModel> newList = new ArrayList<BundleModel>(filteredBundles.size());

        // Holds only visible ids; normalizeOrderList then appends the ids of bundles hidden by
        // filters after them.
        List<String> order = new ArrayList<String>(bundles.size());
        for (BundleModel bundle : filteredBundles) {
            if (sourceId.equals(bundle.getId())) {
                // do nothing here
            } else if (targetId.equals(bundle.getId())) {
                if (sourceIdx < targetIdx) {
                    newList.add(targetBundle);
                    newList.add(sourceBundle);
                    order.add(targetId);
                    order.add(sourceId);
                } else {
                    newList.add(sourceBundle);
                    newList.add(targetBundle);
                    order.add(sourceId);
                    order.add(targetId);
                }
            } else {
                newList.add(bundle);
                order.add(bundle.getId());
            }
        }

        // The old list and order are kept for rollback if saving fails.
        final List<BundleModel> oldList = this.filteredBundles;
        this.filteredBundles = newList;

        final List<String> oldOrder = project.getData().getOrder();
        order = normalizeOrderList(order);
        // The stored order is ascending; in a descending view the display order is reversed so
        // that sortBundlesManually, walking backwards, reproduces what the user sees.
        if (bundlesSort.getOrder() == SortOrder.DESCENDING) {
            Collections.reverse(order);
        }
        project.getData().setOrder(order);

        Midemex.postEvent(new ProjectEvent(getId(), ProjectEvent.Event.BUNDLES_UPDATED));
        // The view is updated and announced before the save finishes; saving runs on a pooled
        // thread and, if it throws, both the order and the list are restored and the event is
        // posted again.
        ApplicationManager.getApplication().executeOnPooledThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ProjectService.getInstance().updateManualOrder(ProjectModel.this);
                } catch (Exception e) {
                    project.getData().setOrder(oldOrder);
                    ProjectModel.this.filteredBundles = oldList;
                    Midemex.postEvent(new ProjectEvent(getId(), ProjectEvent.Event.BUNDLES_UPDATED));
                }
            }
        });
    }

    /**
     * Appends the ids of loaded bundles that are missing from the order, so every bundle gets a
     * position. Ids already in the order keep their place. A null order becomes a new list.
     */
    private List<String> normalizeOrderList(List<String> order) {
        if (order == null) {
            order = new ArrayList<String>(bundles.size());
        }

        // Appends to the list it is given rather than to a copy, and contains makes each check a
        // linear scan.
        for (BundleModel bundle : bundles) {
            if (!order.contains(bundle.getId())) {
                order.add(bundle.getId());
            }
        }
        return order;
    }

    /**
     * Any field other than MANUAL or NAME sorts by update time.
     */
    private void sortBundlesBySortField(List<BundleModel> bundles) {
        switch (bundlesSort.getField()) {
            case MANUAL:
                sortBundlesManually(bundles, bundlesSort.getOrder());
                break;
            case NAME:
                Collections.sort(bundles, new BundleNameComparator(bundlesSort.getOrder()));
                break;
            default:
                Collections.sort(bundles, new BundleTimeComparator(bundlesSort.getOrder()));
        }
    }

    /**
     * Rebuilds the list in stored-order sequence, skipping ids that are not in it; descending
     * walks the order from the end. Without project data the filtered list stays in its original
     * order.
     */
    private void sortBundlesManually(List<BundleModel> bundles, SortOrder order) {
        if (project.getData() == null) {
            return;
        }

        // Normalizing adds any bundle missing from the stored order, so every bundle still in the
        // list finds a position.
        List<String> orderList = normalizeOrderList(project.getData().getOrder());
        List<BundleModel> origList = Lists.newArrayList(bundles);

        bundles.clear();
        if (order == SortOrder.ASCENDING) {
            for (String bundleId : orderList) {
                BundleModel bundle = findBundle(origList, bundleId);
                if (bundle != null) {
                    bundles.add(bundle);
                }
            }
        } else {
            for (int i = orderList.size() - 1; i >= 0; i--) {
                String bundleId = orderList.get(i);
                BundleModel bundle = findBundle(origList, bundleId);
                if (bundle != null) {
                    bundles.add(bundle);
                }
            }
        }
    }

    /**
     * Despite its name this filters rather than sorts: it keeps names containing the filter,
     * ignoring case, so "log" keeps "Login" and "Catalog". While a filter is set, bundles with no
     * name are removed.
     */
    private void sortBundlesByNameFilter(List<BundleModel> bundles) {
        if (!StringUtil.isEmpty(bundlesNameFilter)) {
            for (Iterator<BundleModel> it = bundles.iterator(); it.hasNext(); ) {
                BundleModel bundleModel = it.next();
                String name = bundleModel.getBundle() == null ? null : bundleModel.getBundle().getName();
                if (!StringUtil.isEmpty(name) && name.toLowerCase().contains(bundlesNameFilter.toLowerCase())) {
                    continue;
                }
                it.remove();
            }
        }
    }

    /**
     * A bundle must carry every selected tag to remain. Example: selected x{1,2} and y{2,3} leave
     * only bundle 2. With nothing selected the list is unchanged.
     */
    private void sortBundlesByTags(List<BundleModel> bundles) {
        Set<String> idFilter = Sets.newHashSet();
        boolean tagsSelected = false;
        for (Tag tag : projectTags) {
            if (tag.isSelected()) {
                if (!tagsSelected) {
                    idFilter.addAll(tag.getBundleIds());
                } else {
                    idFilter.retainAll(tag.getBundleIds());
                }

                tagsSelected = true;
            }
        }

        if (!tagsSelected) {
            return;
        }

        for (Iterator<BundleModel> it = bundles.iterator(); it.hasNext(); ) {
            BundleModel bundleModel = it.next();
            if (!idFilter.contains(bundleModel.getId())) {
                it.remove();
            }
        }
    }

    /**
     * Clears the tags outright, so their selections are lost too, then refreshes with
     * notification.
     */
    public void resetProjectFilters() {
        projectTags.clear();
        bundlesNameFilter = null;
        bundlesSort = UserPreferences.DEFAULT_SORT;

        refreshBundlesList();
    }

    public boolean isSyncEnabled() {
        return syncEnabled;
    }

    /**
     * Setting the same value keeps the current counters.
     */
    public void setSyncEnabled(boolean syncEnabled) {
        if (this.syncEnabled == syncEnabled) {
            return;
        }

        this.syncEnabled = syncEnabled;
        updateInfo = new UpdateInfo();
    }

    public String getId() {
        return project != null ? project.getId() : null;
    }

    /**
     * Linear scan that calls getId on each bundle, so every loaded bundle needs a non-null id.
     */
    public BundleModel getBundle(String id) {
        if (bundles == null || id == null) {
            return null;
        }

        for (BundleModel bundleModel : bundles) {
            if (bundleModel.getId().equals(id)) {
                return bundleModel;
            }
        }

        return null;
    }

    public List<BundleModel> getFilteredBundles() {
        return filteredBundles;
    }

    public void setFilteredBundles(List<BundleModel> filteredBundles) {
        this.filteredBundles = filteredBundles;
    }

    public BundleModel getFilteredBundle(int index) {
        if (filteredBundles == null || index < 0 || index >= filteredBundles.size()) {
            return null;
        }

        return filteredBundles.get(index);
    }

    /**
     * Returns -1 for a null or empty view and for a bundle that is not in it.
     */
    public int getFilteredBundleIndex(BundleModel bundleModel) {
        if (getFilteredBundlesCount() == 0) {
            return -1;
        }

        return filteredBundles.indexOf(bundleModel);
    }

    public int getBundlesCount() {
        return bundles == null ? 0 : bundles.size();
    }

    public int getFilteredBundlesCount() {
        return filteredBundles == null ? 0 : filteredBundles.size();
    }

    /**
     * A copy of the set, but the BundleModel elements are shared.
     */
    public Set<BundleModel> getBundles() {
        return bundles == null ? null : new HashSet<BundleModel>(bundles);
    }

    public void setBundles(Set<BundleModel> bundles) {
        this.bundles = bundles;
    }

    public List<User> getUsers() {
        return users;
    }

    /**
     * Null becomes an empty list, so getMentionedUsers can always iterate.
     */
    public void setUsers(List<User> users) {
        this.users = users != null ? users : Collections.<User>emptyList();
    }

    /**
     * An empty mention returns the stored list itself, not a copy.
     */
    public List<User> getMentionedUsers(String mention) {
        if (StringUtil.isEmpty(mention)) {
            return users;
        }

        List<User> mUsers = new ArrayList<User>();
        for (User user : users) {
            if (isUserMentioned(user, mention)) {
                mUsers.add(user);
            }
        }

        return mUsers;
    }

    /**
     * A field matches when it contains the mention, ignoring case, and is strictly longer than it.
     * With mention "ann", the nickname "anna" matches but "Ann" does not. Nickname, email and
     * profile name are checked in that order.
     */
    private boolean isUserMentioned(User user, String mention) {
        if (user.getNickname() != null &&
                StringUtil.containsIgnoreCase(user.getNickname(), mention) &&
                user.getNickname().length() > mention.length()) {
            return true;
        }

        if (user.getEmail() != null &&
                StringUtil.containsIgnoreCase(user.getEmail(), mention) &&
                user.getEmail().length() > mention.length()) {
            return true;
        }

        if (user.getProfile() != null &&
                user.getProfile().getName() != null &&
                StringUtil.containsIgnoreCase(user.getProfile().getName(), mention) &&
                user.getProfile().getName().length() > mention.length()) {
            return true;
        }

        return false;
    }

    public int getSelectedTagsCount() {
        return getSelectedTags().size();
    }

    /**
     * Goes through getProjectTags, so tags are rebuilt from metadata before counting.
     */
    public List<Tag> getSelectedTags() {
        List<Tag> tags = getProjectTags();
        for (Iterator<Tag> it = tags.iterator(); it.hasNext(); ) {
            Tag tag = it.next();
            if (!tag.isSelected()) {
                it.remove();
            }
        }
        return tags;
    }

    /**
     * True when the number of bundles with a preview (and with data when checkData is set) equals
     * the project's bundle count, and the newest bundle update time equals the project's bundles
     * update time. Bundles without a preview still count toward the newest time; a null project
     * counts as consistent.
     */
    public boolean isBundlesConsistent(boolean checkData) {
        if (project == null) {
            return true;
        }

        int count = 0;
        // Starts at the epoch so that any real update time is later; with no bundles it is
        // compared against the project's time as is.
        Date lastUpdateTime = new Date(0);
        if (bundles != null) {
            for (BundleModel bundleModel : bundles) {
                if (bundleModel.getBundle() == null) {
                    continue;
                }

                Date updatedAt = bundleModel.getBundle().getUpdatedAt();
                if (updatedAt != null && updatedAt.after(lastUpdateTime)) {
                    lastUpdateTime = updatedAt;
                }

                if ((checkData && !BundleService.getInstance().hasData(bundleModel))
                        || !BundleService.getInstance().hasPreview(bundleModel)) {
                    continue;
                }

                count++;
            }
        }

        return project.getBundlesCount() == count && project.getBundlesUpdatedAt().equals(lastUpdateTime);
    }

    /**
     * Sync flags and counters; updateCount goes up by one on every reset or resetCounts, giving a
     * changing value to compare against.
     */
    public class UpdateInfo {
        private boolean projectUpdated;
        private boolean bundlesUpdated;
        private int newBundlesCount;
        private int updatedBundlesCount;
        private int updateCount = 0;

        public UpdateInfo() {
            reset();
            // reset has already raised the counter to 1, so a fresh instance starts at 0.
            updateCount = 0;
        }

        public void reset() {
            projectUpdated = false;
            bundlesUpdated = false;
            resetCounts();
        }

        public void resetCounts() {
            newBundlesCount = 0;
            updatedBundlesCount = 0;
            updateCount++;
        }

        public boolean isProjectUpdated() {
            return projectUpdated;
        }

        public void setProjectUpdated(boolean projectUpdated) {
            this.projectUpdated = projectUpdated;
        }

        public boolean isBundlesUpdated() {
            return bundlesUpdated;
        }

        public void setBundlesUpdated(boolean bundlesUpdated) {
            this.bundlesUpdated = bundlesUpdated;
        }

        public int getNewBundlesCount() {
            return newBundlesCount;
        }

        public int getUpdatedBundlesCount() {
            return updatedBundlesCount;
        }

        public void increaseNewBundlesCount() {
            newBundlesCount++;
        }

        public void increaseUpdatedBundlesCount() {
            updatedBundlesCount++;
        }

        public int getUpdateCount() {
            return updateCount;
        }
    }

    /**
     * Uses natural ordering, so "item2" sorts before "item10". Bundles without a name come first
     * when ascending and last when descending; descending swaps the arguments.
     */
    private class BundleNameComparator implements Comparator<BundleModel> {
        private SortOrder order;

        private BundleNameComparator(SortOrder order) {
            this.order = order;
        }

        @Override
        public int compare(BundleModel b1, BundleModel b2) {
            if ((b1.getBundle() == null || b1.getBundle().getName() == null)
                    && (b2.getBundle() == null || b2.getBundle().getName() == null)) {
                return 0;
            }
            if (b1.getBundle() == null || b1.getBundle().getName() == null) {
                return order == SortOrder.ASCENDING ? -1 : 1;
            }
            if (b2.getBundle() == null || b2.getBundle().getName() == null) {
                return order == SortOrder.ASCENDING ? 1 : -1;
            }

            return order == SortOrder.ASCENDING ?
                    StringUtil.naturalCompare(b1.getBundle().getName(), b2.getBundle().getName()) :
                    StringUtil.naturalCompare(b2.getBundle().getName(), b1.getBundle().getName());
        }
    }

    /**
     * Bundles with no update time come first when ascending and last when descending; descending
     * swaps the dates.
     */
    private class BundleTimeComparator implements Comparator<BundleModel> {
        private SortOrder order;

        private BundleTimeComparator(SortOrder order) {
            this.order = order;
        }

        @Override
        public int compare(BundleModel p1, BundleModel p2) {
            if ((p1.getBundle() == null || p1.getBundle().getUpdatedAt() == null)
                    && (p2.getBundle() == null || p2.getBundle().getUpdatedAt() == null)) {
                return 0;
            }
            if (p1.getBundle() == null || p1.getBundle().getUpdatedAt() == null) {
                return order == SortOrder.ASCENDING ? -1 : 1;
            }
            if (p2.getBundle() == null || p2.getBundle().getUpdatedAt() == null) {
                return order == SortOrder.ASCENDING ? 1 : -1;
            }

            return order == SortOrder.ASCENDING ?
                    p1.getBundle().getUpdatedAt().compareTo(p2.getBundle().getUpdatedAt()) :
                    p2.getBundle().getUpdatedAt().compareTo(p1.getBundle().getUpdatedAt());
        }
    }
}
