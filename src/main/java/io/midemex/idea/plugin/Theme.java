/*
 * Holds the plugin's shared colors: fixed constants, most of them JBColor pairs whose first value
 * is for light themes and second for dark ones, plus getters that read the current look-and-feel
 * on each call so they follow theme changes.
 */
package io.midemex.idea.plugin;

import com.intellij.ui.ColorUtil;
import com.intellij.ui.JBColor;
import com.intellij.util.ui.UIUtil;

import java.awt.Color;

import javax.swing.UIManager;

public final class Theme {

    /**
     * Always throws, so the class has no instances and is used only through its static members.
     */
    private Theme() {
        // Utility class
        throw new UnsupportedOperationException("Utility class can't be instantiated");
    }

    // Color constants
    public static final Color COLOR_TRANSPARENT = new Color(0, 0, 0, 0);
    public static final Color COLOR_HIGHLIGHT_BACKGROUND = new JBColor(0xffff00, 0xc9b263);
    public static final Color COLOR_HIGHLIGHT_FOREGROUND = new JBColor(0x000000, 0x000000);

    public static final Color COLOR_TEXT_TERTIARY = new Color(0x99, 0x99, 0x99);
    public static final Color COLOR_TEXT_LINK = new JBColor(0x6aadce, 0x6aadce);
    public static final Color COLOR_TEXT_ERROR = JBColor.RED;

    public static final Color COLOR_CARD_BACKGROUND = new JBColor(0xffffff, 0x64696b);
    /**
     * Must stay below COLOR_CARD_BACKGROUND, since static fields initialize in declaration order;
     * the light variant is the card background darkened and the dark variant is it brightened.
     */
    public static final Color COLOR_CARD_SELECTED = new JBColor(COLOR_CARD_BACKGROUND.darker(), COLOR_CARD_BACKGROUND.brighter());
    public static final Color COLOR_CARD_BORDER = new JBColor(0xc7c7c7, 0x38393a);
    public static final Color COLOR_CARD_HIGHLIGHT = new JBColor(0x7ab9d5, 0x7ab9d5);

    public static Color getTextPrimaryColor() {
        return UIUtil.getLabelForeground();
    }

    /**
     * Pure black primary text maps to DARK_GRAY and pure white to LIGHT_GRAY; any other color is
     * brightened one step if dark or darkened one step if light.
     */
    public static Color getTextSecondaryColor() {
        Color primColor = getTextPrimaryColor();
        if (primColor.getRed() == 0 && primColor.getGreen() == 0 & primColor.getBlue() == 0) {
            return Color.DARK_GRAY;
        } else if (primColor.getRed() == 255 && primColor.getGreen() == 255 & primColor.getBlue() == 255) {
            return Color.LIGHT_GRAY;
        }
        return ColorUtil.isDark(primColor) ? ColorUtil.brighter(primColor, 1) : ColorUtil.darker(primColor, 1);
    }

    public static Color getTextDisabledColor() {
        return UIUtil.getLabelDisabledForeground();
    }

    public static Color getSeparatorColor() {
        return CompatibilityUtil.getSeparatorColor();
    }

    /**
     * Returns null when the current look-and-feel defines no Panel.background.
     */
    public static Color getBackgroundColor() {
        return UIManager.getColor("Panel.background");
    }
}
