/*
 * Computes a rectangle that spans the gap between two boxes, for measuring distances. The Layer
 * overload takes each layer's stripped bounds and delegates to the Bounds overload. With
 * checkInside the result is either the gap between the inner box's right and bottom edges and the
 * outer box's, or null. Without it, the result is the horizontal and vertical gap between the two
 * boxes.
 */
package io.midemex.idea.plugin.components.graphics.tools;

import io.midemex.idea.plugin.model.api.Bounds;
import io.midemex.idea.plugin.model.api.Layer;

public class MeasurementTools {
    public static Bounds getDistanceBounds(Layer l1, Layer l2, boolean checkInside) {
        Bounds b1 = l1.getStrippedBounds();
        Bounds b2 = l2.getStrippedBounds();

        return getDistanceBounds(b1, b2, checkInside);
    }

    public static Bounds getDistanceBounds(Bounds b1, Bounds b2, boolean checkInside) {
        Bounds leftBounds, rightBounds;
        Bounds topBounds, bottomBounds;
        // On a tie the second box counts as left; the top/bottom choice below works the same way.
        if (b1.getLeft() < b2.getLeft()) {
            leftBounds = b1;
            rightBounds = b2;
        } else {
            leftBounds = b2;
            rightBounds = b1;
        }

        if (b1.getTop() < b2.getTop()) {
            topBounds = b1;
            bottomBounds = b2;
        } else {
            topBounds = b2;
            bottomBounds = b1;
        }

        Bounds result = new Bounds();
        // With outer (0,0,100,100) and inner (10,20,60,70), the checks are 100>60 and 100>70, so
        // the result is left 60, top 70, right 100, bottom 100.
        if (checkInside && leftBounds.getRight() > rightBounds.getRight() && topBounds.getBottom() > bottomBounds.getBottom()) { // inside
            result.setLeft(rightBounds.getRight());
            result.setTop(bottomBounds.getBottom());
            result.setRight(leftBounds.getRight());
            result.setBottom(topBounds.getBottom());
        } else if (checkInside) {
            return null; //not interested in measurement
        } else { // outside
            // When the boxes overlap on an axis, the gap starts at the first box's near edge
            // instead. For (0,0,10,10) and (30,5,40,15) the result is left 10, right 30, top 0,
            // bottom 5.
            result.setLeft(leftBounds.getRight() < rightBounds.getLeft() ? leftBounds.getRight() : leftBounds.getLeft());
            result.setRight(rightBounds.getLeft());
            result.setTop(topBounds.getBottom() < bottomBounds.getTop() ? topBounds.getBottom() : topBounds.getTop());
            result.setBottom(bottomBounds.getTop());
        }

        return result;
    }
}
