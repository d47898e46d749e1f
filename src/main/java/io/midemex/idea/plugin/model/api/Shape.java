/*
 * Geometry data for a shape layer: an integer rotation, a type string and a list of float rounds
 * values.
 */
package io.midemex.idea.plugin.model.api;

import java.util.List;

public class Shape {

    private int rotation;
    private String type;
    private List<Float> rounds;

    public int getRotation() {
        return rotation;
    }

    public String getType() {
        return type;
    }

    public List<Float> getRounds() {
        return rounds;
    }


}
