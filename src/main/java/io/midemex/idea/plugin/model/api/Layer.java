/*
 * Models one node of a design layer tree: geometry, text, style and effect records, child layers,
 * and a parent link through LayerContainer. Children are sorted by index on first read through
 * getLayers, and equals and hashCode both rest on getUid. Transient fields hold per-instance flags
 * and a word distance that callers set after loading.
 */
package io.midemex.idea.plugin.model.api;

import com.intellij.openapi.util.text.StringUtil;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class Layer implements LayerContainer, Comparable<Layer> {

    private String name;
    private String id;
    private String pathId;
    private int index;
    private String role;
    private Text text;
    private boolean visible = true;
    private Bounds bounds;
    private ItemContainer<Fill> fills;
    private LayerEffects layerEffects;
    private Type type = Type.unknown;
    private BlendOptions blendOptions;
    private Artboard artboard;
    private Shape shape;
    private SmartObject smartObject;
    private Bounds selectionBounds;
    /**
     * Starts as an immutable empty list so a leaf layer needs no null check; sorting that empty
     * list does nothing.
     */
    private List<Layer> layers = Collections.emptyList();
    /**
     * Back link set by setParent; transient, like the fields below.
     */
    private transient LayerContainer parent;
    private transient boolean mixedAssetType;
    private transient boolean searchMatch;
    private transient int wordDistance;

    /**
     * Set after the first sort; later changes to the list are not re-sorted.
     */
    private transient boolean layersSorted = false;

    public enum Type {
        layer, layerSection, adjustmentLayer, shapeLayer, textLayer, asset, backgroundLayer, artboard, unknown;
    }

    /**
     * Sorts in place by index via compareTo; a null list is ignored.
     */
    public static void sortLayers(List<Layer> layers) {
        if (layers != null) {
            Collections.sort(layers);
        }
    }

    public String getName() {
        return name;
    }

    /**
     * Prefers pathId plus index, e.g. pathId "p1" and index 3 give "p1:3"; without pathId it falls
     * back to id, which may be null.
     */
    public String getUid() {
        return pathId != null ? pathId + ":" + index : id;
    }

    public String getId() {
        return id;
    }

    public String getPathId() {
        return pathId;
    }

    public int getIndex() {
        return index;
    }

    public String getRole() {
        return role;
    }

    public Artboard getArtboard() {
        return artboard;
    }

    @Override
    public List<Layer> getLayers() {
        // Sorts the backing list in place on the first call only and returns that same list, not a
        // copy.
        if (!layersSorted) {
            sortLayers(layers);
            layersSorted = true;
        }

        return layers;
    }

    public Type getType() {
        return type;
    }

    public boolean isMixedAssetType() {
        return mixedAssetType;
    }

    public void setMixedAssetType(boolean mixedAssetType) {
        this.mixedAssetType = mixedAssetType;
    }

    public Text getText() {
        return text;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public LayerContainer getParent() {
        return parent;
    }

    @Override
    public void setParent(LayerContainer parent) {
        this.parent = parent;
    }

    public Layer getParentLayer() {
        // Null when the parent is another kind of container or unset.
        return parent instanceof Layer ? (Layer) parent : null;
    }

    public Bounds getStrippedBounds() {
        // Uses selectionBounds when present, otherwise the plain bounds.
        return selectionBounds != null ? selectionBounds : bounds;
    }

    public Bounds getBounds() {
        return bounds;
    }

    public void setBounds(Bounds bounds) {
        this.bounds = bounds;
    }

    public Bounds getBoundsScaled(float scale) {
        return new Bounds(bounds, scale);
    }

    public int getWordDistance() {
        return wordDistance;
    }

    public void setWordDistance(int wordDistance) {
        this.wordDistance = wordDistance;
    }

    public boolean isSearchMatch() {
        return searchMatch;
    }

    public void setSearchMatch(boolean searchMatch) {
        this.searchMatch = searchMatch;
    }

    public boolean isLayerSection() {
        // Decided by having children, not by type, so a layerSection with no children reports
        // false.
        return layers != null && !layers.isEmpty();
    }

    public float getSquarePoints() {
        // Area as width times height; 0 when bounds are missing.
        return bounds == null ? 0 : bounds.getWidth() * bounds.getHeight();
    }

    /**
     * With isAsset true, role assetSource yields Float.MAX_VALUE, above any area, and an
     * asset-typed layer reports its area minus 1, e.g. 10 by 20 gives 199 not 200, ranking it
     * below an equal-size layer of another type.
     */
    public float getSquarePoints(boolean isAsset) {
        if (bounds == null) {
            return 0;
        }
        float square =  bounds.getWidth() * bounds.getHeight();
        if (isAsset) {
            if (StringUtil.equals(role, "assetSource")) {
                return Float.MAX_VALUE;
            }
            if (type == Type.asset) {
                return square - 1f;
            }
        }
        return square;
    }

    public LayerEffects getLayerEffects() {
        return layerEffects;
    }

    public ItemContainer<Fill> getFills() {
        return fills;
    }

    public BlendOptions getBlendOptions() {
        return blendOptions;
    }

    public Shape getShape() {
        return shape;
    }

    public SmartObject getSmartObject() {
        return smartObject;
    }

    public Bounds getSelectionBounds() {
        return selectionBounds;
    }

    public boolean hasEffects() {
        return layerEffects != null;
    }

    public boolean hasFills() {
        // True only when the container, its item list and at least one item all exist.
        return fills != null && fills.getItems() != null && !fills.getItems().isEmpty();
    }

    @Override
    public int hashCode() {
        // Hashes the uid so it agrees with equals; a null uid hashes to 0.
        return getUid() == null ? 0 : getUid().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Layer)) {
            return false;
        }
        Layer otherLayer = (Layer) obj;
        // Equal only when both uids are non-null and match; a null uid on either side means
        // unequal.
        return this.getUid() != null && otherLayer.getUid() != null && this.getUid().equals(otherLayer.getUid());
    }

    @Override
    public int compareTo(@NotNull Layer o) {
        // Orders by index ascending; layers sharing an index compare as 0 even when their uids
        // differ.
        return this.index > o.index ? 1 : this.index == o.index ? 0 : -1;
    }

    @Override
    public String toString() {
        return "Layer{" +
                "index=" + index +
                ", type=" + type +
                ", name='" + name + '\'' +
                '}';
    }
}
