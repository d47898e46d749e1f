/*
 * Draws a narrow button with a left or right arrow that moves the project's view to the previous
 * or next bundle through UIController. When enabled it shows a hand cursor and a mouse listener
 * that tracks hover, changing the outline color, and handles clicks. When disabled no listener is
 * installed and a translucent tree-background rectangle is painted over the arrow.
 */
package io.midemex.idea.plugin.workbench.ui.component;

import com.intellij.openapi.project.Project;
import com.intellij.util.ui.UIUtil;

import icons.MidemexIcons;

import io.midemex.idea.plugin.Theme;
import io.midemex.idea.plugin.common.ui.UIUtils;
import io.midemex.idea.plugin.service.UIController;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JComponent;

public class ProjectNavigationLayer extends JComponent {
    /**
     * Width in pixels, following the system scale.
     */
    public static final int WIDTH = UIUtils.sysScale(24);

    private enum Type {
        LEFT,
        RIGHT
    }

    private Type type;
    private Project project;
    private Color disabledColor;

    /**
     * Own flag, fixed at construction, separate from JComponent's enabled property; it decides
     * both the listener setup and the disabled overlay.
     */
    private boolean enabled;
    private boolean mouseEntered = false;

    public ProjectNavigationLayer(Type type, Project project, boolean enabled) {
        this.type = type;
        this.project = project;
        this.enabled = enabled;
        setLayout(null);
        if (enabled) {
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

            addMouseListener(new MouseAdapter() {
                @Override
                public void mouseEntered(MouseEvent e) {
                    setMouseEntered(true);
                }

                @Override
                public void mouseExited(MouseEvent e) {
                    setMouseEntered(false);
                }

                @Override
                public void mouseClicked(MouseEvent e) {
                    // Side chosen at construction decides the direction: LEFT shows the previous
                    // bundle, RIGHT the next.
                    if (ProjectNavigationLayer.this.type == Type.LEFT) {
                        UIController.getInstance(ProjectNavigationLayer.this.project).showPrevBundle();
                    } else {
                        UIController.getInstance(ProjectNavigationLayer.this.project).showNextBundle();
                    }
                }
            });
        }

        disabledColor = UIUtil.getTreeBackground();
        // Same color as the tree background at alpha 192 of 255, so the arrow shows faintly
        // through it.
        disabledColor = new Color(disabledColor.getRed(), disabledColor.getGreen(), disabledColor.getBlue(), 192);
    }

    public static ProjectNavigationLayer Left(Project project, boolean enabled) {
        return new ProjectNavigationLayer(Type.LEFT, project, enabled);
    }

    public static ProjectNavigationLayer Right(Project project, boolean enabled) {
        return new ProjectNavigationLayer(Type.RIGHT, project, enabled);
    }

    private void setMouseEntered(boolean mouseEntered) {
        this.mouseEntered = mouseEntered;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;

        g2d.setColor(UIUtil.getTreeBackground());
        g2d.fillRect(0, 0, getWidth(), getHeight());

        if (mouseEntered) {
            g2d.setColor(Theme.getTextSecondaryColor());
        } else {
            g2d.setColor(Theme.getSeparatorColor());
        }
        // Outline uses the secondary text color while hovered and the separator color otherwise.
        g2d.drawRect(0, 0, getWidth() - 1, getHeight() - 1);

        Icon icon = type == Type.LEFT ? MidemexIcons.ARROW_LEFT : MidemexIcons.ARROW_RIGHT;
        // Centers the icon, e.g. width 24 and a 16 px icon gives x 4.
        icon.paintIcon(this, g, (getWidth() - icon.getIconWidth()) / 2, (getHeight() - icon.getIconHeight()) / 2);

        if (!enabled) {
            g2d.setColor(disabledColor);

            // Inset keeps the outline visible around the overlay.
            int margin = UIUtils.sysScale(3);
            g2d.fillRect(margin, margin, getWidth() - (margin * 2), getHeight() - (margin * 2));
        }
    }
}
