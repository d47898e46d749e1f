// IDE stand-in: plain replacement of the IntelliJ Platform's AllIcons (small icons drawn in code), only the members this plug-in calls.
package com.intellij.icons;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

/**
 * Each icon here is drawn with Java 2D at a fixed 16 by 16 size, while the platform loads its
 * icons from image resources.
 */
public class AllIcons {
    private AllIcons() {
    }

    public static class General {
        public static final Icon BalloonWarning = new DrawnIcon(DrawnIcon.MARK, new Color(0xe8a33d), "!");
        public static final Icon Error = new DrawnIcon(DrawnIcon.MARK, new Color(0xdb5860), "!");
        public static final Icon GearPlain = new DrawnIcon(DrawnIcon.GEAR, new Color(0x6e6e6e), null);
    }

    public static class Graph {
        public static final Icon ActualZoom = new DrawnIcon(DrawnIcon.LENS, new Color(0x6e6e6e), "1");
        public static final Icon ZoomIn = new DrawnIcon(DrawnIcon.LENS, new Color(0x6e6e6e), "+");
        public static final Icon ZoomOut = new DrawnIcon(DrawnIcon.LENS, new Color(0x6e6e6e), "-");
    }

    /**
     * A 16x16 icon: a filled circle with a sign, a ring with a dot, or a lens with a sign.
     */
    private static class DrawnIcon implements Icon {
        static final int MARK = 0;
        static final int GEAR = 1;
        static final int LENS = 2;

        private final int myShape;
        private final Color myColor;
        private final String mySign;

        DrawnIcon(int shape, Color color, String sign) {
            myShape = shape;
            myColor = color;
            mySign = sign;
        }

        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.translate(x, y);
            g2.setColor(myColor);
            g2.setStroke(new BasicStroke(2f));
            g2.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 10));
            switch (myShape) {
                case MARK:
                    g2.fillOval(1, 1, 14, 14);
                    g2.setColor(Color.WHITE);
                    g2.drawString(mySign, 6, 12);
                    break;
                case GEAR:
                    g2.drawOval(3, 3, 10, 10);
                    g2.fillOval(6, 6, 4, 4);
                    break;
                default:
                    g2.drawOval(1, 1, 10, 10);
                    g2.drawLine(10, 10, 14, 14);
                    g2.drawString(mySign, 3, 10);
                    break;
            }
            g2.dispose();
        }

        @Override
        public int getIconWidth() {
            return 16;
        }

        @Override
        public int getIconHeight() {
            return 16;
        }
    }
}
