package io.midemex.idea.plugin.event.editor;

/**
 * Raised after the canvas scale changed, with the scale before and after.
 */
public class ScaleChangedEvent {
    private final double oldValue;
    private final double newValue;

    /**
     * Both values are kept as given; nothing here checks that they differ.
     */
    public ScaleChangedEvent(double oldValue, double newValue) {
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public double getOldValue() {
        return oldValue;
    }

    public double getNewValue() {
        return newValue;
    }
}
