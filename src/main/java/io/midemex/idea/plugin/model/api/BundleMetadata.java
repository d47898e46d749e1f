package io.midemex.idea.plugin.model.api;

import java.util.Set;

/**
 * Tags of one design, kept in the project's metadata.
 */
public class BundleMetadata {
    private String id;
    /**
     * A set, so each tag appears at most once per design; null until set.
     */
    private Set<String> tags;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Set<String> getTags() {
        return tags;
    }

    public void setTags(Set<String> tags) {
        this.tags = tags;
    }
}
