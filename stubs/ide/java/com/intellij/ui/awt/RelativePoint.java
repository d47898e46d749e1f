// IDE stand-in: plain replacement of the IntelliJ Platform's RelativePoint (a point on the screen), only the members this plug-in calls.
package com.intellij.ui.awt;

import java.awt.Point;

public class RelativePoint {
    private final Point myScreenPoint;

    public RelativePoint(Point screenPoint) {
        myScreenPoint = new Point(screenPoint);
    }

    public Point getScreenPoint() {
        return new Point(myScreenPoint);
    }
}
