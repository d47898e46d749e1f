/*
 * Draws one spot on the canvas as a transparent, layout-free panel that holds the round marker
 * and, when opened, a note panel wrapping the spot's form. Its place comes from the spot's stored
 * position converted to the current canvas scale. Closed, the panel is a DIAMETER square centred
 * on that point. Open, it grows toward the side of the point with more free room, and the note's
 * entry corner is flipped to match. The computed width and height live in fields that back the
 * overridden size getters. The constructor's setMessageDisplayed(false) call produces the first
 * bounds.
 */
package io.midemex.idea.plugin.workbench.ui.component;

import com.intellij.openapi.project.Project;

import io.midemex.idea.plugin.Theme;
import io.midemex.idea.plugin.common.ui.UIUtils;
import io.midemex.idea.plugin.model.api.BundleSpot;
import io.midemex.idea.plugin.toolwindow.MidemexManager;
import io.midemex.idea.plugin.workbench.WorkbenchInfo;
import io.midemex.idea.plugin.workbench.ui.annotation.SpotForm;

import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class SpotLayer extends JPanel {
    /**
     * Preferred open size; it is shrunk to the room available but never below WIDTH_MIN or
     * HEIGHT_MINI.
     */
    private static final int WIDTH          = UIUtils.sysScale(250);
    private static final int HEIGHT         = UIUtils.sysScale(350);
    private static final int WIDTH_MIN      = UIUtils.sysScale(150);
    private static int HEIGHT_MINI  = UIUtils.sysScale(190);
    private static int HEIGHT_MICRO = UIUtils.sysScale(154);

    private Project project;
    private WorkbenchInfo info;

    private BundleSpot spot;
    private SpotShape spotShape;
    private SpotForm spotForm;
    private NotePanel notePanel;
    private boolean messageDisplayed;

    /**
     * Set only by updateBounds and adjustBoundsWhenMessaging, and returned by getWidth, getHeight
     * and getSize.
     */
    private int width;
    private int height;


    public SpotLayer(Project project, BundleSpot spot, boolean readOnly) {
        this.project = project;
        this.info = MidemexManager.getInstance(project).getWorkbenchInfo();
        this.spot = spot;

        setOpaque(false);
        setLayout(null);

        spotShape = new SpotShape(project, spot);
        spotForm  = new SpotForm(spot, project);

        add(spotShape);

        notePanel = new NotePanel(NotePanel.EntryType.TOP_LEADING, spotForm.getComponent()); // default - top-left
        notePanel.setBorderColor(Theme.getSeparatorColor());
        notePanel.setBackground(Theme.getBackgroundColor());
        add(notePanel);

        setMessageDisplayed(false);
        setReadOnly(readOnly);
    }

    /**
     * Read-only turns off dragging on the marker and editing in the form, but clicks still open
     * the note.
     */
    public void setReadOnly(boolean readOnly) {
        spotShape.enableDnD(!readOnly);
        spotForm.setReadOnly(readOnly);
    }

    public BundleSpot getSpot() {
        return spot;
    }

    @Override
    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        //nop, for layout
    }

    @Override
    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        //nop, for layout
    }

    /**
     * Ignores rv and returns a new Dimension built from the computed fields.
     */
    @Override
    public Dimension getSize(Dimension rv) {
        return new Dimension(width, height);
    }

    public void switchMessageDisplayed() {
        setMessageDisplayed(!isMessageDisplayed());
    }

    public boolean isMessageDisplayed() {
        return messageDisplayed;
    }

    public void setMessageDisplayed(boolean displayed) {
        // The height check lets the very first call through even though messageDisplayed already
        // starts false, so a freshly built layer still gets bounds.
        if (messageDisplayed == displayed && height != 0) return;

        messageDisplayed = displayed;
        spotForm.setDisplayed(messageDisplayed);
        notePanel.setVisible(messageDisplayed);

        updateBounds();
    }

    /**
     * Clears the marker's cached text and text position and repaints only the marker, leaving
     * bounds alone.
     */
    public void updateShape() {
        spotShape.reset();
        spotShape.repaint();
    }

    /**
     * Unlike updateShape, this also refreshes the form toolbar and recomputes bounds, for a spot
     * whose data changed.
     */
    public void update() {
        spotShape.reset();
        spotForm.updateToolbarPanel(false);
        updateBounds();
    }

    public void updateBounds() {
        // The stored position is in original bundle coordinates and is rounded to whole pixels
        // before scaling.
        Point canvasPoint = new Point(Math.round(spot.getPosition().getLeft()),
                Math.round(spot.getPosition().getTop()));

        // convert point to the current Canvas scale
        canvasPoint = info.convertToCanvas(canvasPoint);

        if (messageDisplayed) {
            adjustBoundsWhenMessaging(canvasPoint);
        } else {
            height = SpotShape.DIAMETER;
            width  = SpotShape.DIAMETER;
            int radius = SpotShape.DIAMETER / 2;

            spotShape.setBounds(0, 0, SpotShape.DIAMETER, SpotShape.DIAMETER);
            setBounds(canvasPoint.x - radius, canvasPoint.y - radius, width, height);
        }
    }

    private void adjustBoundsWhenMessaging(Point canvasPoint) {
        Dimension viewSize = getCanvasPanelSize();
        Point viewPoint = new Point(canvasPoint);
        // Moves the point from canvas-pane coordinates into the canvas component's space, so it
        // can be compared with the free-area size taken from that same canvas.
        viewPoint = SwingUtilities.convertPoint(MidemexManager.getInstance(project).getToolWindowForm().getWorkbench().getCanvas().getCanvasPane(), viewPoint, MidemexManager.getInstance(project).getToolWindowForm().getWorkbench().getCanvas());
        int radius = SpotShape.DIAMETER / 2;
        // Room is the larger of the gaps to the right and left (or below and above) of the point,
        // less the marker radius. Example with a 24 px marker: view width 800, x 600 gives
        // max(200, 600) - 12 = 588, so width is max(min(250, 588), 150) = 250.
        int maxAvailWidth  = Math.max(viewSize.width - viewPoint.x, viewPoint.x) - radius;
        int maxAvailHeight = Math.max(viewSize.height - viewPoint.y, viewPoint.y) - radius;

        width  = Math.max(Math.min(WIDTH, maxAvailWidth), WIDTH_MIN);
        // New spots always get the minimum height. Other spots get up to HEIGHT, limited by the
        // room available.
        height = spot.isNew() ? HEIGHT_MINI : Math.max(Math.min(HEIGHT, maxAvailHeight), HEIGHT_MINI);
        // If even that height does not fit, the panel drops to the micro height with a single
        // input row. For example, a room of 170 is less than 190, so the height becomes 154.
        if (height > maxAvailHeight) {
            height = HEIGHT_MICRO;
            spotForm.setInputRows(1);
        } else {
            spotForm.setInputRows(3);
        }

        // True when the point is past the centre, so the panel must extend left or upward from it
        // instead of right or down.
        boolean fixWidth  = viewSize.width / 2 < viewPoint.x;
        boolean fixHeight = viewSize.height / 2 < viewPoint.y;

        if (!fixWidth && !fixHeight) { // near top left
            notePanel.setDefaultEntryType(); // default - top-left entry
        } else if (fixWidth && !fixHeight) { // near top right
            notePanel.setEntryType(NotePanel.EntryType.TOP_TRAILING); // move left
        } else if (!fixWidth && fixHeight) { // near bottom left
            notePanel.setEntryType(NotePanel.EntryType.BOTTOM_LEADING); // move top
        } else { // at bottom right
            notePanel.setEntryType(NotePanel.EntryType.BOTTOM_TRAILING); // move left and top
        }

        // Marker on top, note below. The note is one pixel taller than the remaining height so it
        // overlaps the marker's edge. The layer shifts left by the note's x offset so that the
        // marker's centre stays on the spot point.
        if (!fixHeight) {
            notePanel.setBounds(0, SpotShape.DIAMETER, width, height - SpotShape.DIAMETER + 1);
            setBounds(canvasPoint.x - notePanel.getXOffset(), canvasPoint.y - radius, width, height);
            spotShape.setBounds(notePanel.getXOffset() - radius, 0, SpotShape.DIAMETER, SpotShape.DIAMETER);
        } else {
            notePanel.setBounds(0, 0, width, height - SpotShape.DIAMETER + 1);
            setBounds(canvasPoint.x - notePanel.getXOffset(), canvasPoint.y - height + radius, width, height);
            spotShape.setBounds(notePanel.getXOffset() - radius, height - SpotShape.DIAMETER, SpotShape.DIAMETER, SpotShape.DIAMETER);
        }
    }

    private Dimension getCanvasPanelSize() {
        return MidemexManager.getInstance(project).getToolWindowForm().getWorkbench().getCanvas().getFreeAreaSize();
    }
}
