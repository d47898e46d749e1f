/*
 * Groups a project id, a bundle id and a set of tag strings into one object, each set once by the
 * constructor.
 */
package io.midemex.idea.plugin.event.application;

import java.util.Set;

public class TagsUpdated {
    private String projectId;
    private String bundleId;
    private Set<String> tags;

    public TagsUpdated(String projectId, String bundleId, Set<String> tags) {
        this.projectId = projectId;
        this.bundleId = bundleId;
        // The set is kept by reference and not copied, so getTags returns the very set the caller
        // passed in.
        this.tags = tags;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getBundleId() {
        return bundleId;
    }

    public Set<String> getTags() {
        return tags;
    }
}
