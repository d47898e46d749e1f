// IDE stand-in: plain replacement of the IntelliJ Platform's Notification: printed, and shown for a few seconds as a label at the foot of the visible frame.
package com.intellij.notification;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.wm.WindowManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class Notification {
    private final String groupId;
    private final String content;
    private final MessageType type;

    public Notification(String groupId, String content, MessageType type) {
        this.groupId = groupId;
        this.content = content;
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    /**
     * The project is ignored here and the label goes to whichever frame is visible, and the type
     * gives it no colour or icon, while the platform shows a balloon in the given project's frame,
     * styled by its type.
     */
    public void notify(Project project) {
        System.out.println("Notification (" + groupId + "): " + content);
        if (GraphicsEnvironment.isHeadless()) {
            return;
        }
        SwingUtilities.invokeLater(() -> {
            JFrame frame = WindowManager.getInstance().findVisibleFrame();
            if (frame == null) {
                return;
            }
            JLabel label = new JLabel(content);
            label.setOpaque(true);
            label.setBackground(new Color(255, 255, 220));
            label.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
                    BorderFactory.createEmptyBorder(6, 8, 6, 8)));
            JLayeredPane layers = frame.getLayeredPane();
            Dimension size = label.getPreferredSize();
            label.setBounds(layers.getWidth() - size.width - 10, layers.getHeight() - size.height - 10, size.width, size.height);
            layers.add(label, JLayeredPane.POPUP_LAYER);
            layers.repaint();
            Timer timer = new Timer(5000, e -> {
                layers.remove(label);
                layers.repaint();
            });
            timer.setRepeats(false);
            timer.start();
        });
    }
}
