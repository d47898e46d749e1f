/*
 * Static painting helpers for the workbench canvas that draw layer outlines, guide lines and
 * labelled spacing markers onto a Graphics2D in one red color. Layer bounds are scaled with
 * info.getScaledBounds and then shifted by the canvas left and top margins, so layer rectangles
 * land in canvas coordinates. Highlight and hover outlines use a dotted stroke, the main selection
 * uses dashed guides, and selection borders and springs use a solid 1-unit stroke. Each method
 * sets the color and stroke it needs and leaves them changed on the Graphics2D.
 */
package io.midemex.idea.plugin.workbench.ui;

import io.midemex.idea.plugin.common.ui.UIUtils;
import io.midemex.idea.plugin.model.Spring;
import io.midemex.idea.plugin.model.api.Bounds;
import io.midemex.idea.plugin.model.api.Layer;
import io.midemex.idea.plugin.workbench.WorkbenchInfo;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.List;

public final class GraphicsUtil {

    /**
     * Thin stroke that drawSprings switches back to before drawing label text.
     */
    public static final Stroke BASE_STROKE = new BasicStroke(0.5f);

    private static final Color selectionColor = Color.decode("#ed4839");
    /**
     * A dash array of {1} gives 1-unit marks separated by 1-unit gaps, which draws as a dotted
     * line.
     */
    private static final Stroke dotStroke = new BasicStroke(0.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[]{1f}, 0);
    /**
     * A dash array of {3} gives 3-unit dashes separated by 3-unit gaps.
     */
    private static final Stroke dashStroke = new BasicStroke(0.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 6f, new float[]{3f}, 0);
    private static final Stroke selectionStroke = new BasicStroke(1f);

    private GraphicsUtil() {
    }

    public static void drawHovering(Graphics2D g, WorkbenchInfo info) {
        if (info.getHoveringLayer() == null) {
            return;
        }
        drawLayerHighlight(g, info.getHoveringLayer(), info);
    }

    public static void drawHighlights(Graphics2D g, WorkbenchInfo info) {
        if (info.getHighlightedLayers().isEmpty()) {
            return;
        }
        for (Layer layer : info.getHighlightedLayers()) {
            drawLayerHighlight(g, layer, info);
        }
    }

    private static void drawLayerHighlight(Graphics2D g, Layer layer, WorkbenchInfo info) {
        // Stripped bounds are scaled to the canvas zoom first; the margins are added when drawing.
        final Bounds b = info.getScaledBounds(layer.getStrippedBounds());
        g.setColor(selectionColor);
        g.setStroke(dotStroke);
        g.drawRect(info.getCanvasXMargin() + b.getLeftInt(), info.getCanvasTopMargin() + b.getTopInt(), b.getWidthInt(), b.getHeightInt());
    }

