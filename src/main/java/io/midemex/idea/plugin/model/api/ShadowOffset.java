/*
 * Horizontal and vertical shadow offset; read-only once parsed.
 */
package io.midemex.idea.plugin.model.api;

public class ShadowOffset {
    private float x;
    private float y;

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
