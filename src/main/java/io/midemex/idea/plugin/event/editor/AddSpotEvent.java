/*
 * Carries one boolean flag, set by the constructor and read through isEnabled.
 */
package io.midemex.idea.plugin.event.editor;

public class AddSpotEvent {
    private boolean enabled;

    public AddSpotEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
