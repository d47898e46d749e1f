/*
 * Swing transfer handler for one bundle cell. It exports the bundle ID it was built with as a
 * BundleTransferable, offers only MOVE, and supplies a snapshot of mainPanel as the drag image.
 */
package io.midemex.idea.plugin.project.dnd;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceMotionListener;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.TransferHandler;

public class BundleTransferHandler extends TransferHandler implements DragSourceMotionListener {
    private String bundleId;
    private JPanel mainPanel;

    /**
     * The bundle ID is fixed per handler, so each cell needs its own instance.
     */
    public BundleTransferHandler(JPanel mainPanel, String bundleId) {
        this.mainPanel = mainPanel;
        this.bundleId = bundleId;
    }

    @Override
    public Transferable createTransferable(JComponent c) {
        return new BundleTransferable(bundleId);
    }

    @Override
    public void dragMouseMoved(DragSourceDragEvent dsde) {

    }

    @Override
    public Image getDragImage() {
        // Painted fresh on each call into an RGB buffer of the panel's current size; the panel
        // must have a nonzero width and height, since BufferedImage rejects zero.
        int w = mainPanel.getWidth();
        int h = mainPanel.getHeight();
        BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = bi.createGraphics();
        mainPanel.paint(g);
        return bi;
    }

    @Override
    public int getSourceActions(JComponent c) {
        // MOVE only, matching the ACTION_MOVE that BundleDropTarget accepts.
        return MOVE;
    }
}
