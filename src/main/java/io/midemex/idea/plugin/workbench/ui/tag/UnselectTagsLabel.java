/*
 * Shows a fixed "Unselect tags" pill that is always outlined, while its fill is switched from
 * outside through setDrawBackground. The field is volatile, so a write from any thread is visible
 * when painting.
 */
package io.midemex.idea.plugin.workbench.ui.tag;

public class UnselectTagsLabel extends TagLabel {

    private volatile boolean drawBackground = false;

    public UnselectTagsLabel() {
        super("Unselect tags");
    }

    @Override
    public boolean isDrawBackground() {
        return drawBackground;
    }

    public void setDrawBackground(boolean drawBackground) {
        this.drawBackground = drawBackground;
    }

    @Override
    public boolean isDrawBorder() {
        return true;
    }
}
