/*
 * Left and top of a point; both have setters, so callers can move it after it is parsed.
 */
package io.midemex.idea.plugin.model.api;

/**
 * Spot position in design pixels.
 */
public class Position {
    private float left;
    private float top;

    public float getLeft() {
        return left;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public float getTop() {
        return top;
    }

    public void setTop(float top) {
        this.top = top;
    }
}
