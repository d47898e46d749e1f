/*
 * Holds a project as parsed from API JSON: its identity and owner, the caller's role, platform,
 * company, accesses, metadata, settings, design ids and timestamps. Setters exist only for the id,
 * name, metadata and the three dates, so the other fields keep their parsed values. A null data
 * field is the only sign of which call produced the object.
 */
package io.midemex.idea.plugin.model.api;

import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Project as the API returns it. The list call leaves data out; hasData tells the two apart.
 */
public class Project {
    private String id;
    private String name;
    /**
     * Id of the owner.
     */
    private String user;
    private String role;
    private String baseline;
    /**
     * Id of the project's brandbook, if any.
     */
    private String brandbook;
    private Platform type;
    private Company company;
    private List<ProjectAccess> accesses;
    private ProjectMetadata metadata;
    private ProjectData data;
    private ProjectSettings settings;
    /**
     * Ids of the project's designs.
     */
    private Set<String> bundles;
    /**
     * Parsed as its own value and not computed from bundles here, so it is still available when
     * the bundles set is absent.
     */
    private int bundlesCount;
    private Date createdAt;
    private Date updatedAt;
    private Date bundlesUpdatedAt;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUser() {
        return user;
    }

    public String getRole() {
        return role;
    }

    public String getBaseline() {
        return baseline;
    }

    public String getBrandbook() {
        return brandbook;
    }

    public Platform getType() {
        return type;
    }

    public Company getCompany() {
        return company;
    }

    public List<ProjectAccess> getAccesses() {
        return accesses;
    }

    public ProjectMetadata getMetadata() {
        return metadata;
    }

    public void setMetadata(ProjectMetadata metadata) {
        this.metadata = metadata;
    }

    /**
     * No separate flag is kept: a project whose data was parsed as null always reports false.
     */
    public boolean hasData() {
        return data != null;
    }

    /**
     * Null whenever hasData is false, so callers check hasData first.
     */
    public ProjectData getData() {
        return data;
    }

    public ProjectSettings getSettings() {
        return settings;
    }

    /**
     * Returns the stored set itself rather than a copy, so changes made by a caller show up in
     * this project.
     */
    public Set<String> getBundles() {
        return bundles;
    }

    public int getBundlesCount() {
        return bundlesCount;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Date getBundlesUpdatedAt() {
        return bundlesUpdatedAt;
    }

    public void setBundlesUpdatedAt(Date bundlesUpdatedAt) {
        this.bundlesUpdatedAt = bundlesUpdatedAt;
    }
}
