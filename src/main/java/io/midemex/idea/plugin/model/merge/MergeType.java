/*
 * Four comparison outcomes; AssetMergeNode's short constructor gets one from
 * AssetUtil.compareAssets.
 */
package io.midemex.idea.plugin.model.merge;

public enum MergeType {
  UNVERSIONED, NEW, EQUAL, MODIFIED
}
