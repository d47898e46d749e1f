// IDE stand-in: plain replacement of the IntelliJ Platform's JBUI (screen scale and borders), only the members this plug-in calls.
package com.intellij.util.ui;

import java.awt.GraphicsEnvironment;

import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class JBUI {
    private JBUI() {
    }

    public static float sysScale() {
        if (GraphicsEnvironment.isHeadless()) {
            return 1f;
        }
        return (float) GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
                .getDefaultConfiguration().getDefaultTransform().getScaleX();
    }

    public static class Borders {
        private Borders() {
        }

        public static Border empty(int top, int left, int bottom, int right) {
            return new EmptyBorder(top, left, bottom, right);
        }
    }
}
