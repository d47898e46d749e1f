package io.midemex.idea.plugin.model.api;

/**
 * Gradient stop. The location runs from 0 to 4096.
 */
public class GradientColor {
    private Color color;
    /**
     * Stop position on the 0 to 4096 scale, so 2048 is the midpoint.
     */
    private int location;

    public Color getColor() {
        return color;
    }

    public int getLocation() {
        return location;
    }
}
