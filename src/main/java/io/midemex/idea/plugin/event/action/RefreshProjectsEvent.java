/*
 * Immutable message with one boolean, set at construction and read through isForceUpdate.
 */
package io.midemex.idea.plugin.event.action;

public class RefreshProjectsEvent {
    private boolean forceUpdate;

    public RefreshProjectsEvent(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }
}
