package io.midemex.idea.plugin.event.editor;

/**
 * Raised when ruler feature is switched
 */
public class RulerSwitchedEvent {
    /**
     * Set only by the constructor; no setter exists.
     */
    private boolean selected;

    public RulerSwitchedEvent(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }
}
