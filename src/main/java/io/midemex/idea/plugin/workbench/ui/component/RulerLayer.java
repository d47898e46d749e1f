/*
 * Draws a crosshair ruler over the workbench, together with the distance springs between the
 * ruler, hovered and selected layers. Mouse events reach the outer handlers through
 * RulerMouseAdapter. While the ruler is not fixed, these handlers move the ruler point stored in
 * WorkbenchInfo; each handler then recomputes the springs and repaints. Releasing the mouse fixes
 * the ruler and builds a circular drag area around the point; pressing or dragging inside that
 * circle unfixes it again. Event bus subscriptions are registered in the constructor and removed
 * in dispose, and they react to ruler switching, scale and selection changes.
 */
package io.midemex.idea.plugin.workbench.ui.component;

import com.google.common.eventbus.Subscribe;
import com.intellij.openapi.Disposable;

import io.midemex.idea.plugin.common.ui.UIUtils;
import io.midemex.idea.plugin.components.graphics.tools.MeasurementTools;
import io.midemex.idea.plugin.event.editor.LayerSelectionChanged;
import io.midemex.idea.plugin.event.editor.RulerPointEntered;
import io.midemex.idea.plugin.event.editor.RulerPointMoved;
import io.midemex.idea.plugin.event.editor.RulerSwitchedEvent;
import io.midemex.idea.plugin.event.editor.ScaleChangedEvent;
import io.midemex.idea.plugin.model.Spring;
import io.midemex.idea.plugin.model.ViewMode;
import io.midemex.idea.plugin.model.api.Bounds;
import io.midemex.idea.plugin.model.api.Layer;
import io.midemex.idea.plugin.toolwindow.MidemexManager;
import io.midemex.idea.plugin.workbench.WorkbenchInfo;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.util.List;

import javax.swing.JComponent;

import static io.midemex.idea.plugin.common.ui.UIUtils.sysScale;
import static io.midemex.idea.plugin.workbench.ui.GraphicsUtil.BASE_STROKE;
import static io.midemex.idea.plugin.workbench.ui.GraphicsUtil.drawHighlights;
import static io.midemex.idea.plugin.workbench.ui.GraphicsUtil.drawHovering;
import static io.midemex.idea.plugin.workbench.ui.GraphicsUtil.drawMainSelection;
import static io.midemex.idea.plugin.workbench.ui.GraphicsUtil.drawSelectionBorders;
import static io.midemex.idea.plugin.workbench.ui.GraphicsUtil.drawSprings;

public class RulerLayer extends JComponent implements Disposable {
    /**
     * White with alpha 178, so the label boxes stay translucent over the canvas.
     */
    private Color labelBgColor = new Color(255, 255, 255, 178);
    private Color labelFgColor = Color.decode("#333");
    private Color rulerColor = Color.decode("#00a3bb");

    private WorkbenchInfo info;
    /**
     * Written by calcSprings from mouse and event handlers and read by paintComponent and
     * isOverlappedLabel; null means there are no springs to draw.
     */
    private volatile List<Spring> springs;

    /**
     * Diameter of the drag circle in scaled pixels; with a system scale of 1 this is 40, giving a
     * radius of 20.
     */
    private int dragSize = sysScale(40);
    private int dragRadius = dragSize / 2;
    /**
     * Stays null until fixRuler, scaleChanged or reset assigns it. The mouse handlers read it only
     * when rulerFixed is true, and rulerFixed is set only in fixRuler, right before the
     * assignment.
     */
    private Ellipse2D dragArea;

    /**
     * rulerFixed keeps the ruler in place while the mouse moves; dragAllowed records whether the
     * pointer is over the drag circle, which makes paint show the circle and stretch the lines
     * around it.
     */
    private boolean rulerFixed = false;
    private boolean dragAllowed = false;
    /**
     * Position of the previous press or drag event, used to move the ruler by a relative offset;
     * it is cleared on release.
     */
    private Point lastDragPoint;

    private RulerMouseAdapter mouseAdapter;

