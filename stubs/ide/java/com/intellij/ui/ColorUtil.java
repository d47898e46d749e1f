// IDE stand-in: plain replacement of the IntelliJ Platform's ColorUtil, only the members this plug-in calls.
package com.intellij.ui;

import java.awt.Color;

public class ColorUtil {
    private ColorUtil() {
    }

    public static String toHex(Color c) {
        return String.format("%02x%02x%02x", c.getRed(), c.getGreen(), c.getBlue());
    }

    public static boolean isDark(Color c) {
        return 0.299 * c.getRed() + 0.587 * c.getGreen() + 0.114 * c.getBlue() < 128;
    }

    public static Color brighter(Color color, int tones) {
        for (int i = 0; i < tones; i++) {
            color = color.brighter();
        }
        return color;
    }

    public static Color darker(Color color, int tones) {
        for (int i = 0; i < tones; i++) {
            color = color.darker();
        }
        return color;
    }
}
