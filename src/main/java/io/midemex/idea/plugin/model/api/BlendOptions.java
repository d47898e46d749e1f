/*
 * Holds a blend mode string and two Value opacities behind getters; no code here assigns them, so
 * they start null.
 */
package io.midemex.idea.plugin.model.api;

public class BlendOptions {

    private String mode;
    private Value opacity;
    private Value fillOpacity;

    public BlendOptions() {

    }

    public String getMode() {
        return mode;
    }

    public Value getOpacity() {
        return opacity;
    }

    public Value getFillOpacity() {
        return fillOpacity;
    }

}
