/*
 * Draws a rounded note body with an optional triangular pointer on its top or bottom edge, at the
 * leading, center or trailing side. getBodyInsets works out the body rectangle from the entry
 * type, caches it and places the content component inside it; changing the type clears the cache.
 * paintComponent fills the body, outlines it, then fills the pointer and draws its two slanted
 * edges.
 */
package io.midemex.idea.plugin.workbench.ui.component;

import io.midemex.idea.plugin.common.ui.UIUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class NotePanel extends JPanel {
    /**
     * Pointer height and also half its base width; all sizes follow the system scale.
     */
    private static final int ENTRY_HEIGHT = UIUtils.sysScale(10);
    private static final int ARC = UIUtils.sysScale(3);
    private static final int BORDER = UIUtils.sysScale(1);

    public enum EntryType {
        NONE,
        TOP_LEADING,
        TOP_CENTER,
        TOP_TRAILING,
        BOTTOM_LEADING,
        BOTTOM_CENTER,
        BOTTOM_TRAILING
    }

    JComponent content;

    private Color borderColor;

    /**
     * Entry type given at construction, restored by setDefaultEntryType.
     */
    private EntryType defaultType = EntryType.NONE;
    private EntryType type = EntryType.NONE;

    /**
     * Cache of the body rectangle: left, top, right and bottom hold edge coordinates, not margins.
     * Null means recompute on next use.
     */
    private Insets bodyInsets;

    public NotePanel(JComponent content) {
        this(EntryType.NONE, content);
    }

    public NotePanel(EntryType entryType, JComponent content) {
        super(null);

        defaultType = entryType;
        type = entryType;
        this.content = content;
        setOpaque(false);

        add(content, BorderLayout.CENTER);
    }

    public void setDefaultEntryType() {
        type = defaultType;
        bodyInsets = null;
    }

    public void setEntryType(EntryType entryType) {
        type = entryType;
        bodyInsets = null;
    }

    /**
     * X of the pointer tip. With width 200 and ENTRY_HEIGHT 10, leading gives 20, center 100,
     * trailing 180.
     */
    public int getXOffset() {
        switch (type) {
            case TOP_LEADING:
            case BOTTOM_LEADING:
                return ENTRY_HEIGHT * 2;
            case TOP_CENTER:
            case BOTTOM_CENTER:
                return getWidth() / 2;
            case TOP_TRAILING:
            case BOTTOM_TRAILING:
                return getWidth() - (ENTRY_HEIGHT * 2);
            default:
                return 0;
        }
    }

    public void setBorderColor(Color borderColor) {
        this.borderColor = borderColor;
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;

        g.setColor(getBackground());

        Insets insets = getBodyInsets();

        // right equals the width, so the minus one keeps the right and bottom outline inside the
        // drawn area.
        g2d.fillRoundRect(insets.left, insets.top,
                insets.right - insets.left - 1,
                insets.bottom - insets.top - 1,
                ARC, ARC);


        if (borderColor != null) {
            g.setColor(borderColor);

            g2d.drawRoundRect(insets.left, insets.top,
                    insets.right - insets.left - 1,
                    insets.bottom - insets.top - 1,
                    ARC, ARC);
        }

        // Without a pointer only the body is drawn.
        if (type == EntryType.NONE)
            return;

        g.setColor(getBackground());
        int xs[], ys[];

        // Main Color fill
        xs = getEntryXPoints(1);
        ys = getEntryYPoints(1);
        // Fill uses offset 1, so the triangle's base reaches past the body's outline and covers
        // that stretch of it, joining pointer and body.
        g2d.fillPolygon(xs, ys, xs.length);

        // Border
        if (borderColor != null) {
            g.setColor(borderColor);

            xs = getEntryXPoints(0);
            ys = getEntryYPoints(0);

            // Only the two slanted sides are outlined; the base is left open so the pointer reads
            // as part of the body.
            g2d.drawLine(xs[0], ys[0], xs[1], ys[1]);
            g2d.drawLine(xs[1], ys[1], xs[2], ys[2]);
        }

    }

    /**
     * Base runs from tip minus ENTRY_HEIGHT to tip plus ENTRY_HEIGHT, widened by BORDER + offset -
     * 1 on each side: with BORDER 1, offset 1 adds one pixel per side and offset 0 adds none.
     */
    private int[] getEntryXPoints(int offset) {
        int start = getXOffset() - ENTRY_HEIGHT;
        return new int[] {
                start - BORDER - offset + 1,
                start + ENTRY_HEIGHT,
                start + (ENTRY_HEIGHT * 2) + BORDER + offset - 1
        };
    }

    private int[] getEntryYPoints(int offset) {
        Insets insets = getBodyInsets();

        switch (type) {
            case TOP_LEADING:
            case TOP_CENTER:
            case TOP_TRAILING:
                // Tip at y 0, base near the body top at ENTRY_HEIGHT; with ENTRY_HEIGHT 10 and
                // BORDER 1 the fill base sits at 11 and the outline base at 10.
                return new int[] {
                        ENTRY_HEIGHT + BORDER + offset - 1,
                        0,
                        ENTRY_HEIGHT + BORDER + offset - 1
                };
            case BOTTOM_LEADING:
            case BOTTOM_CENTER:
            case BOTTOM_TRAILING:
                // Mirrors the top case below the body: base just above the body bottom, tip
                // ENTRY_HEIGHT - 1 below it.
                return new int[] {
                        insets.bottom - BORDER - offset,
                        insets.bottom + ENTRY_HEIGHT - 1,
                        insets.bottom - BORDER - offset
                };
            default:
                return new int[] {
                        0, 0, 0
                };
        }
    }

    private Insets getBodyInsets() {
        if (bodyInsets != null) {
            return bodyInsets;
        }

        int top, bottom;

        switch (type) {
            case TOP_LEADING:
            case TOP_CENTER:
            case TOP_TRAILING:
                top = ENTRY_HEIGHT;
                // A top pointer takes the first ENTRY_HEIGHT rows, so the body starts beneath it.
                bottom = getHeight() - 1;
                break;
            case BOTTOM_LEADING:
            case BOTTOM_CENTER:
            case BOTTOM_TRAILING:
                top = 0;
                bottom = getHeight() - ENTRY_HEIGHT - 1;
                break;
            default:
                top = 0;
                bottom = getHeight() - 1;

        }

        bodyInsets = new Insets(top, 0, bottom, getWidth());

        // Content is positioned here, each time the rectangle is recomputed, rather than by a
        // layout manager.
        content.setBounds(bodyInsets.left, bodyInsets.top, bodyInsets.right - bodyInsets.left, bodyInsets.bottom - bodyInsets.top);
        revalidate();

        return bodyInsets;
    }
}
