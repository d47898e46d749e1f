/*
 * Resolves which bundle a drop event landed on, for BundleDropTarget.
 */
package io.midemex.idea.plugin.project.dnd;

import java.awt.dnd.DropTargetDropEvent;

public interface DropTargetBundleProvider {
    String getTargetBundleId(DropTargetDropEvent event);
}
