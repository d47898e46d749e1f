// IDE stand-in: plain replacement of the IntelliJ Platform's JBList (a JList that shows a text when empty), only the members this plug-in calls.
package com.intellij.ui.components;

import com.intellij.ui.ExpandableItemsHandler;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.DefaultListModel;
import javax.swing.JList;

public class JBList<E> extends JList<E> {
    private final ExpandableItemsHandler<Integer> myExpandableItemsHandler = new ExpandableItemsHandler<Integer>() {
    };
    private String myEmptyText = "";

    public JBList() {
    }

    public static <T> DefaultListModel<T> createDefaultListModel() {
        return new DefaultListModel<T>();
    }

    public void setEmptyText(String text) {
        myEmptyText = text;
        repaint();
    }

    public ExpandableItemsHandler<Integer> getExpandableItemsHandler() {
        return myExpandableItemsHandler;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (getModel().getSize() == 0 && !myEmptyText.isEmpty()) {
            FontMetrics metrics = g.getFontMetrics(getFont());
            g.setColor(Color.GRAY);
            g.setFont(getFont());
            g.drawString(myEmptyText, (getWidth() - metrics.stringWidth(myEmptyText)) / 2, metrics.getHeight() + 5);
        }
    }
}
