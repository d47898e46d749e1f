/*
 * Carries one id string, set once by the constructor and returned unchanged by getId.
 */
package io.midemex.idea.plugin.event.application;

public class ProjectArchived {
    private String id;

    public ProjectArchived(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
