// IDE stand-in: plain replacement of the IntelliJ Platform's JBColor (a light/dark colour pair), only the members this plug-in calls.
package com.intellij.ui;

import com.intellij.util.ui.UIUtil;

import java.awt.Color;

public class JBColor extends Color {
    public static final JBColor RED = new JBColor(Color.RED, new Color(0xff6464));

    public JBColor(int rgb, int darkRgb) {
        this(new Color(rgb), new Color(darkRgb));
    }

    /**
     * The shade is fixed at creation; the platform's JBColor follows later theme switches.
     */
    public JBColor(Color regular, Color dark) {
        super((UIUtil.isUnderDarcula() ? dark : regular).getRGB(), true);
    }
}
