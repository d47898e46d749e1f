/*
 * Holds a shadow colour, its x and y offsets and its blur radius, all fixed when it is created.
 */
package io.midemex.idea.plugin.model;

import io.midemex.idea.plugin.model.api.Color;

/**
 * Android text shadow: colour, offset and blur radius in design pixels.
 */
public class TextShadow {

    private final Color color;
    private final float dx;
    private final float dy;
    /**
     * No range check is made: any float, zero or negative included, is stored as given.
     */
    private final float radius;

    public TextShadow(Color color, float dx, float dy, float radius) {
        this.color = color;
        this.dx = dx;
        this.dy = dy;
        this.radius = radius;
    }

    public Color getColor() {
        return color;
    }

    public float getDx() {
        return dx;
    }

    public float getDy() {
        return dy;
    }

    public float getRadius() {
        return radius;
    }
}
