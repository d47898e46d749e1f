// IDE stand-in: plain replacement of the Images plug-in's ImageComponent (an image drawn at its canvas size), only the members this plug-in calls.
package org.intellij.images.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

public class ImageComponent extends JComponent {
    private static final int CHESSBOARD_CELL = 8;

    private final ImageDocument myDocument = new ImageDocument();
    private final Dimension myCanvasSize = new Dimension();
    private boolean myChessboardVisible;
    private Color myChessboardBlankColor = Color.WHITE;

    /**
     * Holds the image shown by the component.
     */
    public class ImageDocument {
        private BufferedImage myValue;

        public BufferedImage getValue() {
            return myValue;
        }

        public void setValue(BufferedImage value) {
            myValue = value;
            repaint();
        }
    }

    public ImageDocument getDocument() {
        return myDocument;
    }

    public void setTransparencyChessboardVisible(boolean visible) {
        myChessboardVisible = visible;
        repaint();
    }

    public boolean isTransparencyChessboardVisible() {
        return myChessboardVisible;
    }

    public void setTransparencyChessboardBlankColor(Color color) {
        myChessboardBlankColor = color;
        repaint();
    }

    public void setCanvasSize(int width, int height) {
        myCanvasSize.setSize(width, height);
        // Containers without a layout manager read the size directly, so it is set here too.
        Insets insets = getInsets();
        setSize(width + insets.left + insets.right, height + insets.top + insets.bottom);
        revalidate();
        repaint();
    }

    public void setCanvasSize(Dimension size) {
        setCanvasSize(size.width, size.height);
    }

    public Dimension getCanvasSize() {
        return new Dimension(myCanvasSize);
    }

    @Override
    public Dimension getPreferredSize() {
        Insets insets = getInsets();
        return new Dimension(myCanvasSize.width + insets.left + insets.right, myCanvasSize.height + insets.top + insets.bottom);
    }

    @Override
    protected void paintComponent(Graphics g) {
        Insets insets = getInsets();
        int width = myCanvasSize.width;
        int height = myCanvasSize.height;
        if (myChessboardVisible) {
            for (int y = 0; y < height; y += CHESSBOARD_CELL) {
                for (int x = 0; x < width; x += CHESSBOARD_CELL) {
                    boolean light = (x / CHESSBOARD_CELL + y / CHESSBOARD_CELL) % 2 == 0;
                    g.setColor(light ? Color.WHITE : Color.LIGHT_GRAY);
                    g.fillRect(insets.left + x, insets.top + y, Math.min(CHESSBOARD_CELL, width - x), Math.min(CHESSBOARD_CELL, height - y));
                }
            }
        } else if (myChessboardBlankColor != null) {
            g.setColor(myChessboardBlankColor);
            g.fillRect(insets.left, insets.top, width, height);
        }
        BufferedImage image = myDocument.getValue();
        if (image != null && width > 0 && height > 0) {
            g.drawImage(image, insets.left, insets.top, width, height, null);
        }
    }
}
