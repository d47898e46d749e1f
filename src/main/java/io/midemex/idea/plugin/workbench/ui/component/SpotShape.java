/*
 * Paints one spot as a filled circle in the spot's colour with a white border and its number
 * centred inside, or "?" for a spot that is not yet saved. Mouse input becomes project events: a
 * single left click posts SpotClickedEvent, each drag motion posts SpotDraggedEvent with the
 * screen position, and releasing after a drag posts SpotDragFinishedEvent. The label and its
 * drawing coordinates are computed on first paint and cached until reset is called. Turning drag
 * off blocks the drag and release events but not clicks.
 */
package io.midemex.idea.plugin.workbench.ui.component;

import com.intellij.openapi.project.Project;

import io.midemex.idea.plugin.common.ui.UIUtils;
import io.midemex.idea.plugin.event.editor.SpotClickedEvent;
import io.midemex.idea.plugin.event.editor.SpotDragFinishedEvent;
import io.midemex.idea.plugin.event.editor.SpotDraggedEvent;
import io.midemex.idea.plugin.model.api.BundleSpot;
import io.midemex.idea.plugin.toolwindow.MidemexManager;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class SpotShape extends JComponent {
    /**
     * Scaled marker size, also used by SpotLayer to size and centre the marker.
     */
    public static final int DIAMETER = UIUtils.sysScale(24);

    /**
     * Shared by every marker; the scaled stroke width is fixed when the class loads.
     */
    private static Stroke borderStroke = new BasicStroke(UIUtils.sysScale(2F));
    private Integer textStartX;
    private Integer textStartY;
    private BundleSpot spot;
    private String text;
    private boolean dndEnabled = true;

    public SpotShape(Project project, BundleSpot spot) {
        this.spot = spot;

        setFont(UIUtils.FONT_BOLD);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        MouseAdapter dragHelper = new MouseAdapter() {
            // Set by any drag motion while drag is enabled and cleared on release; a click is
            // reported only while it is false.
            private boolean dragging = false;

            @Override
            public void mouseClicked(MouseEvent e) {
                if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 1 && !dragging) {
                    MidemexManager.postEvent(project, new SpotClickedEvent(SpotShape.this.spot.getId()));
                }
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                if (!dndEnabled) return;

                dragging = true;
                Point point = e.getLocationOnScreen();
                MidemexManager.postEvent(project, new SpotDraggedEvent(SpotShape.this.spot.getId(), point));
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (!dndEnabled) return;

                if (dragging) {
                    MidemexManager.postEvent(project, new SpotDragFinishedEvent(SpotShape.this.spot.getId(),
                            e.getLocationOnScreen()));
                    dragging = false;
                }
            }
        };

        addMouseListener(dragHelper);
        addMouseMotionListener(dragHelper);
    }

    public void enableDnD(boolean enable) {
        dndEnabled = enable;
    }

    public void reset() {
        text = null;
        textStartX = null;
        textStartY = null;
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;

        UIUtils.setupAntialiasing(g2d, true);

        g2d.setColor(spot.getColor());
        // The circle starts one pixel in and is three pixels smaller than the component so the
        // border stroke stays inside the bounds. With a 24 px diameter the oval is 21 px wide.
        int l = DIAMETER - 3;
        g2d.fillOval(1, 1, l, l);
        g2d.setColor(Color.WHITE);
        g2d.setStroke(borderStroke);
        g2d.drawOval(1, 1, l, l);
        g2d.drawString(getText(), getTextStartX(g2d), getTextStartY(g2d));
    }

    private Integer getTextStartX(Graphics2D g2d) {
        if (textStartX == null) {
            // Centres the label horizontally. Example: diameter 24 and a label 14 px wide give
            // round(10 / 2) = 5.
            textStartX = Math.round((DIAMETER - g2d.getFontMetrics().stringWidth(getText())) / 2f);
        }
        return textStartX;
    }

    private Integer getTextStartY(Graphics2D g2d) {
        if (textStartY == null) {
            // Baseline at the centre plus a third of the font size. Example: diameter 24 and a 12
            // pt font give 12 + 4 = 16.
            textStartY = Math.round(DIAMETER / 2f) + Math.round(getFont().getSize() / 3f);
        }
        return textStartY;
    }

    private String getText() {
        if (text == null) {
            // Cached, so a change to the spot's number or saved state only shows after reset
            // clears it.
            text = String.valueOf(spot.isNew() ? "?" : spot.getNumber());
        }
        return text;
    }
}
