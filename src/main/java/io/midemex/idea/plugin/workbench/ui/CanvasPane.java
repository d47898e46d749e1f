/*
 * Stacks the workbench canvas as Swing layers (background, drop-shadow border, image, grid,
 * selection, spot layers and ruler) inside a scroll pane, and keeps their bounds in step with the
 * zoom scale held by the shared WorkbenchInfo. Zoom requests from the wheel, the fit methods and
 * saved preferences all pass through zoom, which clamps the scale, recomputes the canvas margins,
 * and then either lays out the layers directly or hands the new scale to WorkbenchInfo. The
 * ScaleChangedEvent handler then lays out the layers again. A wheel zoom also records the point
 * under the cursor so the view can be scrolled to keep that point still.
 */
package io.midemex.idea.plugin.workbench.ui;

import com.google.common.eventbus.Subscribe;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.ui.components.JBLayeredPane;

import io.midemex.idea.plugin.Midemex;
import io.midemex.idea.plugin.common.ui.MouseDragHelper;
import io.midemex.idea.plugin.common.ui.UIUtils;
import io.midemex.idea.plugin.common.ui.ZoomPreset;
import io.midemex.idea.plugin.event.editor.BackgroundChangedEvent;
import io.midemex.idea.plugin.event.editor.RulerSwitchedEvent;
import io.midemex.idea.plugin.event.editor.ScaleChangedEvent;
import io.midemex.idea.plugin.model.api.Bounds;
import io.midemex.idea.plugin.service.UserPreferences;
import io.midemex.idea.plugin.toolwindow.MidemexManager;
import io.midemex.idea.plugin.workbench.WorkbenchInfo;
import io.midemex.idea.plugin.workbench.ui.component.BackgroundLayer;
import io.midemex.idea.plugin.workbench.ui.component.GridLayer;
import io.midemex.idea.plugin.workbench.ui.component.ImageLayer;
import io.midemex.idea.plugin.workbench.ui.component.RulerLayer;
import io.midemex.idea.plugin.workbench.ui.component.SelectionLayer;
import io.midemex.idea.plugin.workbench.ui.component.SpotLayers;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.border.DropShadowBorder;

/**
 * The pane registers itself on both event buses when constructed, and dispose unregisters it from
 * both; the disposable layers are registered as its children so they are disposed with it.
 */
public class CanvasPane extends JBLayeredPane implements Disposable {

    /**
     * The ruler layer sits one below this value, so only a component added at exactly this layer
     * can paint above the ruler.
     */
    public static final int LAYER_TOP_INDEX = Integer.MAX_VALUE;
    private static final int SHADOW_SIZE = 4;

    private JComponent borderLayer;
    private BackgroundLayer backgroundLayer;
    private GridLayer gridLayer;
    private ImageLayer imageLayer;
    private SelectionLayer selectionLayer;
    private SpotLayers spotLayers;
    private RulerLayer rulerLayer;

    public JScrollPane scrollPane;
    private Project project;
    private WorkbenchInfo info;

    /**
     * Both points are set together by a Ctrl+wheel zoom and cleared together in updateScrollPane;
     * when the bundle point is null, a relayout does not scroll the view.
     */
    private volatile Point lastZoomBundlePoint = null;
    private volatile Point lastZoomScrollPoint = null;
    /**
     * Stays true until the viewport first reports a positive width while a bundle is set, so the
     * saved zoom is applied only once.
     */
    private boolean firstTimeResize = true;