    public RulerLayer(WorkbenchInfo info) {
        this.info = info;
        mouseAdapter = new RulerMouseAdapter();
        addMouseListener(mouseAdapter);
        addMouseMotionListener(mouseAdapter);
        // A resize clears the ruler bounds and recomputes the springs through the same path as a
        // selection change.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                onSelectionChanged(null);
            }
        });
        // Subscribes this component's @Subscribe methods to the project's event bus; dispose
        // undoes this.
        MidemexManager.registerEventListener(info.getProject(), this);
    }

    /**
     * A drag that passes over the drag circle unfixes the ruler first, so the move below can shift
     * it. lastDragPoint is updated after the move so that the next drag measures its delta from
     * this event.
     */
    private void mouseDragged(MouseEvent e) {
        if (rulerFixed && dragArea.contains(e.getX(), e.getY())) {
            rulerFixed = false;
        }
        mouseMoved(e);
        lastDragPoint = e.getPoint();
    }

    private void mouseMoved(MouseEvent e) {
        // The hovering layer is updated first because calcSprings reads it.
        info.setHoveringLayer(e.getPoint());
        if (!rulerFixed) {
            updateRulerPoint(e.getPoint());
        } else {
            // While the ruler is fixed, only track whether the pointer is over the circle, which
            // controls how paint draws it.
            dragAllowed = dragArea.contains(e.getX(), e.getY());
        }
        calcSprings();
        repaint();
    }

    /**
     * When a drag is in progress and the ruler point is not identical to WorkbenchInfo.ZERO_POINT,
     * the ruler moves by the mouse delta so it keeps its offset from the pointer. For example,
     * with the ruler at (100,50), the last point at (110,60) and the mouse at (115,58), dx is 5
     * and dy is -2, so the ruler moves to (105,48). Otherwise the ruler snaps to the mouse.
     */
    private void updateRulerPoint(Point mousePoint) {
        if (lastDragPoint != null && info.getRulerPoint() != WorkbenchInfo.ZERO_POINT) {
            int dx = mousePoint.x - lastDragPoint.x;
            int dy = mousePoint.y - lastDragPoint.y;
            if (dx != 0 || dy != 0) {
                // Translates a copy, not the point object returned by info.
                Point newRulerPoint = new Point(info.getRulerPoint());
                newRulerPoint.translate(dx, dy);
                setRulerPoint(newRulerPoint);
            }
        } else {
            setRulerPoint(mousePoint);
        }
    }

    private void setRulerPoint(Point canvasPoint) {
        info.setRulerPoint(canvasPoint);
        // Announces the move on the project bus so other listeners can follow the ruler.
        MidemexManager.postEvent(info.getProject(), new RulerPointMoved());
    }

    /**
     * A press inside the circle unfixes the ruler. Storing the press point lets the first drag
     * compute its delta from it.
     */
    private void mousePressed(MouseEvent e) {
        if (rulerFixed && dragArea.contains(e.getX(), e.getY())) {
            rulerFixed = false;
        }
        lastDragPoint = e.getPoint();
        calcSprings();
        repaint();
    }

    /**
     * Release ends the placement: the ruler takes its final position and becomes fixed. A release
     * while the ruler is already fixed changes nothing except clearing lastDragPoint.
     */
    private void mouseReleased(MouseEvent e) {
        if (!rulerFixed) {
            updateRulerPoint(e.getPoint());
            fixRuler();
            repaint();
        }
        // Cleared so that a later unfixed move with no press snaps the ruler to the mouse instead
        // of using a stale delta.
        lastDragPoint = null;
    }

    /**
     * Centers the hit circle on the ruler point; for a point at (100,50) and a radius of 20, the
     * ellipse's box starts at (80,30) and is 40 by 40.
     */
    private void fixRuler() {
        rulerFixed = true;
        dragArea = new Ellipse2D.Float(info.getRulerPoint().x - dragRadius, info.getRulerPoint().y - dragRadius, dragSize, dragSize);
        calcSprings();
    }

    /**
     * Fixes the ruler at whatever point info currently holds.
     */
    @Subscribe
    public void rulerPointChanged(RulerPointEntered event) {
        fixRuler();
        repaint();
    }

    @Subscribe
    public void scaleChanged(ScaleChangedEvent event) {
        // Ignored while the ruler is off.
        if (!info.rulerEnabled.get()) {
            return;
        }
        // The circle is rebuilt around the current ruler point so hit tests stay aligned with it
        // after the scale change.
        if (rulerFixed) {
            dragArea = new Ellipse2D.Float(info.getRulerPoint().x - dragRadius, info.getRulerPoint().y - dragRadius, dragSize, dragSize);
        }
        onSelectionChanged(null);
    }

    @Subscribe
    public void onSelectionChanged(LayerSelectionChanged event) {
        // info is null after dispose, so late events are dropped.
        if (info == null) {
            return;
        }
        // Ruler bounds are cleared before the enabled check, so they are dropped even with the
        // ruler off; calcSprings sets them again only when exactly one layer is selected.
        info.setRulerBounds(null);
        if (!info.rulerEnabled.get()) {
            return;
        }

        calcSprings();
        repaint();
    }

    /**
     * Chooses two bounds to measure between. With no selection, it uses the ruler bounds against
     * the hovered layer, or returns if nothing is hovered. With one selected layer, it uses the
     * ruler bounds against that layer. With two selected layers, it uses the two layers. More than
     * two selected layers, or identical bounds, leave springs null.
     */
    private void calcSprings() {
        springs = null;
        List<Layer> selection = info.getSelectedLayers();
        if (selection.size() > 2) {
            return;
        }

        Bounds b1 = null;
        Bounds b2 = null;
        Layer hoveringLayer = info.getHoveringLayer();

        switch (selection.size()) {
            case 0:
                if (hoveringLayer != null) {
                    b1 = info.getBundleRulerBounds();
                    b2 = hoveringLayer.getStrippedBounds();
                    break;
                } else {
                    return;
                }

            case 1:
                b1 = info.getBundleRulerBounds();
                b2 = selection.get(0).getStrippedBounds();
                // Only the single-selection case publishes ruler bounds into info.
                info.setRulerBounds(MeasurementTools.getDistanceBounds(b1, b2, false));
                break;

            case 2:
                b1 = selection.get(0).getStrippedBounds();
                b2 = selection.get(1).getStrippedBounds();
                break;
        }

        if (b1.equals(b2)) {
            return;
        }

        springs = Spring.calcDistance(b1, b2, info);
    }

    @Subscribe
    public void rulerSwitched(RulerSwitchedEvent event) {
        reset();
        repaint();
    }

    /**
     * Unfixes the ruler and sets dragAllowed so the circle and the extended lines are shown. It
     * moves the ruler point to ZERO_POINT, which also posts RulerPointMoved, and replaces the drag
     * area with an empty ellipse.
     */
    private void reset() {
        rulerFixed = false;
        dragAllowed = true;

        setRulerPoint(WorkbenchInfo.ZERO_POINT);
        info.setRulerBounds(null);

        dragArea = new Ellipse2D.Float(0, 0, 0, 0);
    }

    @Override
    public void dispose() {
        if (info == null) {
            return;
        }
        MidemexManager.unregisterEventListener(info.getProject(), this);
        info = null;
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Nothing is painted while the ruler is off.
        if (!info.rulerEnabled.get()) {
            return;
        }

        Graphics2D g2d = (Graphics2D) g;

        // highlighted, hovered and selected layers
        drawHighlights(g2d, info);
        drawHovering(g2d, info);

        // The main selection is drawn only for one or two selected layers; borders are drawn for
        // any non-empty selection.
        if (info.getSelectedLayers().size() > 0) {
            if (info.getSelectedLayers().size() < 3) {
                drawMainSelection(g2d, info, info.getSelectedLayers().get(0));
            }
            drawSelectionBorders(g2d, info);
        }

        // springs
        drawSprings(g2d, springs);

        // ruler line
        g2d.setColor(rulerColor);
        g2d.setStroke(BASE_STROKE);

        Rectangle bundleBounds = info.bundleBounds.get();
        Point rulerPoint = info.getRulerPoint();

        int x1, x2, y1, y2;
        // While the circle is shown, both lines are extended to cover it. For example, with the
        // bundle spanning x 0 to 300 and the ruler at x 320 with a radius of 20, x2 becomes 340.
        if (dragAllowed) {
            x1 = Math.min(bundleBounds.x, rulerPoint.x - dragRadius);
            x2 = Math.max(bundleBounds.x + bundleBounds.width, rulerPoint.x + dragRadius);
            y1 = Math.min(bundleBounds.y, rulerPoint.y - dragRadius);
            y2 = Math.max(bundleBounds.y + bundleBounds.height, rulerPoint.y + dragRadius);
        } else {
            x1 = bundleBounds.x;
            x2 = bundleBounds.x + bundleBounds.width;
            y1 = bundleBounds.y;
            y2 = bundleBounds.y + bundleBounds.height;
        }

        g.drawLine(x1, rulerPoint.y, x2, rulerPoint.y);
        g.drawLine(rulerPoint.x, y1, rulerPoint.x, y2);

        // ruler drag area
        drawDragArea(g2d, rulerPoint);

        // ruler coordinates
        drawRulerCoordinates(g2d);
    }

    private void drawDragArea(Graphics2D g, Point rulerPoint) {
        // The circle is hidden only when the ruler is fixed and the pointer is not over it.
        if (rulerFixed && !dragAllowed) {
            return;
        }

        g.drawOval(rulerPoint.x - dragRadius, rulerPoint.y - dragRadius, dragSize, dragSize);
    }

    /**
     * Coordinates are shown only while the ruler is moving. They are formatted as dp labels from
     * the ruler point in bundle space.
     */
    private void drawRulerCoordinates(Graphics2D g) {
        if (rulerFixed) {
            return;
        }

        String xLabel = info.getDpSizeLabel(info.getBundleRulerPoint().x);
        String yLabel = info.getDpSizeLabel(info.getBundleRulerPoint().y);

        FontMetrics metrics = g.getFontMetrics();
        int xWidth = metrics.stringWidth(xLabel);
        int yWidth = metrics.stringWidth(yLabel);
        int labelheight = metrics.getHeight();

        Point rulerPoint = info.getRulerPoint();

        // right of ruler point
        int lx = rulerPoint.x + dragRadius + sysScale(1), ly = rulerPoint.y;
        // The x label box starts 1 pixel right of the circle at the ruler's height, padded 4
        // pixels wide and 3 pixels tall. It is skipped when the box would overlap a spring label.
        int lw = xWidth + sysScale(4), lh = labelheight + sysScale(3);
        if (!isOverlappedLabel(lx, ly, lw, lh)) {
            drawLabel(g,
                    xLabel,
                    lx, ly, lw, lh,
                    rulerPoint.x + dragRadius + sysScale(3), rulerPoint.y + labelheight - sysScale(2));
        }

        // above ruler point
        lx = rulerPoint.x + sysScale(1);
        // Places the y label box above the circle. For a ruler y of 100, a radius of 20 and a font
        // height of 15, ly is 100 - 20 - 15 - 3 = 62.
        ly = rulerPoint.y - dragRadius - labelheight - sysScale(3);
        lw = yWidth + sysScale(4); lh = labelheight + sysScale(3);
        if (!isOverlappedLabel(lx, ly, lw, lh)) {
            drawLabel(g,
                    yLabel,
                    lx, ly, lw, lh,
                    rulerPoint.x + sysScale(3), rulerPoint.y - dragRadius - sysScale(5));
        }
    }

    private void drawLabel(Graphics2D g, String label, int lx, int ly, int lw, int lh, int sx, int sy) {
        g.setColor(labelBgColor);
        g.fillRoundRect(lx, ly, lw, lh, sysScale(3), sysScale(3));
        g.setColor(labelFgColor);
        g.drawString(label, sx, sy);

    }

    /**
     * Returns true when the box intersects any spring's label rectangle. Springs without a label
     * rectangle are skipped, and no springs at all gives false.
     */
    private boolean isOverlappedLabel(int x, int y, int width, int height) {
        if (springs == null || springs.isEmpty()) {
            return false;
        }

        Rectangle rect = new Rectangle(x, y, width, height);
        Rectangle sRect;
        for (Spring spring : springs) {
            sRect = spring.getLabelRect();
            if (sRect == null) {
                continue;
            }

            if (sRect.intersects(rect)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Forwards move, press, release and drag events to the outer handlers; clicks select a layer
     * directly.
     */
    private class RulerMouseAdapter extends MouseAdapter {
        @Override
        public void mouseMoved(MouseEvent e) {
            RulerLayer.this.mouseMoved(e);
        }

        @Override
        public void mousePressed(MouseEvent e) {
            RulerLayer.this.mousePressed(e);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            RulerLayer.this.mouseReleased(e);
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            // select the top layer under the click
            Layer selectedLayer = UIUtils.getTopLayer(info.getBundleModel().getBundle().getData().getLayers(), info.convertToOriginal(e.getPoint()), ViewMode.LAYERS);
            // The click point is converted to original coordinates, and the top layer under it in
            // LAYERS mode becomes the selection.
            info.selectionChanged(selectedLayer);
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            RulerLayer.this.mouseDragged(e);
        }
    }
}
