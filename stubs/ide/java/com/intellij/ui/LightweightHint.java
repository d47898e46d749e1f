// IDE stand-in: plain replacement of the IntelliJ Platform's LightweightHint (a non-focusable window), only the members this plug-in calls.
package com.intellij.ui;

import java.awt.Color;
import java.awt.Point;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

public class LightweightHint {
    private final JComponent myComponent;
    private JWindow myWindow;

    public LightweightHint(JComponent component) {
        myComponent = component;
    }

    public JComponent getComponent() {
        return myComponent;
    }

    /**
     * focusBackComponent and hintHint are ignored, though the platform uses them to place the hint
     * and return focus.
     */
    public void show(JComponent parentComponent, int x, int y, JComponent focusBackComponent, HintHint hintHint) {
        hide();
        Point point = new Point(x, y);
        SwingUtilities.convertPointToScreen(point, parentComponent);
        myWindow = new JWindow(SwingUtilities.getWindowAncestor(parentComponent));
        // The hint never takes the focus, so typing stays in the parent component.
        myWindow.setFocusableWindowState(false);
        ((JComponent) myWindow.getContentPane()).setBorder(BorderFactory.createLineBorder(Color.GRAY));
        myWindow.getContentPane().add(myComponent);
        myWindow.pack();
        myWindow.setLocation(point);
        myWindow.setVisible(true);
    }

    public void pack() {
        if (myWindow != null) {
            myWindow.pack();
        }
    }

    public boolean isVisible() {
        return myWindow != null && myWindow.isVisible();
    }

    public void hide() {
        if (myWindow != null) {
            myWindow.dispose();
            myWindow = null;
        }
    }
}
