// IDE stand-in: plain replacement of the IntelliJ Platform's IconLoader, only the members this plug-in calls.
package com.intellij.openapi.util;

import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class IconLoader {
    private IconLoader() {}

    // Loads the icon from the class path; a missing resource gives a blank 16x16 icon.
    public static Icon getIcon(String path, Class<?> aClass) {
        URL url = aClass.getResource(path);
        if (url == null) {
            System.err.println("Icon not found: " + path);
            return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
        }
        return new ImageIcon(url);
    }
}
