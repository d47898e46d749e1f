/*
 * Holds a Fill, a position string and a float thickness, all read through getters only.
 */
package io.midemex.idea.plugin.model.api;

public class Border {

    private Fill fill;
    private String position;
    private float thickness;

    public Border() {

    }

    /**
     * Thickness arrives as an int and is widened to float: new Border(f, p, 2) reads back 2.0.
     */
    public Border(Fill fill, String position, int thickness) {
        this.fill = fill;
        this.position = position;
        this.thickness = thickness;
    }

    public Fill getFill() {
        return fill;
    }

    public String getPosition() {
        return position;
    }

    public float getThickness() {
        return thickness;
    }

}
