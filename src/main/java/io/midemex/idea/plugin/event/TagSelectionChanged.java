/*
 * Immutable message that carries only the id of one project.
 */
package io.midemex.idea.plugin.event;

public class TagSelectionChanged {
    private String projectId;

    public TagSelectionChanged(String projectId) {
        this.projectId = projectId;
    }

    public String getProjectId() {
        return projectId;
    }
}
