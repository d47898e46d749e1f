/*
 * Holds a tag's name, the set of bundle ids that carry it and a selection flag, and orders tags by
 * name without regard to case.
 */
package io.midemex.idea.plugin.common.ui.model;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Project tag with the ids of the designs that carry it. Tags sort by name, ignoring case.
 */
public class Tag implements Comparable<Tag> {

    private String name;
    /**
     * Starts empty so that addBundleId works on a new tag; setBundleIds puts the caller's own set
     * in its place, so later adds also change that set.
     */
    private Set<String> bundleIds = new HashSet<String>();
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Set<String> getBundleIds() {
        return bundleIds;
    }

    public void setBundleIds(Set<String> bundleIds) {
        this.bundleIds = bundleIds;
    }

    public void addBundleId(String bundleId) {
        bundleIds.add(bundleId);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int compareTo(@NotNull Tag o) {
        // Case is ignored, so "android" sorts before "Button"; a null name on either side throws.
        return String.CASE_INSENSITIVE_ORDER.compare(name, o.name);
    }
}
