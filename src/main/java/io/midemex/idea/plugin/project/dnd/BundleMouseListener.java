/*
 * Starts a bundle drag from mouse motion on a component whose transfer handler is a
 * BundleTransferHandler. The draggingStarted flag is reset on every press and release, so only the
 * first drag event of each gesture tries to export. The export happens only when a project is open
 * and its bundles are sorted manually. It goes through Swing's exportAsDrag with MOVE, which asks
 * the handler for its transferable.
 */
package io.midemex.idea.plugin.project.dnd;

import com.intellij.openapi.project.Project;

import io.midemex.idea.plugin.common.SortField;
import io.midemex.idea.plugin.common.ui.model.ProjectModel;
import io.midemex.idea.plugin.service.UIController;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

public class BundleMouseListener extends MouseAdapter {
    /**
     * True from the first drag event of a gesture until the next press or release.
     */
    private boolean draggingStarted = false;
    private Project project;

    public BundleMouseListener(Project project) {
        this.project = project;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        draggingStarted = false;
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        draggingStarted = false;
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if (!draggingStarted) {
            // Set before the checks below, so when any of them fails the rest of this gesture is
            // ignored too.
            draggingStarted = true;

            ProjectModel projectModel = UIController.getInstance(project).getCurrentProject();
            if (projectModel == null || projectModel.getBundlesSort().getField() != SortField.MANUAL) {
                return;
            }

            Object source = e.getSource();
            if (!(source instanceof JComponent)) {
                return;
            }
            JComponent c = (JComponent) source;
            TransferHandler h = c.getTransferHandler();
            if (!(h instanceof BundleTransferHandler)) {
                return;
            }
            BundleTransferHandler handler = (BundleTransferHandler) h;
            handler.exportAsDrag((JComponent) e.getSource(), e, TransferHandler.MOVE);
        }
    }

    /**
     * Looks up setDragImageOffset(Point) on BundleTransferHandler by reflection and invokes it on
     * handler. A missing method prints a stack trace; any other exception is caught and dropped,
     * so the call returns normally.
     */
    public void setDragImageOffset(BundleTransferHandler handler, Point point) {
        try {
            Class cls = Class.forName("io.midemex.idea.plugin.project.dnd.BundleTransferHandler");

            try {
                Method method = cls.getMethod("setDragImageOffset", Point.class);
                method.invoke(handler, point);
            } catch (NoSuchMethodException nme) {
                nme.printStackTrace();
            }
        } catch (Exception e) {
        }
    }
}
