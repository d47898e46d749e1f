/*
 * Keeps the per-project canvas state of the workbench: zoom, margins, background, grid and view
 * mode, the selected, highlighted and hovered layers, and the ruler position. It converts points
 * between bundle coordinates and canvas coordinates (scale first, then margins). It also turns
 * bundle pixels into dp and sp using either the project's custom scale or the bundle's baseline
 * scale factor. Many setters change shared atomic or concurrent fields and then post a matching
 * event through MidemexManager so listeners can redraw. setBundleModel must run before conversions
 * give nonzero results. reset, also called by the constructor, drops the bundle and returns most
 * state to defaults.
 */
package io.midemex.idea.plugin.workbench;

import com.google.common.collect.Sets;
import com.google.common.util.concurrent.AtomicDouble;
import com.intellij.openapi.project.Project;

import io.midemex.idea.plugin.PluginUtil;
import io.midemex.idea.plugin.common.ui.UIUtils;
import io.midemex.idea.plugin.common.ui.model.BundleModel;
import io.midemex.idea.plugin.common.ui.model.ProjectModel;
import io.midemex.idea.plugin.event.editor.AddSpotEvent;
import io.midemex.idea.plugin.event.editor.BackgroundChangedEvent;
import io.midemex.idea.plugin.event.editor.LayerHighlightChanged;
import io.midemex.idea.plugin.event.editor.LayerSelectionChanged;
import io.midemex.idea.plugin.event.editor.MarginsChangedEvent;
import io.midemex.idea.plugin.event.editor.RulerBoundsChanged;
import io.midemex.idea.plugin.event.editor.ScaleChangedEvent;
import io.midemex.idea.plugin.event.editor.ShowGridChangedEvent;
import io.midemex.idea.plugin.event.editor.ViewModeChanged;
import io.midemex.idea.plugin.model.ViewMode;
import io.midemex.idea.plugin.model.api.Bounds;
import io.midemex.idea.plugin.model.api.BundleData;
import io.midemex.idea.plugin.model.api.Layer;
import io.midemex.idea.plugin.model.api.TextStyleRange;
import io.midemex.idea.plugin.model.api.Transform;
import io.midemex.idea.plugin.model.api.Value;
import io.midemex.idea.plugin.service.BundleService;
import io.midemex.idea.plugin.service.Settings;
import io.midemex.idea.plugin.service.UserPreferences;
import io.midemex.idea.plugin.service.VectorGraphicsService;
import io.midemex.idea.plugin.toolwindow.MidemexManager;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class WorkbenchInfo {
    public static final Rectangle RECTANGLE_EMPTY = new Rectangle();
    public static final Point ZERO_POINT = new Point(0, 0);
    public static final float SCALE_MIN = 0.05F;
    public static final float SCALE_MAX = 10F;
    public static final float SCALE_STEP = 1.3F;

    /**
     * Static, so the modifier state is shared by every WorkbenchInfo; selectionChanged reads it to
     * choose between replacing and toggling the selection.
     */
    public static AtomicBoolean shiftDown = new AtomicBoolean(false);
    public static AtomicBoolean ctrlDown = new AtomicBoolean(false);

    public AtomicDouble scale = new AtomicDouble(0.0d); //current scale value
    public AtomicReference<Background> background = new AtomicReference<>(Background.DEFAULT);
    public AtomicReference<ViewMode> viewMode = new AtomicReference<>(ViewMode.LAYERS);
    public AtomicBoolean showGrid = new AtomicBoolean(false);
    public AtomicBoolean rulerEnabled = new AtomicBoolean(false);
    public AtomicBoolean showSpots = new AtomicBoolean(true);
    public AtomicBoolean addSpot = new AtomicBoolean(false);
    public AtomicReference<Rectangle> bundleBounds = new AtomicReference<>(); //bundle bounds in canvas coordinates and scale
    public AtomicReference<Rectangle> canvasBounds = new AtomicReference<>(); //canvas bounds in canvas coordinates and scale
    private List<Layer> selectedLayers = new CopyOnWriteArrayList<>();
    private Set<Layer> highlightedLayers = Sets.newConcurrentHashSet();

    /**
     * Entries are valid only for the current scale, so scaleCanvas empties the map before anything
     * reads it again.
     */
    private Map<Bounds, Bounds> scaledBounds = new ConcurrentHashMap<>(); //cache to avoid re-calculation of the scaled bounds
    private volatile Layer hoveringLayer;
    /**
     * Ruler position in canvas coordinates; the ZERO_POINT instance itself, compared by identity,
     * marks that no ruler point is set, while bundleRulerPoint keeps the same spot in bundle
     * coordinates so it can be re-projected after zoom or margin changes.
     */
    private Point rulerPoint;
    private Point bundleRulerPoint;

    private Bounds rulerBounds;
    /**
     * Zero means no custom scale, so dp conversions fall back to the bundle baseline scale factor.
     */
    private float customScale; //custom scale from project settings

    private int canvasXMargin;
    private int canvasTopMargin;
    private int canvasBottomMargin;

    private Project project;
    private BundleModel bundleModel;

    /**
     * Calling reset here also turns the initially null ruler point into ZERO_POINT, which
     * setRulerPoint needs because it calls equals on the current point.
     */
    public WorkbenchInfo(Project project) {
        this.project = project;
        reset();
    }

    public Project getProject() {
        return project;
    }

    public List<Layer> getSelectedLayers() {
        return selectedLayers;
    }

    /**
     * Returns the most recently added layer, or null when nothing is selected.
     */
    public Layer getSelectedLayer() {
        return selectedLayers.isEmpty() ? null : selectedLayers.get(selectedLayers.size() - 1);
    }

    /**
     * convertToOriginal changes the caller's Point in place, then the topmost layer under it for
     * the current view mode is selected; if getTopLayer returns null the selection is cleared.
     */
    public void selectLayer(Point canvasPoint) {
        if (!isBundleSet()) return;
        Layer layer = UIUtils.getTopLayer(bundleModel.getBundle().getData().getLayers(), convertToOriginal(canvasPoint), viewMode.get());
        selectionChanged(layer);
    }

    /**
     * Without Shift the layer replaces the selection, and choosing the sole selected layer again
     * returns early with no event; with Shift the layer is toggled in or out; null always clears.
     * For example, selection [A] with Shift+B gives [A, B], then Shift+A gives [B].
     */
    public void selectionChanged(Layer layer) {
        if (layer == null) {
            selectedLayers.clear();
        } else if (!shiftDown.get()) {
            if (selectedLayers.size() == 1 && selectedLayers.get(0).equals(layer)) {
                return;
            }
            selectedLayers.clear();
            selectedLayers.add(layer);
        } else {
            if (selectedLayers.contains(layer)) {
                selectedLayers.remove(layer);
            } else {
                selectedLayers.add(layer);
            }
        }
        MidemexManager.postEvent(project, new LayerSelectionChanged(selectedLayers));
    }

    public Set<Layer> getHighlightedLayers() {
        return highlightedLayers;
    }

    public void setHighlightedLayers(java.util.Set<Layer> layers) {
        // No event is posted when null arrives while nothing is highlighted, or when the new set
        // holds the same elements as the current one; null with a non-empty highlight clears it
        // and posts.
        if ((layers == null && highlightedLayers.isEmpty()) || highlightedLayers.equals(layers)) return;
        highlightedLayers.clear();
        if (layers != null) {
            this.highlightedLayers.addAll(layers);
        }
        MidemexManager.postEvent(project, new LayerHighlightChanged(highlightedLayers));
    }

    public void scaleCanvas(double newValue, boolean isUserAction) {
        double oldValue = scale.getAndSet(newValue);
        // The cache must be emptied before rescaleCanvasBounds, which reads scaled bounds through
        // it; only then is the ruler point re-projected.
        scaledBounds.clear(); // clear current bounds cache because its scale has been changed
        rescaleCanvasBounds();
        rescaleRulerPoint();
        MidemexManager.postEvent(project, new ScaleChangedEvent(oldValue, newValue));

        // Only user-initiated zooms are saved per bundle id, which needs a bundle model to be set.
        if (isUserAction) {
            UserPreferences.getInstance().getPrefs().setCanvasZoom(bundleModel.getId(), newValue);
        }
    }

    private void rescaleRulerPoint() {
        // Identity check: only the ZERO_POINT sentinel means no ruler point, so a real point at
        // (0, 0) is still rescaled.
        if (rulerPoint == ZERO_POINT) return;
        if (!isBundleSet()) {
            rulerPoint = ZERO_POINT;
            bundleRulerPoint = ZERO_POINT;
            rulerBounds = null;
            return;
        }
        // Re-projects from the bundle-coordinate copy rather than scaling the old canvas point, so
        // the result depends only on the current scale and margins.
        rulerPoint = convertToCanvas(new Point(bundleRulerPoint));
    }

    public void enableAddSpot(boolean enable) {
        // The event is posted only when the flag actually changes.
        boolean oldVal = addSpot.getAndSet(enable);
        if (oldVal != enable) {
            MidemexManager.postEvent(project, new AddSpotEvent(enable));
        }
    }

    public boolean isLayerSelected(Layer layer) {
        return selectedLayers.contains(layer);
    }

    public BundleModel getBundleModel() {
        return bundleModel;
    }

    public void setBundleModel(ProjectModel projectModel, BundleModel bundleModel) {
        // The model is assigned first because updateProjectSettings returns early while
        // bundleModel is null.
        this.bundleModel = bundleModel;
        updateProjectSettings(projectModel);
        background.set(UserPreferences.getInstance().getPrefs().getCanvasBg(bundleModel.getId()));
        showGrid.set(isBundleSet() && bundleModel.isShowGrid());
    }

    public boolean isBundleSet() {
        return bundleModel != null && bundleModel.getBundle() != null && bundleModel.getBundle().getData() != null;
    }

    /**
     * Divides bundle pixels by the baseline scale factor, or multiplies them by the custom scale
     * when one is set, then rounds with getRoundDpSize. For example, 90 px with scale factor 3
     * gives 30 dp, and with custom scale 0.5 it gives 45. Returns 0 without a bundle.
     */
    public float getDpSize(float pixels) {
        if (!isBundleSet()) return 0F;
        float dpValue;
        if (customScale != 0) {
            dpValue = pixels * customScale;
        } else {
            dpValue = pixels / bundleModel.getBundle().getData().getBaseline().getScaleFactor();
        }
        return getRoundDpSize(dpValue);
    }

    /**
     * Inverse of getDpSize without rounding: 30 dp with scale factor 3 gives 90, and with custom
     * scale 0.5 gives 60.
     */
    public float dpToBundleSize(float dp) {
        if (!isBundleSet()) return 0F;
        if (customScale != 0) {
            return dp / customScale;
        } else {
            return dp * bundleModel.getBundle().getData().getBaseline().getScaleFactor();
        }
    }

    public String getDpSizeLabel(float pixels) {
        if (!isBundleSet()) return "";
        return PluginUtil.getFloatStr(getDpSize(pixels)) + bundleModel.getBundle().getUnits();
    }

    public float getRoundDpSize(float value) {
        // Keeps two decimals when precise units are enabled, otherwise rounds to a whole number:
        // 12.3456 becomes 12.35 or 12.
        final int factor = Settings.getInstance().getState().isDisplayPreciseUnits() ? 100 : 1;
        return (float) Math.round(value * factor) / factor;
    }

    public String getSpLabel(TextStyleRange textStyleRange, Transform transform) {
        if (!isBundleSet()) return "";
        return getSpLabel(calculateSpSize(textStyleRange, transform));
    }

    /**
     * A zero size yields an empty label rather than a 0sp label.
     */
    public String getSpLabel(float innerValue) {
        if (innerValue == 0) return "";
        return PluginUtil.getFloatStr(scaleSpSize(innerValue)) + "sp";
    }

    public float scaleSpSize(TextStyleRange textStyleRange, Transform transform) {
        return scaleSpSize(calculateSpSize(textStyleRange, transform));
    }

    /**
     * With a custom scale the value is turned back into bundle pixels by the baseline scale factor
     * and then multiplied by the custom scale; otherwise it is only rounded. There is no bundle
     * check here, so bundle data must be present whenever customScale is nonzero.
     */
    public float scaleSpSize(float innerValue) {
        if (innerValue == 0) return innerValue;

        if (customScale != 0) {
            return getRoundDpSize(innerValue * bundleModel.getBundle().getData().getBaseline().getScaleFactor() * customScale);
        } else {
            return getRoundDpSize(innerValue);
        }
    }

    public float calculateSpSize(TextStyleRange textStyleRange, Transform transform) {
        if (textStyleRange == null || textStyleRange.getTextStyle() == null) return 0F;
        Value size = textStyleRange.getTextStyle().getSize();
        if (size == null) return 0F;
        // A positive inner value is returned as is, skipping all conversion below.
        if (size.getInnerValue() > 0) {
            return size.getInnerValue();
        } else {
            float sizeValue = size.getValue();
            // Reads bundle data without checking isBundleSet, so callers reaching this branch need
            // a bundle loaded; the getSpLabel overload checks first.
            BundleData data = bundleModel.getBundle().getData();
            // When isSketch is false, the size is in points: it is multiplied by the transform's
            // vertical scale (1 without a transform) and converted to pixels at resolution over
            // 72. For example, 12 pt with yy 1 at resolution 144 gives 24 px, which getDpSize with
            // scale factor 2 turns into 12 dp; otherwise the value goes to getDpSize unchanged.
            if (!data.isSketch()) {
                float yyTransform = transform == null ? 1F : transform.getYy();
                float sizeInPt = sizeValue * yyTransform;
                sizeValue = sizeInPt * data.getResolution() / 72F;
            }
            return getDpSize(sizeValue);
        }

    }

    public void setBackground(Background bg) {
        background.set(bg);
        // The choice is saved per bundle only when a model is set, but the event is posted either
        // way.
        if (bundleModel != null) {
            UserPreferences.getInstance().getPrefs().setCanvasBg(bundleModel.getId(), bg);
        }
        MidemexManager.postEvent(project, new BackgroundChangedEvent());
    }

    public void setShowGrid(boolean show) {
        // Saving the preference reads bundleModel's id, so a bundle model must be set before
        // calling.
        UserPreferences.getInstance().getPrefs().setCanvasGridVisible(bundleModel.getId(), show);
        showGrid.set(show);
        MidemexManager.postEvent(project, new ShowGridChangedEvent());
    }

    public int getRoundedScaled(float value) {
        return Math.round(getScaledValue(value));
    }

    /**
     * Returns the value unchanged at scale 1, otherwise multiplies; getRoundedScaled then rounds
     * half up, so 2.5 becomes 3.
     */
    public float getScaledValue(float value) {
        float fScale = scale.floatValue();
        if (fScale == 1f) return value;
        return value * fScale;
    }

    /**
     * Null gives null, and scale 1 returns the original object without caching; otherwise each
     * distinct Bounds is scaled once per zoom level and reused from scaledBounds until scaleCanvas
     * clears it.
     */
    public Bounds getScaledBounds(Bounds origBounds) {
        if (origBounds == null) return null;
        float fScale = scale.floatValue();
        if (fScale == 1f) return origBounds;
        Bounds scaled = scaledBounds.get(origBounds);
        if (scaled == null) {
            scaled = origBounds.scale(fScale);
            scaledBounds.put(origBounds, scaled);
        }
        return scaled;
    }

    /* Convert scaled point to original bundle coordinates */
    public Point convertToOriginal(Point point) {
        // Changes and returns the argument itself: the margins are subtracted, then the point is
        // divided by the scale, with setLocation rounding to the nearest integer. For example,
        // scale 2 with margins 20 and 10 maps (120, 60) to (100, 50) and then to (50, 25).
        Double scl = scale.get();
        point.x -= canvasXMargin;
        point.y -= canvasTopMargin;
        if (scl != 1f) {
            point.setLocation(point.getX() / scl, point.getY() / scl);
        }
        return point;
    }

    /* Convert original point to canvas coordinates */
    public Point convertToCanvas(Point point) {
        return convertToCanvas((float) point.getX(), (float) point.getY());
    }

    /* Convert original coordinates to canvas coordinates */
    public Point convertToCanvas(float x, float y) {
        // Reverse order of convertToOriginal, scale first and then margins, and a new Point is
        // returned: (50, 25) at scale 2 with margins 20 and 10 becomes (120, 60).
        Double scl = scale.get();
        if (scl != 1f) {
            x *= scl;
            y *= scl;
        }
        x += canvasXMargin;
        y += canvasTopMargin;
        return new Point(Math.round(x), Math.round(y));
    }

    public int getCanvasXMargin() {
        return canvasXMargin;
    }

    public void setCanvasMargins(int canvasXMargin, int canvasTopMargin, int canvasBottomMargin) {
        this.canvasXMargin = canvasXMargin;
        this.canvasTopMargin = canvasTopMargin;
        this.canvasBottomMargin = canvasBottomMargin;
        // Margins are stored before the canvas bounds and ruler point are recomputed, since both
        // read them.
        rescaleCanvasBounds();
        rescaleRulerPoint();
        MidemexManager.postEvent(project, new MarginsChangedEvent());
    }

    public int getCanvasTopMargin() {
        return canvasTopMargin;
    }

    public int getCanvasBottomMargin() {
        return canvasBottomMargin;
    }

    public void setViewMode(ViewMode viewMode) {
        this.viewMode.set(viewMode);
        MidemexManager.postEvent(project, new ViewModeChanged(viewMode));
    }

    private void rescaleCanvasBounds() {
        if (!isBundleSet()) {
            // Without bundle data both rectangles are set to the shared RECTANGLE_EMPTY instance.
            canvasBounds.set(RECTANGLE_EMPTY);
            bundleBounds.set(RECTANGLE_EMPTY);
        } else {
            // The canvas rectangle starts at the origin and adds both side margins plus the top
            // and bottom margins to the scaled bundle size; the bundle rectangle is the scaled
            // bounds shifted by the side and top margins. For example, a 200 by 100 scaled bundle
            // with margins 20, 10 and 30 gives a 240 by 140 canvas and a bundle rectangle at left
            // plus 20, top plus 10.
            Bounds bounds = getScaledBounds(bundleModel.getBundle().getData().getBounds());
            canvasBounds.set(new Rectangle(0, 0, bounds.getWidthInt() + canvasXMargin * 2, bounds.getHeightInt() + canvasTopMargin + canvasBottomMargin));
            bundleBounds.set(new Rectangle(bounds.getLeftInt() + canvasXMargin, bounds.getTopInt() + canvasTopMargin, bounds.getWidthInt(), bounds.getHeightInt()));
        }
    }

    public Layer getHoveringLayer() {
        return hoveringLayer;
    }

    /* Set layer hovered on the canvas by cursor point */
    public void setHoveringLayer(Point canvasPoint) {
        if (!isBundleSet()) {
            hoveringLayer = null;
            return;
        }
        // convertToOriginal alters canvasPoint itself; unlike most setters, no event is posted.
        hoveringLayer = UIUtils.getTopLayer(bundleModel.getBundle().getData().getLayers(), convertToOriginal(canvasPoint), viewMode.get());
    }

    public Point getRulerPoint() {
        return rulerPoint;
    }

    public void setRulerPoint(Point canvasPoint) {
        Point newPoint;
        Point newBundlePoint;
        if (!isBundleSet()) {
            // Without a bundle the ruler returns to the ZERO_POINT sentinel, and its bounds are
            // cleared, which posts a RulerBoundsChanged event.
            newPoint = ZERO_POINT;
            newBundlePoint = ZERO_POINT;
            setRulerBounds(null);
        } else {
            newPoint = canvasPoint;
            // A copy is converted so canvasPoint stays intact; if normalizePoint reports that it
            // adjusted the bundle point against the bundle bounds, the canvas point is recomputed
            // from it so both points describe the same spot.
            newBundlePoint = convertToOriginal(new Point(canvasPoint));
            if (UIUtils.normalizePoint(newBundlePoint, bundleModel.getBundle().getData().getBounds())) {
                newPoint = convertToCanvas(new Point(newBundlePoint));
            }
        }
        // Both points are replaced together and only when the canvas point differs; rulerPoint
        // must not be null here, which reset guarantees.
        if (!rulerPoint.equals(newPoint)) {
            rulerPoint = newPoint;
            bundleRulerPoint = newBundlePoint;
        }
    }

    public Point getBundleRulerPoint() {
        return bundleRulerPoint;
    }

    public Bounds getBundleRulerBounds() {
        // A zero-size box at the ruler point in bundle coordinates, built fresh on each call.
        Bounds bundleRulerBounds = new Bounds();
        bundleRulerBounds.setLeft(bundleRulerPoint.x);
        bundleRulerBounds.setRight(bundleRulerPoint.x);
        bundleRulerBounds.setTop(bundleRulerPoint.y);
        bundleRulerBounds.setBottom(bundleRulerPoint.y);
        return bundleRulerBounds;
    }

    public Bounds getRulerBounds() {
        return rulerBounds;
    }

    public void setRulerBounds(Bounds rulerBounds) {
        // Posts a change event on every call, including null and unchanged bounds.
        this.rulerBounds = rulerBounds;
        MidemexManager.postEvent(project, new RulerBoundsChanged(rulerBounds));
    }

    public void updateProjectSettings(ProjectModel projectModel) {
        if (bundleModel == null) return;
        // The project scale factor is used only when present and nonzero; otherwise customScale
        // becomes 0 so conversions use the bundle baseline scale factor.
        if (projectModel.getProject().getSettings() != null && projectModel.getProject().getSettings().getScaleFactor() != null
                && projectModel.getProject().getSettings().getScaleFactor() != 0) {
            customScale = projectModel.getProject().getSettings().getScaleFactor();
        } else {
            customScale = 0F;
        }
    }

    /**
     * Clears selection, highlight, hover, flags, zoom and the scaled-bounds cache without posting
     * events; view mode, the grid flag and margins are kept.
     */
    public void reset() {
        selectedLayers.clear();
        highlightedLayers.clear();
        hoveringLayer = null;
        background.set(Background.DEFAULT);
        rulerEnabled.set(false);
        showSpots.set(true);
        addSpot.set(false);
        scale.set(0.0d);
        scaledBounds.clear();
        if (isBundleSet()) {
            // The bundle is handed to BundleService before bundleModel is set to null below, so
            // this step must stay ahead of that assignment.
            BundleService.getInstance().resetBundle(bundleModel);
        }
        VectorGraphicsService.getInstance().clearCache();
        bundleModel = null;
        customScale = 0;
        // With no bundle these leave empty canvas rectangles and put the ruler at ZERO_POINT.
        rescaleCanvasBounds();
        rescaleRulerPoint();
    }
}
