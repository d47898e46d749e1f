/*
 * Renders a bundle's visible layers into one off-screen image and paints that image as a Swing
 * component. Resizes and editor events for scale, invalidation and view mode all call
 * recreateCachedImage, which builds the image on a PooledTask and then repaints from a
 * WriteActionRunner. The drawing and needsRedraw flags fold requests that arrive during a build
 * into one follow-up rebuild. dispose unregisters from the project's event bus and nulls info, and
 * every step re-checks info so that work still running after disposal stops instead of drawing.
 */
package io.midemex.idea.plugin.workbench.ui.component;

import com.google.common.eventbus.Subscribe;
import com.intellij.openapi.Disposable;

import io.midemex.idea.plugin.common.schedule.PooledTask;
import io.midemex.idea.plugin.common.thread.WriteActionRunner;
import io.midemex.idea.plugin.common.ui.UIUtils;
import io.midemex.idea.plugin.common.ui.model.BundleModel;
import io.midemex.idea.plugin.event.editor.InvalidateEvent;
import io.midemex.idea.plugin.event.editor.ScaleChangedEvent;
import io.midemex.idea.plugin.event.editor.ViewModeChanged;
import io.midemex.idea.plugin.model.ViewMode;
import io.midemex.idea.plugin.model.api.Bounds;
import io.midemex.idea.plugin.model.api.BundleData;
import io.midemex.idea.plugin.model.api.Layer;
import io.midemex.idea.plugin.service.BundleService;
import io.midemex.idea.plugin.toolwindow.MidemexManager;
import io.midemex.idea.plugin.util.AssetUtil;
import io.midemex.idea.plugin.workbench.WorkbenchInfo;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComponent;

public class ImageLayer extends JComponent implements Disposable {
    /**
     * Set to null by dispose; readers copy it to a local or re-check it because a background build
     * can still be running at that point.
     */
    private volatile WorkbenchInfo info;
    /**
     * Written by the background task and read by paintComponent; null means nothing is drawn.
     */
    private volatile BufferedImage cachedImage;
    /**
     * True while a background build is running, so new requests are queued instead of starting a
     * second build.
     */
    private AtomicBoolean drawing = new AtomicBoolean(false);
    /**
     * Records that the state changed during a running build; any number of such requests collapse
     * into one rebuild.
     */
    private AtomicBoolean needsRedraw = new AtomicBoolean(false);

