/*
 * Carries a spot id and a Point, set by the constructor; the point is handed out only as a copy.
 */
package io.midemex.idea.plugin.event.editor;

import java.awt.Point;

/**
 * Raised when dragged spot position changed
 */
public class SpotDraggedEvent {
    private String spotId;
    private Point point;

    public SpotDraggedEvent(String spotId, Point point) {
        this.spotId = spotId;
        this.point = point;
    }

    public String getSpotId() {
        return spotId;
    }

    /**
     * getLocation builds a new Point, so callers may change the result without altering the stored
     * point.
     */
    public Point getPoint() {
        return point.getLocation();
    }
}
