/*
 * A clickable colored dot in the spot color palette. A click asks the owning SpotColorsPanel to
 * make this dot's color active, and the panel then calls setSelectedByColor on every dot, which
 * shrinks the dot whose color matches.
 */
package io.midemex.idea.plugin.workbench.ui.component;

import com.intellij.openapi.project.Project;

import io.midemex.idea.plugin.service.UIController;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

import static io.midemex.idea.plugin.common.ui.UIUtils.setupAntialiasing;
import static io.midemex.idea.plugin.common.ui.UIUtils.sysScale;
import static io.midemex.idea.plugin.common.util.ActionUtil.getProject;

public class SpotColorPoint extends JComponent {
    /**
     * The normal dot diameter is 14 scaled pixels; a selected dot is drawn smaller, at 10.
     */
    public static final int HEIGHT = sysScale(14);
    public static final int HEIGHT_SELECTED = sysScale(10);

    private SpotColorsPanel colorsPanel;
    private Color color;
    private boolean selected;
    private int diameter;

    public SpotColorPoint(SpotColorsPanel colorsPanel, Color color) {
        this.colorsPanel = colorsPanel;
        this.color = color;

        setMinimumSize(new Dimension(HEIGHT, HEIGHT));
        setBorder(BorderFactory.createEmptyBorder());
        selected = false;
        diameter = HEIGHT;

        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                Project project = getProject(SpotColorPoint.this);

                // With no project the click proceeds; if the connection error is shown, the click
                // is ignored.
                if (project != null && UIController.getInstance(project).showNoConnectionError()) {
                    return;
                }

                colorsPanel.setActiveColor(color, true);
            }
        });

        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    /**
     * Compares with Color.equals and repaints only when the selected state actually changes.
     */
    public void setSelectedByColor(Color color) {
        boolean toSelect = this.color.equals(color);

        if (selected == toSelect) {
            return;
        }

        selected = toSelect;
        diameter = selected ? HEIGHT_SELECTED : HEIGHT;
        repaint();
    }

    public Color getColor() {
        return color;
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;

        setupAntialiasing(g2d, true);

        g2d.setColor(color);
        // The oval is 2 pixels narrower than the diameter and shifted by 1 pixel, leaving a
        // 1-pixel margin.
        g2d.fillOval(getOvalX(), getOvalY(), diameter - 2, diameter - 2);
    }

    private int getOvalX() {
        // Centers the dot horizontally. For a width of 20 and a diameter of 14, round(3) + 1 = 4,
        // so the 12-pixel oval spans 4 to 16 around the center at 10.
        return Math.round((getWidth() - diameter) / 2f) + 1;
    }

    private int getOvalY() {
        return Math.round((getHeight() - diameter) / 2f) + 1;
    }
}
