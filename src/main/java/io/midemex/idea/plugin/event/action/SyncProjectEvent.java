/*
 * Carries one project id string, set at construction and never changed.
 */
package io.midemex.idea.plugin.event.action;

public class SyncProjectEvent {
  private String projectId;

  public SyncProjectEvent(String projectId) {
    this.projectId = projectId;
  }

  public String getProjectId() {
    return projectId;
  }
}
