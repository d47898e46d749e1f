/*
 * Carries one id string, set once by the constructor and returned unchanged by getId.
 */
package io.midemex.idea.plugin.event.application;

public class ProjectActivated {
    private String id;

    public ProjectActivated(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