    public CanvasPane(Project project) {
        this.project = project;

        info = MidemexManager.getInstance(project).getWorkbenchInfo();

        backgroundLayer = new BackgroundLayer(info);
        // JLayeredPane paints higher layer values above lower ones, so the background at MIN_VALUE
        // is the bottom layer and each later layer is stacked above it.
        add(backgroundLayer, Integer.valueOf(Integer.MIN_VALUE));

        borderLayer = new JPanel();
        borderLayer.setOpaque(false);
        borderLayer.setBorder(
                new DropShadowBorder(Color.BLACK, SHADOW_SIZE, 0.25f, SHADOW_SIZE * 3, true, true, true, true));
        add(borderLayer, Integer.valueOf(Integer.MIN_VALUE + 1));

        imageLayer = new ImageLayer(info);
        Disposer.register(this, imageLayer);
        add(imageLayer, Integer.valueOf(Integer.MIN_VALUE + 2));

        gridLayer = new GridLayer(info);
        Disposer.register(this, gridLayer);
        add(gridLayer, Integer.valueOf(Integer.MIN_VALUE + 3));

        selectionLayer = new SelectionLayer(info);
        Disposer.register(this, selectionLayer);
        add(selectionLayer, Integer.valueOf(Integer.MIN_VALUE + 4));

        // SpotLayers receives the pane itself and a base layer index above the selection layer,
        // and it is registered for disposal with this pane.
        spotLayers = new SpotLayers(this, Integer.MIN_VALUE + 10);
        Disposer.register(this, spotLayers);

        rulerLayer = new RulerLayer(info);
        Disposer.register(this, rulerLayer);
        add(rulerLayer, Integer.valueOf(LAYER_TOP_INDEX - 1));

        scrollPane = UIUtils.createScrollPane(this);
        scrollPane.setBorder(null);
        scrollPane.addMouseWheelListener(new MouseWheelListener() {
            @Override
            public void mouseWheelMoved(MouseWheelEvent e) {
                // Without Ctrl held, the wheel event is ignored here and the scroll pane scrolls
                // as usual.
                if (!WorkbenchInfo.ctrlDown.get() || e.getWheelRotation() == 0) {
                    return;
                }

                lastZoomScrollPoint = e.getPoint();
                Point canvasPoint = SwingUtilities.convertPoint(scrollPane, e.getX(), e.getY(), CanvasPane.this);
                // The cursor position is kept both in scroll-pane coordinates and in unscaled
                // bundle coordinates, so updateScrollPane can find the bundle point again at the
                // new scale.
                lastZoomBundlePoint = info.convertToOriginal(canvasPoint);

                // A positive rotation zooms out and a negative rotation zooms in;
                // each step scales by a factor of 1.3.
                if (e.getWheelRotation() > 0) {
                    zoomOut(true);
                } else {
                    zoomIn(true);
                }
                // A manual zoom clears the stored fit preset for this bundle, so later viewport
                // resizes keep this scale instead of fitting again.
                UserPreferences.getInstance().getPrefs().setCanvasZoomPreset(info.getBundleModel().getId(), null);
            }
        });
        scrollPane.getViewport().addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                if (!info.isBundleSet()) {
                    return;
                }

                // A zero-width viewport is not yet laid out, so the first layout waits for a real
                // size; the order is the stored preset, then a stored zoom of at least 0.05, then
                // fit to screen.
                if (firstTimeResize && e.getComponent().getWidth() > 0) {
                    ZoomPreset preset = UserPreferences.getInstance().getPrefs().getCanvasZoomPreset(
                            info.getBundleModel().getId());

                    if (!zoomByPreset(preset)) {
                        Double zoom = UserPreferences.getInstance().getPrefs().getCanvasZoom(
                                info.getBundleModel().getId());
                        if (zoom != null && zoom >= 0.05f) {
                            zoom(zoom, false);
                        } else {
                            fitToScreen(false);
                        }
                    }

                    firstTimeResize = false;

                } else {
                    viewportResized();
                }
            }
        });

        MouseDragHelper dragHelper = new MouseDragHelper(scrollPane, true);
        selectionLayer.addMouseListener(dragHelper);
        selectionLayer.addMouseMotionListener(dragHelper);

        Midemex.registerEventListener(this);
        MidemexManager.registerEventListener(project, this);
    }

    public WorkbenchInfo getInfo() {
        return info;
    }

    /**
     * Returns without change when no bundle is set; fitWidth and fitHeight, called directly, have
     * no such check.
     */
    public void fitToScreen(boolean isUserAction) {
        if (!info.isBundleSet()) {
            return;
        }

        Bounds bundleBounds = info.getBundleModel().getBundle().getData().getBounds();
        float widthRatio = bundleBounds.getWidth() / (scrollPane.getViewport().getWidth() - Canvas.MARGIN_X * 2);
        float heightRatio = bundleBounds.getHeight() / (scrollPane.getViewport().getHeight()
                - Canvas.MARGIN_TOP - Canvas.MARGIN_BOTTOM);

        // An automatic fit does not enlarge a bundle that already fits: a 400×300 bundle in an
        // 800×600 usable area gives ratios 0.5 and 0.5, so the scale becomes 1.
        if (!isUserAction && Math.max(widthRatio, heightRatio) < 1) {
            this.zoom(1, isUserAction);

        } else {
            // The dimension that overflows more sets the scale, e.g. ratios 2.0 and 1.5 choose
            // fitWidth, so both sides end up inside the usable area.
            if (widthRatio > heightRatio) {
                fitWidth(isUserAction);
            } else {
                fitHeight(isUserAction);
            }
        }
    }

    public void fitWidth(boolean isUserAction) {
        Bounds bundleBounds = info.getBundleModel().getBundle().getData().getBounds();
        // The scale is the usable width divided by the bundle width, e.g. 800 / 1600 gives 0.5.
        double maxWidth = scrollPane.getViewport().getWidth() - Canvas.MARGIN_X * 2;
        zoom(maxWidth / bundleBounds.getWidth(), isUserAction);
    }

    public void fitHeight(boolean isUserAction) {
        Bounds bundleBounds = info.getBundleModel().getBundle().getData().getBounds();
        double maxHeight = scrollPane.getViewport().getHeight() - Canvas.MARGIN_TOP - Canvas.MARGIN_BOTTOM;
        zoom(maxHeight / bundleBounds.getHeight(), isUserAction);
    }

    public void zoomIn(boolean isUserAction) {
        // Each step multiplies by 1.3, so zoomOut after zoomIn comes back to about the same scale
        // unless a clamp in zoom applied.
        double newVal = info.scale.get() * 1.3f;
        zoom(newVal, isUserAction);
    }

    public void zoomOut(boolean isUserAction) {
        double newVal = info.scale.get() / 1.3f;
        zoom(newVal, isUserAction);
    }

    public void zoom(double newValue, boolean isUserAction) {
        if (!info.isBundleSet()) {
            return;
        }

        // check scale limits
        if (newValue < 0.05f) {
            newValue = 0.05f;
        }
        if (newValue > 10.0) {
            newValue = 10.0;
        }

        Bounds scaledBounds = info.getBundleModel().getBundle().getData().getBounds().scale((float) newValue);
        // Margins are computed for the target scale before the equality check, so both branches
        // use margins that match the current viewport.
        calculateMargins(scaledBounds);

        // only lay out again if value didn't change
        if (newValue == info.scale.get()) {
            resizeLayerBounds();
            return;
        }

        // The layers are not resized here; resizing for a changed scale happens in scaleChanged
        // once a ScaleChangedEvent arrives.
        info.scaleCanvas(newValue, isUserAction);
    }

    /**
     * While a fit preset is stored, every resize fits again; otherwise the scale is kept and only
     * the margins and layer bounds follow the new viewport size.
     */
    public void viewportResized() {
        ZoomPreset preset = UserPreferences.getInstance().getPrefs().getCanvasZoomPreset(info.getBundleModel().getId());
        if (!zoomByPreset(preset)) {
            Bounds scaledBounds = info.getScaledBounds(info.getBundleModel().getBundle().getData().getBounds());
            calculateMargins(scaledBounds);
            resizeLayerBounds();
        }
    }

    /**
     * Returns true for any non-null preset; values other than FIT_HEIGHT and FIT_WIDTH fall back
     * to fitToScreen.
     */
    private boolean zoomByPreset(ZoomPreset preset) {
        if (preset == null) {
            return false;
        }

        switch (preset) {
            case FIT_HEIGHT:
                fitHeight(false);
                break;
            case FIT_WIDTH:
                fitWidth(false);
                break;
            default:
                fitToScreen(false);
                break;
        }

        return true;
    }

    private void calculateMargins(Bounds scaledBounds) {
        Dimension size = scrollPane.getViewport().getSize();
        int xMargin, topMargin, bottomMargin;

        int xMargins = size.width - scaledBounds.getWidthInt();
        // The bundle is centred only when the spare width is more than twice MARGIN_X: a 1000-wide
        // viewport and a 600-wide bundle leave 400, giving 200 on each side if that exceeds
        // MARGIN_X.
        if (xMargins > Canvas.MARGIN_X * 2) {
            xMargin = xMargins / 2;
        } else {
            xMargin = Canvas.MARGIN_X;
        }

        topMargin = Canvas.MARGIN_TOP;
        // The bottom margin fills any leftover height, so the canvas is at least as tall as the
        // viewport; with height 800, bundle 500 and top margin T, it is max(300 − T,
        // MARGIN_BOTTOM).
        bottomMargin = Math.max(size.height - scaledBounds.getHeightInt() - topMargin, Canvas.MARGIN_BOTTOM);

        info.setCanvasMargins(xMargin, topMargin, bottomMargin);
    }

    private void resizeLayerBounds() {
        Rectangle canvasBounds = info.canvasBounds.get();

        backgroundLayer.setBounds(canvasBounds);
        Rectangle boundsRect = info.bundleBounds.get();

        // The border panel is grown by SHADOW_SIZE on every side so the drop shadow is drawn
        // around the bundle rectangle rather than over it.
        borderLayer.setBounds(
                boundsRect.x - SHADOW_SIZE,
                boundsRect.y - SHADOW_SIZE,
                boundsRect.width + 2 * SHADOW_SIZE,
                boundsRect.height + 2 * SHADOW_SIZE);

        gridLayer.setBounds(boundsRect);
        imageLayer.setBounds(boundsRect);
        updateRulerBounds();

        // The preferred size is the full canvas size, which is what the scroll pane uses to size
        // its scrollable area.
        setPreferredSize(canvasBounds.getSize());
        updateScrollPane();
    }

    private void updateScrollPane() {
        if (lastZoomBundlePoint == null) {
            return;
        }

        Point canvasPoint = info.convertToCanvas(new Point(lastZoomBundlePoint));
        Point newCanvasPoint = SwingUtilities.convertPoint(scrollPane,
                lastZoomScrollPoint.x, lastZoomScrollPoint.y, CanvasPane.this);

        Point pos = scrollPane.getViewport().getViewPosition();
        // The view is shifted by the gap between where the bundle point now lies and where the
        // cursor lies: with view position (100,50), bundle point (500,400) and cursor (300,250),
        // the new position is (300,200).
        int newX = pos.x + canvasPoint.x - newCanvasPoint.x;
        int newY = pos.y + canvasPoint.y - newCanvasPoint.y;

        scrollPane.getViewport().setViewPosition(new Point(newX, newY));
        lastZoomBundlePoint = null;
        lastZoomScrollPoint = null;
    }

    @Subscribe
    public void scaleChanged(ScaleChangedEvent event) {
        resizeLayerBounds();
    }

    @Subscribe
    public void backgroundChanged(BackgroundChangedEvent event) {
        repaint();
    }

    @Subscribe
    public void rulerSwitched(RulerSwitchedEvent event) {
        updateRulerBounds();
    }

    private void updateRulerBounds() {
        // Exactly one of the two layers covers the canvas: the ruler layer when the ruler is on,
        // otherwise the selection layer, whose mouse input drives the drag helper.
        selectionLayer.setBounds(!info.rulerEnabled.get() ? info.canvasBounds.get() : WorkbenchInfo.RECTANGLE_EMPTY);
        rulerLayer.setBounds(info.rulerEnabled.get() ? info.canvasBounds.get() : WorkbenchInfo.RECTANGLE_EMPTY);
    }

    /**
     * Callers add this scroll pane, which wraps this layered pane, to their UI.
     */
    public JComponent getComponent() {
        return scrollPane;
    }

    public SpotLayers getSpotLayers() {
        return spotLayers;
    }

    public Project getProject() {
        return project;
    }

    @Override
    public void dispose() {
        // A null project shows that the pane is already disposed, so a second call does not
        // unregister again.
        if (project == null) {
            return;
        }
        Midemex.unregisterEventListener(this);
        MidemexManager.unregisterEventListener(project, this);
        project = null;
    }

}
