package io.midemex.idea.plugin.event.editor;

import java.awt.Point;

/**
 * Raised when drag-and-drop gesture on the spot object has finished
 */
public class SpotDragFinishedEvent {
    private String spotId;
    private Point point;

    public SpotDragFinishedEvent(String spotId, Point point) {
        this.spotId = spotId;
        this.point = point;
    }

    public String getSpotId() {
        return spotId;
    }

    /**
     * Returns a copy, so callers cannot move the stored point; throws if point is null.
     */
    public Point getPoint() {
        return point.getLocation();
    }
}
