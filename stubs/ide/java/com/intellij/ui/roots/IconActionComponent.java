// IDE stand-in: plain replacement of the IntelliJ Platform's IconActionComponent (a clickable icon label), only the members this plug-in calls.
package com.intellij.ui.roots;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JLabel;

public class IconActionComponent extends JLabel {
    public IconActionComponent(final Icon icon, final Icon rolloverIcon, String tooltipText, final Runnable action) {
        super(icon);
        setToolTipText(tooltipText);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                setIcon(rolloverIcon);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                setIcon(icon);
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                action.run();
            }
        });
    }
}
