// IDE stand-in: plain replacement of the IntelliJ Platform's EditorNotificationPanel (a label with link labels), only the members this plug-in calls.
package com.intellij.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The background here is one fixed light colour whatever the theme, while the IDE's panel takes
 * its background from the editor colour scheme.
 */
public class EditorNotificationPanel extends JPanel {
    private final JLabel myLabel = new JLabel();
    private final JPanel myLinksPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 0));

    public EditorNotificationPanel() {
        super(new BorderLayout(10, 0));
        setBackground(new Color(0xfff8dc));
        setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
        myLinksPanel.setOpaque(false);
        add(myLabel, BorderLayout.CENTER);
        add(myLinksPanel, BorderLayout.EAST);
    }

    public void setText(String text) {
        myLabel.setText(text);
    }

    public JLabel createActionLabel(String text, final Runnable action) {
        JLabel label = new JLabel("<html><a href=''>" + text + "</a></html>");
        label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        label.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                action.run();
            }
        });
        myLinksPanel.add(label);
        return label;
    }
}
