/*
 * Keeps one SpotLayer per spot id and mirrors the bundle's spot list onto the canvas pane. A layer
 * is added at constraint startIndex plus the spot number, and layers whose spot has gone are
 * removed. The class listens on both the application and the project event bus. Spot and project
 * updates resync or change read-only state, scale and margin changes reposition every layer,
 * clicks toggle one note and close the others, and drags move a spot and, once the drag ends, save
 * it through UIController. After dispose, project is null, so any later resync returns at once.
 */
package io.midemex.idea.plugin.workbench.ui.component;

import com.google.common.collect.Maps;
import com.google.common.eventbus.Subscribe;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;

import io.midemex.idea.plugin.Midemex;
import io.midemex.idea.plugin.common.schedule.PooledTask;
import io.midemex.idea.plugin.common.thread.ConditionalLaterInvocator;
import io.midemex.idea.plugin.common.thread.WriteActionRunner;
import io.midemex.idea.plugin.common.ui.UIUtils;
import io.midemex.idea.plugin.common.ui.model.ProjectModel;
import io.midemex.idea.plugin.event.ProjectEvent;
import io.midemex.idea.plugin.event.application.BundleSpotDeleted;
import io.midemex.idea.plugin.event.application.BundleSpotsUpdated;
import io.midemex.idea.plugin.event.editor.AddSpotEvent;
import io.midemex.idea.plugin.event.editor.LayerSelectionChanged;
import io.midemex.idea.plugin.event.editor.MarginsChangedEvent;
import io.midemex.idea.plugin.event.editor.RulerSwitchedEvent;
import io.midemex.idea.plugin.event.editor.ScaleChangedEvent;
import io.midemex.idea.plugin.event.editor.SpotClickedEvent;
import io.midemex.idea.plugin.event.editor.SpotDragFinishedEvent;
import io.midemex.idea.plugin.event.editor.SpotDraggedEvent;
import io.midemex.idea.plugin.event.editor.SpotsSwitchedEvent;
import io.midemex.idea.plugin.model.api.BundleSpot;
import io.midemex.idea.plugin.model.api.Position;
import io.midemex.idea.plugin.service.BundleService;
import io.midemex.idea.plugin.service.UIController;
import io.midemex.idea.plugin.toolwindow.MidemexManager;
import io.midemex.idea.plugin.workbench.WorkbenchInfo;
import io.midemex.idea.plugin.workbench.ui.CanvasPane;

import java.awt.Point;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.SwingUtilities;

public class SpotLayers implements Disposable {
    private Project project;
    private CanvasPane canvasPane;
    /**
     * Keyed by spot id. An unsaved spot is looked up under the key "NEW_SPOT_ID" until
     * updateSubmittedSpotLayer rekeys it.
     */
    private Map<String, SpotLayer> spotLayers = new ConcurrentHashMap<>();
    /**
     * Base layer constraint; each spot's layer is this plus its number, so spots stack by number.
     */
    private int startIndex;

    public SpotLayers(CanvasPane canvasPane, int startIndex) {
        this.canvasPane = canvasPane;
        this.startIndex = startIndex;
        this.project = canvasPane.getProject();

        // Registered on both buses, and dispose unregisters from both.
        Midemex.registerEventListener(this);
        MidemexManager.registerEventListener(project, this);

        updateSpotLayers();
    }

    @Subscribe
    public void spotsUpdated(BundleSpotsUpdated event) {
        // The resync for a bundle spot update is handed to WriteActionRunner instead of running
        // inline in the handler.
        new WriteActionRunner() {
            @Override
            public void run() {
                updateSpotLayers();
            }
        }.start();
    }

    @Subscribe
    public void spotsSwitched(SpotsSwitchedEvent event) {
        updateSpotLayers();

        // When spots are turned on, BundleService is also asked to load the spot messages for the
        // current bundle model.
        if (event.isSelected()) {
            BundleService.getInstance().initSpotMessages(canvasPane.getInfo().getBundleModel());
        }
    }

