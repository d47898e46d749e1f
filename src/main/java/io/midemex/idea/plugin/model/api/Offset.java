/*
 * Mutable pair of horizontal and vertical Values; Text uses it as the click point of a text layer.
 */
package io.midemex.idea.plugin.model.api;

public class Offset {
    private Value horizontal;
    private Value vertical;

    public Value getHorizontal() {
        return horizontal;
    }

    public void setHorizontal(Value horizontal) {
        this.horizontal = horizontal;
    }

    public Value getVertical() {
        return vertical;
    }

    public void setVertical(Value vertical) {
        this.vertical = vertical;
    }
}
