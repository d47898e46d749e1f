/*
 * Pairs each sort field with a sort order. A constant can be looked up either by that pair or by
 * its exact constant name, and both lookups return null when nothing matches.
 */
package io.midemex.idea.plugin.common;

public enum Sort {
  MANUAL_ASC(SortField.MANUAL, SortOrder.ASCENDING),
  MANUAL_DESC(SortField.MANUAL, SortOrder.DESCENDING),
  NAME_ASC(SortField.NAME, SortOrder.ASCENDING),
  NAME_DESC(SortField.NAME, SortOrder.DESCENDING),
  UPDATED_ASC(SortField.UPDATED, SortOrder.ASCENDING),
  UPDATED_DESC(SortField.UPDATED, SortOrder.DESCENDING);

  private SortField field;
  private SortOrder order;

  Sort(SortField field, SortOrder order) {
    this.field = field;
    this.order = order;
  }

  /**
   * Scans all constants comparing by identity, so a null field or order matches nothing.
   */
  public static Sort findSort(SortField field, SortOrder order) {
    for (Sort sort : Sort.values()) {
      if (sort.getField() == field && sort.getOrder() == order) {
        return sort;
      }
    }
    return null;
  }

  /**
   * Compares against the enum name, case-sensitively, for example NAME_DESC.
   */
  public static Sort findSort(String value) {
    for (Sort sort : Sort.values()) {
      if (sort.toString().equals(value)) {
        return sort;
      }
    }
    return null;
  }

  public SortField getField() {
    return field;
  }

  public SortOrder getOrder() {
    return order;
  }

  public String getLabel() {
    return field.getDescription() + " (" + order.getDescription() + ")";
  }

}
