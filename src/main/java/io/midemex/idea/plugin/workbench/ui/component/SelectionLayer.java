/*
 * Paints hover highlights, selection borders and distance springs over the workbench, and turns
 * clicks into layer selection or, in add-spot mode, new spot creation. Mouse moves update the
 * hovering layer in WorkbenchInfo, recompute the springs and repaint. Event bus subscribers
 * registered in the constructor do the same on selection, highlight and scale changes, and switch
 * the cursor when add-spot mode toggles. Selection, springs and borders are drawn only while the
 * ruler is off; highlights and hovering are drawn always.
 */
package io.midemex.idea.plugin.workbench.ui.component;

import com.google.common.eventbus.Subscribe;
import com.intellij.openapi.Disposable;

import io.midemex.idea.plugin.event.editor.AddSpotEvent;
import io.midemex.idea.plugin.event.editor.LayerHighlightChanged;
import io.midemex.idea.plugin.event.editor.LayerSelectionChanged;
import io.midemex.idea.plugin.event.editor.ScaleChangedEvent;
import io.midemex.idea.plugin.model.Spring;
import io.midemex.idea.plugin.model.api.Bounds;
import io.midemex.idea.plugin.model.api.Layer;
import io.midemex.idea.plugin.service.UIController;
import io.midemex.idea.plugin.toolwindow.MidemexManager;
import io.midemex.idea.plugin.workbench.WorkbenchInfo;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import static io.midemex.idea.plugin.common.ui.UIUtils.normalizePoint;
import static io.midemex.idea.plugin.workbench.ui.GraphicsUtil.drawHighlights;
import static io.midemex.idea.plugin.workbench.ui.GraphicsUtil.drawHovering;
import static io.midemex.idea.plugin.workbench.ui.GraphicsUtil.drawMainSelection;
import static io.midemex.idea.plugin.workbench.ui.GraphicsUtil.drawSelectionBorders;
import static io.midemex.idea.plugin.workbench.ui.GraphicsUtil.drawSprings;

public class SelectionLayer extends JComponent implements Disposable {
    private WorkbenchInfo info;

    /**
     * Written by calcSprings and read by paintComponent; null means there is nothing to draw.
     */
    private volatile List<Spring> springs;

    public SelectionLayer(WorkbenchInfo info) {
        this.info = info;
        setLayout(null);
        // The initial cursor matches the add-spot mode already stored in info.
        changeCursor(info.addSpot.get());

        addMouseMotionListener(new MouseAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                SelectionLayer.this.mouseMoved(e);
            }
        });
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                SelectionLayer.this.mouseClicked(e);
            }
        });
        // A resize reruns the selection update, which recomputes the springs when the ruler is
        // off.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                SelectionLayer.this.onSelectionChanged(null);
            }
        });

        MidemexManager.registerEventListener(info.getProject(), this);
    }

    private void mouseMoved(MouseEvent e) {
        info.setHoveringLayer(e.getPoint());
        calcSprings();
        repaint();
    }

    /**
     * With no selection, the springs measure the whole bundle against the hovered layer, or there
     * are none if nothing is hovered. With one selection, they measure the selection against a
     * different hovered layer, and otherwise the bundle against the selection. With two
     * selections, they measure the pair. More than two selections, or equal bounds, leave springs
     * null.
     */
    private void calcSprings() {
        springs = null;
        List<Layer> selection = info.getSelectedLayers();
        if (selection.size() > 2) {
            return;
        }

        Bounds b1 = null;
        Bounds b2 = null;
        Layer hoveringLayer = info.getHoveringLayer();

        switch (selection.size()) {
            case 0:
                if (hoveringLayer != null) {
                    b1 = info.getBundleModel().getBundle().getData().getBounds();
                    b2 = hoveringLayer.getStrippedBounds();
                    break;
                } else {
                    return;
                }

            case 1:
                // Hovering over nothing, or over the selected layer itself, falls back to
                // measuring against the bundle bounds.
                if (hoveringLayer != null && !hoveringLayer.equals(selection.get(0))) {
                    b1 = selection.get(0).getStrippedBounds();
                    b2 = hoveringLayer.getStrippedBounds();
                    break;
                } else {
                    b1 = info.getBundleModel().getBundle().getData().getBounds();
                    b2 = selection.get(0).getStrippedBounds();
                }
                break;

            case 2:
                b1 = selection.get(0).getStrippedBounds();
                b2 = selection.get(1).getStrippedBounds();
                break;
        }

        if (b1.equals(b2)) {
            return;
        }

        springs = Spring.calcDistance(b1, b2, info);
    }

    /**
     * A left click in add-spot mode creates a spot and skips selection; every other click selects
     * the layer at the point.
     */
    private void mouseClicked(MouseEvent e) {
        if (info.addSpot.get() && SwingUtilities.isLeftMouseButton(e)) {
            Point point = e.getPoint();
            createSpot(point);
            return;
        }

        info.selectLayer(e.getPoint());
    }

    /**
     * Does nothing when showNoConnectionError returns true. Otherwise the point is passed through
     * convertToOriginal and normalized against the bundle bounds before its coordinates go to
     * addNewSpot, and add-spot mode is then switched off.
     */
    private void createSpot(Point point) {
        if (UIController.getInstance(info.getProject()).showNoConnectionError()) {
            return;
        }

        // create new spot
        info.convertToOriginal(point);
        Bounds bounds = info.getBundleModel().getBundle().getData().getBounds();
        normalizePoint(point, bounds);

        UIController.getInstance(info.getProject()).addNewSpot(point.x, point.y);
        // disable add spot mode
        info.enableAddSpot(false);
    }

    @Subscribe
    public void addSpotSwitched(AddSpotEvent event) {
        changeCursor(event.isEnabled());
    }

    private void changeCursor(boolean addSpotEnabled) {
        if (addSpotEnabled) {
            setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
        } else {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * A scale change is handled like a selection change.
     */
    @Subscribe
    public void scaleChanged(ScaleChangedEvent event) {
        onSelectionChanged(null);
    }

    @Subscribe
    public void onSelectionChanged(LayerSelectionChanged event) {
        updateSelectionFromInfo();
    }

    @Subscribe
    public void onHighlightChanged(LayerHighlightChanged event) {
        calcSprings();
        repaint();
    }

    private void updateSelectionFromInfo() {
        if (info != null) {
            setupLayerSelection(info.getSelectedLayers());
        }
    }

    /**
     * The selection argument is not read. Springs are recomputed only while the ruler is off,
     * because RulerLayer draws the springs then.
     */
    private void setupLayerSelection(List<Layer> selection) {
        if (info != null && !info.rulerEnabled.get()) {
            calcSprings();
            repaint();
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;

        // hover and selection
        drawHighlights(g2d, info);
        drawHovering(g2d, info);

        // With the ruler on, only highlights and hovering are painted here.
        if (info.rulerEnabled.get()) {
            return;
        }

        if (!info.getSelectedLayers().isEmpty() && info.getSelectedLayers().size() < 3) {
            drawMainSelection(g2d, info, info.getSelectedLayers().get(0));
        }
        drawSelectionBorders(g2d, info);

        // spring
        drawSprings(g2d, springs);
    }

    @Override
    public void dispose() {
        if (info == null) {
            return;
        }

        MidemexManager.unregisterEventListener(info.getProject(), this);
        info = null;
    }
}
