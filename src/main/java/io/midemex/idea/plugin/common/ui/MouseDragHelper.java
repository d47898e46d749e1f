/*
 * Pans the view inside a JScrollPane by dragging the mouse. A press records the pointer's screen
 * point, and each drag shifts the viewport position by the pointer's movement and asks the view to
 * scroll there. A release restores the default cursor. isEnabled gates all three handlers, so a
 * subclass can switch panning off.
 */
package io.midemex.idea.plugin.common.ui;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

/**
 * Class for moving/panning scrollable component by clicking and moving mouse
 *
 */
public class MouseDragHelper extends MouseAdapter {

    private Cursor defaultCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
    private Cursor handCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
    /**
     * Held in screen coordinates, so scrolling the viewport under the pointer does not change the
     * reference point between drag events.
     */
    private Point lastPoint = new Point();
    private JScrollPane scrollPane;
    private JComponent view = null;
    /**
     * When true the hand cursor appears on press; otherwise only once dragging starts.
     */
    private boolean handCursorOnPress;

    public MouseDragHelper(JScrollPane scrollPane, boolean handCursorOnPress) {
        this.scrollPane = scrollPane;
        this.handCursorOnPress = handCursorOnPress;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        if (!isEnabled()) {
            return;
        }
        if (handCursorOnPress) {
            UIUtils.updateCursor(scrollPane, handCursor);
        }
        lastPoint.setLocation(e.getLocationOnScreen());
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (!isEnabled()) {
            return;
        }
        UIUtils.updateCursor(scrollPane, defaultCursor);
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if (!isEnabled()) {
            return;
        }
        UIUtils.updateCursor(scrollPane, handCursor);
        JViewport viewPort = scrollPane.getViewport();
        Point currentPoint = e.getLocationOnScreen();

        Point viewPosition = viewPort.getViewPosition();
        // The offset is reversed. Dragging from x=100 to x=90 moves the view position 10 pixels
        // right, so the content follows the pointer.
        viewPosition.translate(lastPoint.x - currentPoint.x, lastPoint.y - currentPoint.y);
        getView().scrollRectToVisible(new Rectangle(viewPosition, viewPort.getSize()));
        // Each drag measures only the movement since the previous event.
        lastPoint.setLocation(currentPoint);
    }

    /**
     * The viewport's view is looked up on the first drag and reused afterwards.
     */
    private JComponent getView() {
        if (view == null) {
            view = (JComponent) scrollPane.getViewport().getView();
        }
        return view;
    }

    protected boolean isEnabled() {
        return true;
    }
}
