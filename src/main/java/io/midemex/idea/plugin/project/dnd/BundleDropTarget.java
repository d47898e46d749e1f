/*
 * Receives bundle drops on a component and passes the dragged and target bundle IDs to the open
 * project's moveBundle. The static Listener is registered in the constructor. It accepts each drop
 * as a move and reads the ID string from the transferable's bundle flavor. It then calls back into
 * the drop target through the event source. doDrop finds the project from the component and
 * resolves the target ID through the provider, skipping a drop of a bundle onto itself. An
 * exception while reading the data is logged and the drop is reported as failed.
 */
package io.midemex.idea.plugin.project.dnd;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import io.midemex.idea.plugin.common.ui.model.ProjectModel;
import io.midemex.idea.plugin.common.util.ActionUtil;
import io.midemex.idea.plugin.service.UIController;

import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;

import javax.swing.JComponent;

public class BundleDropTarget extends DropTarget implements DropTargetListener {
    private static final Logger LOG = Logger.getInstance(BundleDropTarget.class);

    /**
     * Gives the ID of the bundle under the drop point; set once in the constructor and read only
     * in doDrop.
     */
    private DropTargetBundleProvider bundleProvider;

    public BundleDropTarget(JComponent component, DropTargetBundleProvider bundleProvider) {
        // A constructor cannot pass this to super, so the listener is stateless and finds this
        // target again through the event source in drop.
        super(component, new Listener());
        this.bundleProvider = bundleProvider;
    }

    /**
     * Returns without a change when no project is open or the target equals the dragged ID; for
     * example, dropping "a" onto "a" moves nothing.
     */
    private void doDrop(DropTargetDropEvent e, String bundleId) {
        Project project = ActionUtil.getProject(getComponent());
        ProjectModel projectModel = UIController.getInstance(project).getCurrentProject();
        if (projectModel == null) {
            return;
        }
        String targetId = bundleProvider.getTargetBundleId(e);
        // bundleId is non-null here because drop checks it, so a null targetId fails this test and
        // is passed on to moveBundle.
        if (bundleId.equals(targetId)) {
            return;
        }
        projectModel.moveBundle(bundleId, targetId);
    }

    public static class Listener implements DropTargetListener {
        @Override
        public void dragEnter(DropTargetDragEvent dtde) {
        }

        @Override
        public void dragOver(DropTargetDragEvent dtde) {
        }

        @Override
        public void dropActionChanged(DropTargetDragEvent dtde) {
        }

        @Override
        public void dragExit(DropTargetEvent dte) {
        }

        @Override
        public void drop(DropTargetDropEvent e) {
            // The event's source is the drop target it arrived at; drops on other targets are
            // ignored without being accepted.
            if (!(e.getSource() instanceof BundleDropTarget)) {
                return;
            }
            // Accepted before reading the data, so that dropComplete can report success or failure
            // on both paths below.
            e.acceptDrop(DnDConstants.ACTION_MOVE);
            try {
                Transferable tr = e.getTransferable();
                String bundleId = (String) tr.getTransferData(BundleTransferable.BUNDLE_FLAVOR);
                if (bundleId != null) {
                    ((BundleDropTarget) e.getSource()).doDrop(e, bundleId);
                }
                // Reported as complete even when the transfer held a null ID and nothing was
                // moved.
                e.dropComplete(true);
            } catch (Exception ex) {
                LOG.warn(ex);
                e.dropComplete(false);
            }
        }
    }
}
