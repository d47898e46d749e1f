/*
 * Carries one bundle id string, set once by the constructor and returned unchanged by getBundleId.
 */
package io.midemex.idea.plugin.event.application;

public class BundleDownloadFailed {
    private String bundleId;

    public BundleDownloadFailed(String bundleId) {
        this.bundleId = bundleId;
    }

    public String getBundleId() {
        return bundleId;
    }
}