    /**
     * Each spring is drawn as a line from (x1,y1) to (x2,y2) with a small cap at each end and a
     * filled label box containing its text; a null list draws nothing.
     */
    public static void drawSprings(Graphics2D g, List<Spring> ss) {
        if (ss == null) {
            return;
        }
        g.setColor(selectionColor);
        g.setStroke(selectionStroke);

        for (Spring s : ss) {
            g.setColor(selectionColor);
            g.setStroke(selectionStroke);
            g.drawLine(s.getX1(), s.getY1(), s.getX2(), s.getY2());

            int rx, ry, tx, ty, labelw, labelh, labelh2;

            labelw = g.getFontMetrics().stringWidth(s.getLabel()) + UIUtils.sysScale(5);
            labelh = g.getFontMetrics().getHeight() + UIUtils.sysScale(1);
            // Half the label height; for horizontal springs ry = y1 - labelh2 centers the box on
            // the line.
            labelh2 = Math.round(labelh / 2);

            // LEFT and RIGHT springs are horizontal. Their caps are 2 wide and 7 tall, running
            // from y1-3 to y1+3 at scale 1. The label sits left of x2 for LEFT and right of x1 for
            // RIGHT.
            if (s.getType() == Spring.Type.LEFT || s.getType() == Spring.Type.RIGHT) {
                g.fillRect(s.getX1(), s.getY1() - UIUtils.sysScale(3), UIUtils.sysScale(2), UIUtils.sysScale(7));
                g.fillRect(s.getX2() - UIUtils.sysScale(1), s.getY1() - UIUtils.sysScale(3), UIUtils.sysScale(2), UIUtils.sysScale(7));

                if (s.getType() == Spring.Type.LEFT) {
                    rx = s.getX2() - UIUtils.sysScale(10) - labelw;
                    ry = s.getY1() - labelh2;
                    tx = s.getX2() - UIUtils.sysScale(7) - labelw;
                    // Text baseline is y1 + labelh2 - labelh2/2; for example, labelh 20 gives
                    // labelh2 10 and a baseline at y1+5.
                    ty = s.getY1() + labelh2 - labelh2 / 2;
                } else {
                    rx = s.getX1() + UIUtils.sysScale(11);
                    ry = s.getY1() - labelh2;
                    tx = s.getX1() + UIUtils.sysScale(13);
                    ty = s.getY1() + labelh2 - labelh2 / 2;
                }
            } else {
                // All other types are vertical. Their caps are 7 wide by 2 tall at y1 and y2, and
                // the label is placed right of x2: above y2 for TOP, below y1 otherwise.
                g.fillRect(s.getX1() - UIUtils.sysScale(3), s.getY1(), UIUtils.sysScale(7), UIUtils.sysScale(2));
                g.fillRect(s.getX1() - UIUtils.sysScale(3), s.getY2() - UIUtils.sysScale(1), UIUtils.sysScale(7), UIUtils.sysScale(2));

                if (s.getType() == Spring.Type.TOP) {
                    rx = s.getX2() + UIUtils.sysScale(10);
                    ry = s.getY2() - UIUtils.sysScale(10) - labelh;
                    tx = s.getX2() + UIUtils.sysScale(13);
                    ty = s.getY2() - UIUtils.sysScale(15);
                } else {
                    rx = s.getX2() + UIUtils.sysScale(10);
                    ry = s.getY1() + UIUtils.sysScale(11);
                    tx = s.getX2() + UIUtils.sysScale(13);
                    ty = s.getY1() + UIUtils.sysScale(6) + labelh;
                }
            }
            g.fillRect(rx, ry, labelw, labelh);
            // Only the first drawn box position is recorded; once set, the stored rectangle is
            // kept even if the spring is later drawn elsewhere.
            if (s.getLabelRect() == null) {
                s.setLabelRect(new Rectangle(rx, ry, labelw, labelh));
            }
            g.setColor(Color.WHITE);
            g.setStroke(GraphicsUtil.BASE_STROKE);
            g.drawString(s.getLabel(), tx, ty);
        }
    }

    /**
     * Draws four dashed guides through the layer's top, bottom, left and right edges, each
     * spanning the canvas from one margin to the opposite margin.
     */
    public static void drawMainSelection(Graphics2D g, WorkbenchInfo info, Layer layer) {
        final Bounds b = info.getScaledBounds(layer.getStrippedBounds());
        g.setColor(selectionColor);
        g.setStroke(dashStroke);
        int marginX = info.getCanvasXMargin();
        int marginTop = info.getCanvasTopMargin();
        int marginBottom = info.getCanvasBottomMargin();
        Rectangle canvasBounds = info.canvasBounds.get();
        g.drawLine(marginX, b.getTopInt() + marginTop, canvasBounds.width - marginX, b.getTopInt() + marginTop);
        g.drawLine(marginX, b.getBottomInt() + marginTop, canvasBounds.width - marginX, b.getBottomInt() + marginTop);
        g.drawLine(marginX + b.getLeftInt(), marginTop, marginX + b.getLeftInt(), canvasBounds.height - marginBottom);
        g.drawLine(marginX + b.getRightInt(), marginTop, marginX + b.getRightInt(), canvasBounds.height - marginBottom);
    }

    public static void drawSelectionBorders(Graphics2D g, WorkbenchInfo info) {
        if (info.getSelectedLayers().isEmpty()) {
            return;
        }
        for (int i = 0; i < info.getSelectedLayers().size(); i++) {
            Layer layer = info.getSelectedLayers().get(i);
            Bounds b = info.getScaledBounds(layer.getStrippedBounds());
            drawLayerBorder(g, info, b);
        }
    }

    /**
     * b must already be scaled; only the canvas margins are added here.
     */
    public static void drawLayerBorder(Graphics2D g, WorkbenchInfo info, Bounds b) {
        g.setColor(selectionColor);
        g.setStroke(selectionStroke);
        g.drawRect(info.getCanvasXMargin() + b.getLeftInt(), info.getCanvasTopMargin() + b.getTopInt(), b.getWidthInt(), b.getHeightInt());
    }

}
