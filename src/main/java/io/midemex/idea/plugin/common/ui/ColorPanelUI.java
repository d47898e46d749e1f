/*
 * Paints a component's background as a slightly rounded rectangle in a colour that can be changed
 * later, scaled by the system scale factor, with a chess texture drawn underneath when no colour
 * is set or the colour is translucent.
 */
package io.midemex.idea.plugin.common.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicPanelUI;

public class ColorPanelUI extends BasicPanelUI {
    private Color color;

    public ColorPanelUI() {
        this(null);
    }

    public ColorPanelUI(Color color) {
        this.color = color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        Graphics2D g2d = (Graphics2D) g;
        g2d.scale(UIUtils.SYSTEM_SCALE_FACTOR.floatValue(), UIUtils.SYSTEM_SCALE_FACTOR.floatValue());

        // With alpha below 255, the texture drawn here shows through the colour fill painted next.
        if (color == null || color.getAlpha() < 255) {
            g2d.setPaint(UIUtils.getChessTexturePaint(g2d));
            g2d.fillRoundRect(0, 0, c.getWidth() - 1, c.getHeight() - 1, 2, 2);
        }
        if (color != null) {
            g2d.setColor(color);
            g2d.fillRoundRect(0, 0, c.getWidth() - 1, c.getHeight() - 1, 2, 2);
        }

    }
}
