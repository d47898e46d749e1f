/*
 * Immutable message that reports one update stage for all projects together, with no project id.
 */
package io.midemex.idea.plugin.event;

public class ProjectsEvent {
    private Event event;

    public ProjectsEvent(Event event) {
        this.event = event;
    }

    public Event getEvent() {
        return event;
    }

    public static enum Event {
        UPDATE_STARTED, UPDATE_FINISHED, UPDATE_FAILED, UPDATE_CANCELLED
    }
}