    public ImageLayer(WorkbenchInfo info) {
        this.info = info;

        // Registration with the project's event bus is what delivers the @Subscribe events below;
        // dispose removes it.
        MidemexManager.registerEventListener(info.getProject(), this);

        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                // The image depends on the component having a width (see recreateCachedImage), so
                // a resize can enable or refresh it.
                recreateCachedImage();
            }
        });
    }

    @Subscribe
    public void scaleChanged(ScaleChangedEvent event) {
        recreateCachedImage();
    }

    @Subscribe
    public void viewInvalidated(InvalidateEvent event) {
        recreateCachedImage();
    }

    @Subscribe
    public void viewModeChanged(ViewModeChanged event) {
        recreateCachedImage();
    }

    @Override
    public void dispose() {
        // A second dispose call returns here, because info is already null.
        if (info == null) {
            return;
        }

        // Must run before info is cleared, since the project is read from info.
        MidemexManager.unregisterEventListener(info.getProject(), this);
        info = null;
        cachedImage = null;
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (cachedImage == null || info == null ||
                info.getBundleModel() == null ||
                info.getBundleModel().getBundle().getData() == null) {
            return;
        }

        BundleData data = info.getBundleModel().getBundle().getData();

        Bounds bounds = info.getScaledBounds(data.getBounds());

        Graphics2D g2d = (Graphics2D) g;
        UIUtils.setupAntialiasing(g2d, false);

        // The image is stretched to the scaled bundle bounds, so an image left from an older scale
        // still fills the right area until a rebuild replaces it.
        g.drawImage(cachedImage, 0, 0, bounds.getWidthInt(), bounds.getHeightInt(), null);
    }

    private void recreateCachedImage() {
        // With no bundle data or zero width the cached image is dropped, so paintComponent draws
        // nothing.
        if (info == null || info.getBundleModel() == null ||
                info.getBundleModel().getBundle().getData() == null ||
                getWidth() == 0) {
            cachedImage = null;
            return;
        }

        // A build is in progress; its completion handler sees needsRedraw and starts one more
        // rebuild with the latest state.
        if (drawing.get()) {
            needsRedraw.set(true);
            return;
        }

        new PooledTask() {
            @Override
            public void run() {
                // The layer may have been disposed between scheduling and running.
                if (info == null) {
                    return;
                }

                drawing.set(true);

                BundleData data = info.getBundleModel().getBundle().getData();
                cachedImage = createCachedImage(data);
                // Nothing was built on this path; drawing is cleared so a later request can start
                // a rebuild again.
                if (cachedImage == null) {
                    drawing.set(false);
                    return;
                }

                new WriteActionRunner() {
                    @Override
                    public void run() {
                        // Cleared before checking needsRedraw so the rebuild started below is not
                        // itself queued behind this flag.
                        drawing.set(false);
                        if (needsRedraw.getAndSet(false)) {
                            recreateCachedImage();
                        } else {
                            repaint();
                        }
                    }
                }.start();
            }
        }.execute();
    }

    private BufferedImage createCachedImage(BundleData data) {
        // Snapshot of the field so a concurrent dispose cannot null it between the check and its
        // uses.
        WorkbenchInfo myInfo = info;
        if (myInfo == null || !myInfo.isBundleSet())
            return null;

        Bounds mainBounds = data.getBounds();

        BufferedImage image;
        // Larger side of the unscaled bundle, e.g. 1000x600 gives 1000.
        int maxSide = mainBounds.getHeightInt() > mainBounds.getWidthInt() ?
                mainBounds.getHeightInt() : mainBounds.getWidthInt();
        // When zoomed out on a bundle at most 1280 px on its longest side, layers are drawn at
        // full size and the whole image is shrunk in one drawImage; otherwise each layer is drawn
        // directly at its scaled bounds, which avoids a large full-size buffer.
        if (maxSide <= 1280 && myInfo.scale.get() < 1.0) {
            image = new BufferedImage(mainBounds.getWidthInt(), mainBounds.getHeightInt(), BufferedImage.TYPE_INT_ARGB);
            Graphics g = image.createGraphics();
            if (g instanceof Graphics2D) {
                UIUtils.setupAntialiasing((Graphics2D) g, false);
            }
            drawLayers(g, data.getLayers(), false);
            g.dispose();

            mainBounds = myInfo.getScaledBounds(data.getBounds());
            BufferedImage scaledImage = new BufferedImage(mainBounds.getWidthInt(), mainBounds.getHeightInt(), BufferedImage.TYPE_INT_ARGB);
            g = scaledImage.createGraphics();
            if (g instanceof Graphics2D) {
                UIUtils.setupAntialiasing((Graphics2D) g, false);
            }
            g.drawImage(image, 0, 0, mainBounds.getWidthInt(), mainBounds.getHeightInt(), null);
            g.dispose();

            image = scaledImage;
        } else {
            mainBounds = myInfo.getScaledBounds(data.getBounds());
            image = new BufferedImage(mainBounds.getWidthInt(), mainBounds.getHeightInt(), BufferedImage.TYPE_INT_ARGB);
            Graphics g = image.createGraphics();
            if (g instanceof Graphics2D) {
                UIUtils.setupAntialiasing((Graphics2D) g, false);
            }
            drawLayers(g, data.getLayers(), true);
            g.dispose();
        }

        return image;
    }

    /**
     * Draws layers in list order, so later layers cover earlier ones; scale tells drawImage
     * whether to map bounds through getScaledBounds.
     */
    private void drawLayers(Graphics g, List<Layer> layers, boolean scale) {
        Bounds artboardRect;

        WorkbenchInfo myInfo = info;
        for (Layer layer : layers) {
            if (layer == null || !layer.isVisible())
                continue;

            // Stops the whole pass once the layer is disposed or the bundle is unset.
            if (myInfo == null || !myInfo.isBundleSet())
                return;

            if (BundleService.isArtboard(layer, myInfo.getBundleModel().getBundle().getData())) {
                artboardRect = null;
                if (layer.getArtboard() != null) {
                    artboardRect = layer.getArtboard().getArtboardRect();
                    if (artboardRect != null) {
                        artboardRect = new Bounds(artboardRect);
                        // moveTo0 is applied to the new Bounds built from the artboard rect, not
                        // to the instance the artboard returned, so the artboard is drawn at its
                        // own origin.
                        artboardRect.moveTo0();
                    }
                }

                drawImage(myInfo, g, layer, scale, artboardRect);
            } else {
                // Plain layer sections contribute only through their children, filtered by view
                // mode; sections holding a smart object are drawn as one image.
                if (layer.isLayerSection() && layer.getSmartObject() == null) {
                    drawLayers(g, getChildren(myInfo, layer), scale);
                } else {
                    drawImage(myInfo, g, layer, scale, null);
                }
            }

        }
    }

    /**
     * Returns true only if a layer image was drawn; false when the layer has no image, no usable
     * bounds or no BufferedImage.
     */
    private boolean drawImage(WorkbenchInfo info, Graphics g, Layer layer, boolean scale, Bounds bounds) {
        BundleModel.LayerInfo layerInfo = info.getBundleModel().getLayerInfo(layer.getUid());
        if (layerInfo.getImage() == null) {
            return false;
        }

        if (bounds == null)
            bounds = layer.getBounds();
        if (bounds == null)
            return false;

        BufferedImage bufferedImage = layerInfo.getImage().getImage();

        if (bufferedImage != null) {
            if (scale)
                bounds = info.getScaledBounds(bounds);
            g.drawImage(bufferedImage, bounds.getLeftInt(), bounds.getTopInt(), bounds.getWidthInt(), bounds.getHeightInt(), null);
            return true;
        }

        return false;
    }

    /**
     * Keeps only the children that belong to the current view mode: layers mode uses
     * isLayersModeLayer, any other mode isAssetsModeLayer.
     */
    private List<Layer> getChildren(WorkbenchInfo info, Layer parent) {
        List<Layer> layers = new LinkedList<>();
        for (Layer layer : parent.getLayers()) {
            boolean result = info.viewMode.get() == ViewMode.LAYERS ? AssetUtil.isLayersModeLayer(layer) : AssetUtil.isAssetsModeLayer(layer);
            if (result)
                layers.add(layer);
        }
        return layers;
    }

}
