package io.midemex.idea.plugin.event.editor;

/**
 * Raised when spot feature is switched
 */
public class SpotsSwitchedEvent {
    /**
     * Set only by the constructor; the event has no setter.
     */
    private boolean selected;

    public SpotsSwitchedEvent(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }
}
