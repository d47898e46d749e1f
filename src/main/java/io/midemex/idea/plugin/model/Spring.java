/*
 * Computes dimension lines between two Bounds, scaled and shifted into canvas pixels through a
 * WorkbenchInfo. calcDistance makes up to four springs, one per Type, each running from an edge of
 * b2 to an edge of b1 along a line through b2's centre, and labelled with the unscaled distance.
 * labelRect is left unset by calcDistance and is filled later through its setter.
 */
package io.midemex.idea.plugin.model;

import io.midemex.idea.plugin.model.api.Bounds;
import io.midemex.idea.plugin.workbench.WorkbenchInfo;

import java.awt.Rectangle;
import java.util.LinkedList;
import java.util.List;

public class Spring {

    /**
     * LEFT and RIGHT springs are horizontal (y1 equals y2); TOP and BOTTOM springs are vertical
     * (x1 equals x2).
     */
    public enum Type {
        LEFT,
        RIGHT,
        TOP,
        BOTTOM
    }

    private Type type;
    private int x1;
    private int x2;
    private int y1;
    private int y2;
    private String label;
    private Rectangle labelRect;

    public Spring(Type type, int x1, int x2, int y1, int y2, String label) {
        this.type = type;
        this.x1 = x1;
        this.x2 = x2;
        this.y1 = y1;
        this.y2 = y2;
        this.label = label;
    }


    /**
     * Each section works in unscaled float units and adds a spring only when its two float
     * endpoints differ, so a spring is added even when the difference is tiny; endpoints then go
     * through getRoundedScaled plus the x or top margin.
     */
    public static List<Spring> calcDistance(Bounds b1, Bounds b2, WorkbenchInfo info) {
        List<Spring> springs = new LinkedList<>();
        float x1 = 0, x2 = 0, y1 = 0, y2 = 0;

        // LEFT needs b2 to reach past b1's left edge. Example: b1 spans 0..100 and b2 150..200;
        // b2.left is below neither 0 nor 100, so the spring runs from 100 to 150 with a label for
        // 50.
        if (b2.getRight() > b1.getLeft()) {
            if (b2.getLeft() < b1.getLeft()) {
                x1 = b2.getLeft();
                x2 = b1.getLeft();
            } else if (b2.getLeft() < b1.getRight()) {
                x1 = b1.getLeft();
                x2 = b2.getLeft();
            } else {
                x1 = b1.getRight();
                x2 = b2.getLeft();
            }
        }
        y1 = b2.getTop() + b2.getHeight() / 2f;
        int y1i = info.getRoundedScaled(y1) + info.getCanvasTopMargin();
        if (x1 != x2) {
            springs.add(new Spring(Type.LEFT, info.getRoundedScaled(x1) + info.getCanvasXMargin(),
                    info.getRoundedScaled(x2) + info.getCanvasXMargin(), y1i, y1i,
                    info.getDpSizeLabel(x2 - x1)));
        }

        // Zeroing means a failed outer test leaves y1 equal to y2, so no TOP spring is added.
        x1 = 0;
        x2 = 0;
        y1 = 0;
        y2 = 0;
        if (b2.getBottom() > b1.getTop()) {
            if (b2.getTop() < b1.getTop()) {
                y1 = b2.getTop();
                y2 = b1.getTop();
            } else if (b2.getTop() < b1.getBottom()) {
                y1 = b1.getTop();
                y2 = b2.getTop();
            } else {
                y1 = b1.getBottom();
                y2 = b2.getTop();
            }
        }
        x1 = b2.getLeft() + b2.getWidth() / 2f;
        int x1i = info.getRoundedScaled(x1) + info.getCanvasXMargin();

        if (y1 != y2) {
            springs.add(new Spring(Type.TOP, x1i, x1i, info.getRoundedScaled(y1) + info.getCanvasTopMargin(),
                    info.getRoundedScaled(y2) + info.getCanvasTopMargin(),
                    info.getDpSizeLabel(y2 - y1)));
        }

        x1 = 0;
        x2 = 0;
        y1 = 0;
        y2 = 0;
        // RIGHT mirrors LEFT: it needs b2 to start before b1's right edge and runs from b2.right
        // to b1.left, from b2.right to b1.right, or from b1.right out to b2.right, whichever case
        // applies.
        if (b2.getLeft() < b1.getRight()) {
            if (b2.getRight() < b1.getLeft()) {
                x1 = b2.getRight();
                x2 = b1.getLeft();
            } else if (b2.getRight() < b1.getRight()) {
                x1 = b2.getRight();
                x2 = b1.getRight();
            } else {
                x1 = b1.getRight();
                x2 = b2.getRight();
            }
        }
        y1 = b2.getTop() + b2.getHeight() / 2f;
        y1i = info.getRoundedScaled(y1) + info.getCanvasTopMargin();
        if (x1 != x2) {
            springs.add(new Spring(Type.RIGHT, info.getRoundedScaled(x1) + info.getCanvasXMargin(),
                    info.getRoundedScaled(x2) + info.getCanvasXMargin(), y1i, y1i,
                    info.getDpSizeLabel(x2 - x1)));
        }

        x1 = 0;
        x2 = 0;
        y1 = 0;
        y2 = 0;

        // BOTTOM mirrors TOP on the vertical axis, drawn through b2's horizontal centre.
        if (b2.getTop() < b1.getBottom()) {
            if (b2.getBottom() < b1.getTop()) {
                y1 = b2.getBottom();
                y2 = b1.getTop();
            } else if (b2.getBottom() < b1.getBottom()) {
                y1 = b2.getBottom();
                y2 = b1.getBottom();
            } else {
                y1 = b1.getBottom();
                y2 = b2.getBottom();
            }
        }
        x1 = b2.getLeft() + b2.getWidth() / 2f;
        x1i = info.getRoundedScaled(x1) + info.getCanvasXMargin();

        if (y1 != y2) {
            springs.add(new Spring(Type.BOTTOM, x1i, x1i, info.getRoundedScaled(y1) + info.getCanvasTopMargin(),
                    info.getRoundedScaled(y2) + info.getCanvasTopMargin(),
                    info.getDpSizeLabel(y2 - y1)));
        }

        return springs;
    }

    public Type getType() {
        return type;
    }

    public int getX1() {
        return x1;
    }

    public int getX2() {
        return x2;
    }

    public int getY1() {
        return y1;
    }

    public int getY2() {
        return y2;
    }

    public String getLabel() {
        return label;
    }

    public Rectangle getLabelRect() {
        return labelRect;
    }

    public void setLabelRect(Rectangle labelRect) {
        this.labelRect = labelRect;
    }
}
