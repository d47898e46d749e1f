/*
 * Holds the parsed contents of one bundle: layers, colors, fonts, artboard info, grid layout and
 * platform metadata. It is the root of the layer tree, so as a LayerContainer it reports no parent
 * and ignores any parent given to it. Its lists start as empty immutable lists. Layers are handed
 * to Layer.sortLayers once, on the first getLayers call.
 */
package io.midemex.idea.plugin.model.api;

import java.util.Collections;
import java.util.List;

public class BundleData implements LayerContainer {
    private List<Layer> layers = Collections.emptyList();
    private List<ColorItem> colors = Collections.emptyList();
    private String artboardLayerId;
    private String artboardName;
    private Bounds bounds;
    private BundleLayout layout;
    private List<FontItem> fonts = Collections.emptyList();
    private GlobalLight globalLight;
    private Platform type;
    private Scale baseline;
    private int resolution;
    private int version;
    private int protocol;
    private boolean hasVectorAssets;
    private boolean hasHiResPreview;
    /**
     * Transient so the sorted state is not serialized; a new instance starts unsorted and sorts on
     * first access.
     */
    private transient boolean layersSorted = false;
    private BundleSource source;

    public String getArtboardLayerId() {
        return artboardLayerId;
    }

    public String getArtboardName() {
        return artboardName;
    }

    public boolean hasHiResPreview() {
        return hasHiResPreview;
    }

    public boolean hasVectorAssets() {
        return hasVectorAssets;
    }


    public boolean hasFonts() {
        // A null font list and an empty font list both give false.
        return fonts != null && !fonts.isEmpty();
    }

    public int getProtocol() {
        return protocol;
    }

    public GlobalLight getGlobalLight() {
        return globalLight;
    }

    public List<ColorItem> getColors() {
        return colors;
    }

    @Override
    public List<Layer> getLayers() {
        // Sorting is deferred to the first access and done only once; later calls return the same
        // list without sorting again.
        if (!layersSorted) {
            Layer.sortLayers(layers);
            layersSorted = true;
        }
        return layers;
    }

    @Override
    public LayerContainer getParent() {
        // The bundle data is the top of the layer hierarchy, so it never has a parent.
        return null;
    }

    @Override
    public void setParent(LayerContainer parent) {
    }

    public Bounds getBounds() {
        return bounds;
    }

    public BundleLayout getLayout() {
        return layout;
    }

    public List<FontItem> getFonts() {
        return fonts;
    }

    public Platform getType() {
        return type;
    }

    public Scale getBaseline() {
        return baseline;
    }

    public int getResolution() {
        return resolution;
    }

    public int getVersion() {
        return version;
    }

    public BundleSource getSource() {
        return source;
    }

    public boolean isSketch() {
        // Compares enum constants by identity, so a null source simply gives false.
        return BundleSource.sketch == source;
    }
}
