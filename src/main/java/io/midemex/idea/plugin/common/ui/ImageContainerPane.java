/*
 * Layered pane that holds one ImageComponent and moves it inside its own bounds on each
 * invalidate: centred horizontally and placed at the top, middle or bottom. Its preferred size is
 * the image component's current size.
 */
package io.midemex.idea.plugin.common.ui;

import com.intellij.ui.components.JBLayeredPane;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import org.intellij.images.ui.ImageComponent;

/**
 * A component that contains another component aligned to specific location.
 */
public class ImageContainerPane extends JBLayeredPane {

    public enum Location {
        TOP, CENTER, BOTTOM
    }

    private ImageComponent imageComponent;
    private Location location;
    private boolean shiftY; // moves the image 2 pixels outward when aligned to TOP or BOTTOM

    public ImageContainerPane(final ImageComponent imageComponent, final Location location) {
        this(imageComponent, location, false);
    }

    public ImageContainerPane(final ImageComponent imageComponent, final Location location, final boolean shiftY) {
        this.imageComponent = imageComponent;
        this.location = location;
        this.shiftY = shiftY;

        add(imageComponent);
    }

    /**
     * Every location centres horizontally: a 100-wide pane and a 40-wide image give x = 30. For
     * BOTTOM with height 50, image height 20 and shiftY set, y = 50 - 20 + 2 = 32.
     */
    private void alignComponents() {
        final Rectangle bounds = getBounds();
        final Point point = imageComponent.getLocation();

        switch (location) {
            case TOP:
                point.x = (bounds.width - imageComponent.getWidth()) / 2;
                point.y = shiftY ? -2 : 0;
                break;
            case CENTER:
                point.x = (bounds.width - imageComponent.getWidth()) / 2;
                point.y = (bounds.height - imageComponent.getHeight()) / 2;
                break;
            case BOTTOM:
                point.x = (bounds.width - imageComponent.getWidth()) / 2;
                point.y = bounds.height - imageComponent.getHeight();
                if (shiftY) {
                    point.y += 2;
                }
                break;
            default:
                break;
        }

        imageComponent.setLocation(point);
    }

    @Override
    public void invalidate() {
        // Realigns before the base invalidate, so the new position is in place for the next layout
        // pass.
        alignComponents();
        super.invalidate();
    }

    @Override
    public Dimension getPreferredSize() {
        return imageComponent.getSize();
    }

}
