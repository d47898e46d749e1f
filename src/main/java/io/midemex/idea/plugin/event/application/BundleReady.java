package io.midemex.idea.plugin.event.application;

/**
 * Posted when the server reports a design ready, with the design and project ids.
 */
public class BundleReady {
    private String id;
    private String projectId;

    /**
     * Holds both ids as given; nothing is checked or normalised.
     */
    public BundleReady(String id, String projectId) {
        this.id = id;
        this.projectId = projectId;
    }

    public String getId() {
        return id;
    }

    public String getProjectId() {
        return projectId;
    }
}
