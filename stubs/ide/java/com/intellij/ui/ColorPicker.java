// IDE stand-in: plain replacement of the IntelliJ Platform's ColorPicker (a JColorChooser dialog), only the members this plug-in calls.
package com.intellij.ui;

import java.awt.Color;
import java.awt.Component;
import java.util.List;

import javax.swing.JColorChooser;

public class ColorPicker {
    private ColorPicker() {
    }

    public static Color showDialog(Component parent, String caption, Color preselectedColor, boolean enableOpacity,
                                   List<?> listeners, boolean opacityInPercent) {
        return JColorChooser.showDialog(parent, caption, preselectedColor);
    }
}
