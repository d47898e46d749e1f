/*
 * Holds one Layer in a final field, set by the constructor and returned unchanged by getLayer.
 */
package io.midemex.idea.plugin.event.editor;

import io.midemex.idea.plugin.model.api.Layer;

/**
 * Raised when layer preview is changed
 */
public class LayerPreviewChanged {
    private final Layer layer;

    public LayerPreviewChanged(Layer layer) {
        this.layer = layer;
    }

    public Layer getLayer() {
        return layer;
    }
}
