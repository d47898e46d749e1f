/*
 * Two view modes, LAYERS and ASSETS, with no fields or methods.
 */
package io.midemex.idea.plugin.model;

public enum ViewMode {
    LAYERS,
    ASSETS
}
