// IDE stand-in: plain replacement of the IntelliJ Platform's UIUtil (colours and fonts from the Swing look and feel), only the members this plug-in calls.
package com.intellij.util.ui;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;

import javax.swing.UIManager;

public class UIUtil {
    public enum FontSize { NORMAL, SMALL, MINI }

    private UIUtil() {
    }

    private static Color color(String key, Color fallback) {
        Color color = UIManager.getColor(key);
        return color != null ? color : fallback;
    }

    public static boolean isUnderDarcula() {
        return UIManager.getLookAndFeel().getName().contains("Darcula");
    }

    public static Font getLabelFont() {
        Font font = UIManager.getFont("Label.font");
        return font != null ? font : new Font(Font.DIALOG, Font.PLAIN, 12);
    }

    public static float getFontSize(FontSize size) {
        int normal = getLabelFont().getSize();
        switch (size) {
            case SMALL:
                return normal - 2;
            case MINI:
                return normal - 3;
            default:
                return normal;
        }
    }

    public static Color getLabelForeground() {
        return color("Label.foreground", Color.BLACK);
    }

    public static Color getLabelDisabledForeground() {
        return color("Label.disabledForeground", Color.GRAY);
    }

    public static Color getListBackground() {
        return color("List.background", Color.WHITE);
    }

    public static Color getListBackground(boolean isSelected) {
        return isSelected ? getListSelectionBackground() : getListBackground();
    }

    public static Color getListForeground() {
        return color("List.foreground", Color.BLACK);
    }

    public static Color getListForeground(boolean isSelected) {
        return isSelected ? getListSelectionForeground() : getListForeground();
    }

    public static Color getListSelectionBackground() {
        return color("List.selectionBackground", new Color(0x3875d7));
    }

    public static Color getListSelectionForeground() {
        return color("List.selectionForeground", Color.WHITE);
    }

    public static Color getPanelBackground() {
        return color("Panel.background", Color.LIGHT_GRAY);
    }

    public static Color getTextFieldBackground() {
        return color("TextField.background", Color.WHITE);
    }

    public static Color getTreeBackground() {
        return color("Tree.background", Color.WHITE);
    }

    public static Color getTreeSelectionBackground(boolean focused) {
        return focused ? color("Tree.selectionBackground", new Color(0x3875d7)) : color("Tree.selectionInactiveBackground", new Color(0xd5d5d5));
    }

    public static Color getTreeSelectionForeground() {
        return color("Tree.selectionForeground", Color.WHITE);
    }

    public static Color getSeparatorColor() {
        return color("Separator.foreground", Color.GRAY);
    }

    public static BufferedImage createImage(int width, int height, int type) {
        return new BufferedImage(width, height, type);
    }
}
