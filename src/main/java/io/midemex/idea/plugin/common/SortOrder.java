/*
 * The two sort directions, each with a readable label that getDescription returns.
 */
package io.midemex.idea.plugin.common;

public enum SortOrder {
  ASCENDING("Ascending"),
  DESCENDING("Descending");

  private String description;

  SortOrder(String description) {
    this.description = description;
  }

  public String getDescription() {
    return description;
  }
}
