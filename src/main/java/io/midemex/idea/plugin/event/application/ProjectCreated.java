/*
 * Carries one id string, set once by the constructor and returned unchanged by getId.
 */
package io.midemex.idea.plugin.event.application;

public class ProjectCreated {
    private String id;

    public ProjectCreated(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
