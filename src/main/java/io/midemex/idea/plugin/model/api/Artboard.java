/*
 * Holds one Bounds rectangle behind a getter; nothing in this class sets it.
 */
package io.midemex.idea.plugin.model.api;

public class Artboard {

    private Bounds artboardRect;

    public Bounds getArtboardRect() {
        return artboardRect;
    }
}