    @Subscribe
    public void projectUpdated(ProjectEvent event) {
        // Only a finished update of the project currently shown changes anything; other projects
        // and other phases are ignored.
        if (event.getEvent() != ProjectEvent.Event.UPDATE_FINISHED) return;

        ProjectModel projectModel = UIController.getInstance(project).getCurrentProject();
        if (projectModel == null || !projectModel.getId().equals(event.getProjectId())) return;

        boolean readOnly = !projectModel.getRole().canAnnotate();
        new WriteActionRunner() {
            @Override
            public void run() {
                for (SpotLayer spotLayer : spotLayers.values()) {
                    spotLayer.setReadOnly(readOnly);
                }
            }
        }.start();
    }

    /**
     * Synchronized with dispose, so a resync cannot run while layers are being cleared and the
     * project reference is dropped.
     */
    private synchronized void updateSpotLayers() {
        if (project == null) return;

        WorkbenchInfo info = canvasPane.getInfo();

        if (!info.isBundleSet()) return;

        // With no spots, or with spots hidden, every layer is removed instead of being resynced.
        if (!info.getBundleModel().hasSpots() || !info.showSpots.get()) {
            clearSpotLayers();
            canvasPane.repaint();
            return;
        }

        // The role is read once and applies only to layers created in this pass; existing layers
        // change read-only state through projectUpdated.
        boolean readOnly = !UIController.getInstance(project).getCurrentProject().getRole().canAnnotate();
        // Starts as a copy of all layers, and each spot still present is taken out. Example: with
        // layers {a, b} and spots {b, c}, layer c is created, layer b is updated, and a is left
        // over and removed.
        Map<String, SpotLayer> layersToDelete = Maps.newHashMap(spotLayers);

        for (BundleSpot spot : info.getBundleModel().getSpots()) {
            SpotLayer spotLayer = spotLayers.get(spot.getId());

            if (spotLayer == null) {
                spotLayer = new SpotLayer(project, spot, readOnly);

                spotLayers.put(spot.getId(), spotLayer);
                // boxed value is used as the layer constraint, not as a child index
                canvasPane.add(spotLayer, Integer.valueOf(startIndex + spot.getNumber()));

                // A newly created spot opens its note at once; the click is raised on a pooled
                // task and looks up the layer under the "NEW_SPOT_ID" key.
                if (spot.isNew()) {
                    new PooledTask() {
                        @Override
                        public void run() {
                            onSpotClickedEvent(new SpotClickedEvent("NEW_SPOT_ID"));
                        }
                    }.execute();
                }
            } else {
                spotLayer.update();

                layersToDelete.remove(spot.getId());
            }
        }

        for (String spotId : layersToDelete.keySet()) {
            SpotLayer layerToDelete = spotLayers.remove(spotId);
            canvasPane.remove(layerToDelete);
        }

        canvasPane.repaint();
    }

