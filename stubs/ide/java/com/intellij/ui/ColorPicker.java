// IDE stand-in: plain replacement of the IntelliJ Platform's ColorPicker (a JColorChooser dialog with a pipette that picks a pixel of the application's windows), only the members this plug-in calls.
package com.intellij.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * Here enableOpacity, listeners and opacityInPercent are ignored, so no opacity control is offered
 * and listeners hear of no colour change, unlike the IDE's picker; the pipette sees only this
 * application's own windows as they paint themselves, not other programs on screen.
 */
public class ColorPicker {
    private ColorPicker() {
    }

    public static Color showDialog(Component parent, String caption, Color preselectedColor, boolean enableOpacity,
                                   List<?> listeners, boolean opacityInPercent) {
        JColorChooser chooser = new JColorChooser(preselectedColor != null ? preselectedColor : Color.WHITE);
        Color[] result = {null};
        JDialog dialog = JColorChooser.createDialog(parent, caption, true, chooser, e -> result[0] = chooser.getColor(), null);
        JButton pipette = new JButton("Pick from screen");
        pipette.addActionListener(e -> pick(dialog, chooser));
        dialog.getContentPane().add(pipette, BorderLayout.NORTH);
        dialog.pack();
        dialog.setVisible(true);
        dialog.dispose();
        return result[0];
    }

    // Shows the other windows, as painted, over the whole screen; a click there takes the pixel under the cursor.
    private static void pick(JDialog dialog, JColorChooser chooser) {
        Rectangle screen = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
        BufferedImage image = new BufferedImage(screen.width, screen.height, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        for (Window window : Window.getWindows()) {
            if (window.isShowing() && window != dialog) {
                Graphics wg = g.create(window.getX(), window.getY(), window.getWidth(), window.getHeight());
                window.paintAll(wg);
                wg.dispose();
            }
        }
        g.dispose();
        JDialog picker = new JDialog(dialog, true);
        picker.setUndecorated(true);
        JLabel label = new JLabel(new ImageIcon(image));
        label.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
        label.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                chooser.setColor(new Color(image.getRGB(e.getX(), e.getY())));
                picker.dispose();
            }
        });
        picker.getContentPane().add(label);
        picker.setBounds(screen);
        picker.setVisible(true);
    }
}
