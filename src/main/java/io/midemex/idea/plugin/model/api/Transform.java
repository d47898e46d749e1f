package io.midemex.idea.plugin.model.api;

/**
 * Affine transform of a text layer; only the vertical scale is read.
 */
public class Transform {
    /**
     * Vertical scale factor: 1 leaves the height as it is, 2 doubles it.
     */
    private float yy;

    public float getYy() {
        return yy;
    }
}