    private void clearSpotLayers() {
        // Removes through the iterator so both the pane and the map are emptied in one pass.
        Iterator<Map.Entry<String, SpotLayer>> it = spotLayers.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, SpotLayer> entry = it.next();
            canvasPane.remove(entry.getValue());
            it.remove();
        }
    }

    /**
     * Once the server returns an id, the placeholder layer and its spot take that id, so later
     * events carrying the real id find the layer. Nothing happens if no placeholder exists.
     */
    public void updateSubmittedSpotLayer(BundleSpot submittedSpot) {
        SpotLayer submittedLayer = spotLayers.get("NEW_SPOT_ID");
        if (submittedLayer != null) {
            spotLayers.remove("NEW_SPOT_ID");
            submittedLayer.getSpot().setId(submittedSpot.getId());
            spotLayers.put(submittedSpot.getId(), submittedLayer);
        }
    }

    public SpotLayer getSpotLayer(String spotId) {
        return spotLayers.get(spotId);
    }

    @Subscribe
    public void scaleChanged(ScaleChangedEvent event) {
        // A scale change needs the same repositioning as a margin change, so it reuses that
        // handler with a null event.
        marginsChanged(null);
    }

    @Subscribe
    public void marginsChanged(MarginsChangedEvent event) {
        Iterator<Map.Entry<String, SpotLayer>> it = spotLayers.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, SpotLayer> entry = it.next();

            entry.getValue().updateBounds();
        }
    }

    @Subscribe
    public void rulerSwitched(RulerSwitchedEvent event) {
        hideSpotMessages(null);
    }

    /**
     * Toggles this spot's note, then hideSpotMessages raises it above everything if it is now open
     * and closes every other note. The UI work runs through ConditionalLaterInvocator.
     */
    @Subscribe
    public void onSpotClickedEvent(SpotClickedEvent event) {
        SpotLayer spotLayer = spotLayers.get(event.getSpotId());

        if (spotLayer == null) return;

        new ConditionalLaterInvocator() {
            @Override
            public void execute() {
                spotLayer.switchMessageDisplayed();
                hideSpotMessages(spotLayer);
            }
        }.start();
    }

    @Subscribe
    public void onSpotDraggedEvent(SpotDraggedEvent event) {
        SpotLayer spotLayer = spotLayers.get(event.getSpotId());

        if (spotLayer == null) return;

        moveSpotLayer(spotLayer, event.getPoint());
    }

    @Subscribe
    public void onSpotDragFinishedEvent(SpotDragFinishedEvent event) {
        SpotLayer spotLayer = spotLayers.get(event.getSpotId());

        if (spotLayer == null) return;

        moveSpotLayer(spotLayer, event.getPoint());
        // Spots that are not yet saved move only locally; saved spots have their new position sent
        // asynchronously.
        if (!spotLayer.getSpot().isNew()) {
            UIController.getInstance(project).moveSpotAsync(spotLayer.getSpot());
        }
    }

    /**
     * The screen point is converted into canvas-pane coordinates, then to original bundle scale,
     * and then passed to normalizePoint with the bundle data's bounds before it becomes the spot's
     * new position.
     */
    private void moveSpotLayer(SpotLayer spotLayer, Point p) {
        if (spotLayer == null) return;

        SwingUtilities.convertPointFromScreen(p, canvasPane);

        WorkbenchInfo info = canvasPane.getInfo();

        info.convertToOriginal(p);
        UIUtils.normalizePoint(p, info.getBundleModel().getBundle().getData().getBounds());

        Position position = new Position();
        position.setLeft(p.x);
        position.setTop(p.y);

        // The note is closed first so that updateBounds takes the closed branch and recentres the
        // marker on the new point.
        spotLayer.setMessageDisplayed(false);
        spotLayer.getSpot().setPosition(position);
        spotLayer.updateBounds();
    }

    @Subscribe
    public void layerSelectionChanged(LayerSelectionChanged event) {
        // Changing the layer selection closes all notes and posts a deletion for the unsaved spot,
        // if one exists.
        hideSpotMessages(null);

        // delete "Add new spot" layer
        SpotLayer newLayer = spotLayers.get("NEW_SPOT_ID");
        if (newLayer != null) {
            Midemex.postEvent(new BundleSpotDeleted(newLayer.getSpot()));
        }
    }

    @Subscribe
    public void addSpotSwitched(AddSpotEvent event) {
        hideSpotMessages(null);
    }

    /**
     * A null argument closes every note and returns each layer to its numbered constraint at
     * position 0. When given a layer whose note is open, that layer is instead moved to the
     * highest layer and position so its note draws above the other spots.
     */
    private void hideSpotMessages(SpotLayer spot) {
        for (Map.Entry<String, SpotLayer> entry : spotLayers.entrySet()) {
            SpotLayer spotLayer;
            int layer, position;
            if (spot != null && spot.getSpot().getId().equals(entry.getKey()) && spot.isMessageDisplayed()) {
                spotLayer = spot;

                layer = Integer.MAX_VALUE;
                position = Integer.MAX_VALUE;
            } else {
                spotLayer = entry.getValue();

                layer = startIndex + spotLayer.getSpot().getNumber();
                position = 0;

                spotLayer.setMessageDisplayed(false);
            }

            canvasPane.setLayer(spotLayer, layer, position);
        }
    }

    @Override
    public synchronized void dispose() {
        if (project == null) return;

        Midemex.unregisterEventListener(this);
        MidemexManager.unregisterEventListener(project, this);
        clearSpotLayers();
        project = null;
    }
}
