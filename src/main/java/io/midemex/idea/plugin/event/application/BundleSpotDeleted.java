/*
 * Carries one BundleSpot passed to the constructor and returns that same reference from getSpot,
 * with no copy made.
 */
package io.midemex.idea.plugin.event.application;

import io.midemex.idea.plugin.model.api.BundleSpot;

public class BundleSpotDeleted {
    private BundleSpot spot;

    public BundleSpotDeleted(BundleSpot spot) {
        this.spot = spot;
    }

    public BundleSpot getSpot() {
        return spot;
    }
}
