/*
 * Holds the id, type, bundle and project of an invite reply.
 */
package io.midemex.idea.plugin.model.api;

public class InviteResponse {
    private String id;
    private String type;
    private String bundle;
    private String project;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getBundle() {
        return bundle;
    }

    public String getProject() {
        return project;
    }

    public boolean isProjectType() {
        // Puts the constant first, so a null type gives false.
        return "project".equals(type);
    }
}
