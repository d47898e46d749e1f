/*
 * Immutable message that pairs a project id string with the lifecycle step that occurred for it;
 * both values are fixed at construction.
 */
package io.midemex.idea.plugin.event;

public class ProjectEvent {
    private String projectId;
    private Event event;

    public ProjectEvent(String projectId, Event event) {
        this.projectId = projectId;
        this.event = event;
    }

    public String getProjectId() {
        return projectId;
    }

    public Event getEvent() {
        return event;
    }

    public static enum Event {
        UPDATE_STARTED, PROJECT_UPDATED, PROJECT_DELETED, BUNDLES_UPDATED, BRANDBOOK_UPDATED, UPDATE_FINISHED, UPDATE_FAILED, UPDATE_CANCELLED
    }
}
