/*
 * Fields to sort by, each carrying a readable label that getDescription returns.
 */
package io.midemex.idea.plugin.common;

public enum SortField {
  MANUAL("Manual"),
  NAME("Name"),
  UPDATED("Last Updated");

  private String description;

  SortField(String description) {
    this.description = description;
  }

  public String getDescription() {
    return description;
  }
}
