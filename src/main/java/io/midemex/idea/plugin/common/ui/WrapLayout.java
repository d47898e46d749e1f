package io.midemex.idea.plugin.common.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

/**
 * A FlowLayout that wraps its components onto new rows and reports the size of the wrapped rows,
 * so a panel in a scroll pane grows downwards instead of sideways.
 */
public class WrapLayout extends FlowLayout {

    /**
     * Remembers the last reported size, so revalidation stops once the size settles instead of
     * looping.
     */
    private Dimension lastPreferredSize;

    public WrapLayout(int align, int hgap, int vgap) {
        super(align, hgap, vgap);
    }

    @Override
    public Dimension preferredLayoutSize(Container target) {
        return layoutSize(target, true);
    }

    @Override
    public Dimension minimumLayoutSize(Container target) {
        // Same wrapping, but measured with each component's minimum size.
        return layoutSize(target, false);
    }

    @Override
    public void layoutContainer(Container target) {
        super.layoutContainer(target);
        // The wrapped height depends on the width just given; when it changed, the parent is asked
        // for a new layout once the current one is over.
        Dimension size = preferredLayoutSize(target);
        if (!size.equals(lastPreferredSize)) {
            lastPreferredSize = size;
            if (target instanceof JComponent) {
                // Deferred so revalidation starts after the current layout pass, not inside it.
                SwingUtilities.invokeLater(((JComponent) target)::revalidate);
            }
        }
    }

    private Dimension layoutSize(Container target, boolean preferred) {
        // Holds the AWT tree lock so the children cannot change while they are measured.
        synchronized (target.getTreeLock()) {
            // Inside a scroll pane the visible width decides the wrapping, not the panel's own width.
            int targetWidth = target.getParent() instanceof JViewport
                    ? target.getParent().getWidth() : target.getWidth();
            // With no width yet, everything is measured on a single row.
            if (targetWidth <= 0) {
                targetWidth = Integer.MAX_VALUE;
            }

            int hgap = getHgap();
            int vgap = getVgap();
            Insets insets = target.getInsets();
            // Mirrors FlowLayout's gap at both edges, e.g. a width of 300 with insets of 5 and 5
            // and an hgap of 5 leaves 280.
            int maxWidth = targetWidth - (insets.left + insets.right + hgap * 2);

            int width = 0;
            int height = 0;
            int rowWidth = 0;
            int rowHeight = 0;
            for (int i = 0; i < target.getComponentCount(); i++) {
                Component c = target.getComponent(i);
                // Hidden components take no space.
                if (!c.isVisible()) {
                    continue;
                }
                Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
                // The first component of a row is always placed, even when it is wider than
                // maxWidth.
                if (rowWidth > 0 && rowWidth + hgap + d.width > maxWidth) {
                    width = Math.max(width, rowWidth);
                    height += rowHeight + vgap;
                    rowWidth = 0;
                    rowHeight = 0;
                }
                // The gap goes only between components, never before the first one.
                if (rowWidth > 0) {
                    rowWidth += hgap;
                }
                rowWidth += d.width;
                rowHeight = Math.max(rowHeight, d.height);
            }
            width = Math.max(width, rowWidth);
            height += rowHeight;

            // Adds back the insets and the edge gaps taken off maxWidth, plus a vgap above and
            // below.
            return new Dimension(width + insets.left + insets.right + hgap * 2,
                    height + insets.top + insets.bottom + vgap * 2);
        }
    }
}
