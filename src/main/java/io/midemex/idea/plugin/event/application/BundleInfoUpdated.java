/*
 * Carries one bundle id string, set once by the constructor and returned unchanged by getBundleId.
 */
package io.midemex.idea.plugin.event.application;

public class BundleInfoUpdated {
    private String bundleId;

    public BundleInfoUpdated(String bundleId) {
        this.bundleId = bundleId;
    }

    public String getBundleId() {
        return bundleId;
    }
}
