/*
 * Carries a set of Layer objects, kept by reference, so changes to the caller's set stay visible
 * through getLayers.
 */
package io.midemex.idea.plugin.event.editor;

import io.midemex.idea.plugin.model.api.Layer;

import java.util.Set;

public class LayerHighlightChanged {
    private Set<Layer> layers;

    public LayerHighlightChanged(Set<Layer> layers) {
        this.layers = layers;
    }

    public Set<Layer> getLayers() {
        return layers;
    }
}
