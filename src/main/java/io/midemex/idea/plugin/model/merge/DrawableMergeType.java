/*
 * Two drawable kinds, VECTOR and BITMAP, with no behavior attached.
 */
package io.midemex.idea.plugin.model.merge;

public enum DrawableMergeType {
  VECTOR, BITMAP
}
