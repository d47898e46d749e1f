/*
 * Carries the new ruler Bounds passed to the constructor and returns them through getRulerBounds
 * without copying.
 */
package io.midemex.idea.plugin.event.editor;

import io.midemex.idea.plugin.model.api.Bounds;

public class RulerBoundsChanged {
    private Bounds rulerBounds;

    public RulerBoundsChanged(Bounds newBounds) {
        this.rulerBounds = newBounds;
    }

    public Bounds getRulerBounds() {
        return rulerBounds;
    }
}
