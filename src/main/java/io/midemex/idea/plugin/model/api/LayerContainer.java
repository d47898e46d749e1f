/*
 * Tree node contract exposing child layers and a settable parent link.
 */
package io.midemex.idea.plugin.model.api;

import java.util.List;

public interface LayerContainer {
    List<Layer> getLayers();

    LayerContainer getParent();

    void setParent(LayerContainer parent);
}
