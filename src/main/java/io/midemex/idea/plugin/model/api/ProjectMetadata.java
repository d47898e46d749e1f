/*
 * Holds the project's bundle metadata set; volatile so a set installed by setBundles is visible to
 * other threads.
 */
package io.midemex.idea.plugin.model.api;

import java.util.Set;

public class ProjectMetadata {
    private volatile Set<BundleMetadata> bundles;

    public Set<BundleMetadata> getBundles() {
        return bundles;
    }

    public void setBundles(Set<BundleMetadata> bundles) {
        this.bundles = bundles;
    }
}
