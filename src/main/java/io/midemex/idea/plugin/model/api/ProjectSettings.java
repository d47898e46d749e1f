/*
 * Optional project scale factor, boxed so an absent value stays null.
 */
package io.midemex.idea.plugin.model.api;

public class ProjectSettings {
    private Float scaleFactor;

    public Float getScaleFactor() {
        return scaleFactor;
    }
}
