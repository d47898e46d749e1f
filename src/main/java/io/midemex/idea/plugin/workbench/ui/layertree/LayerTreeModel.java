/*
 * Presents a bundle's layers as a Swing tree and shows only layers that AssetUtil accepts for
 * layers mode. Without search results, each container's filtered children are built once and
 * cached until fireTreeStructureChanged clears the cache. While a search has results, child lists
 * are rebuilt on every call, with matching layers moved to the front and ordered by where the
 * search text occurs in their names. applySearchFilter marks the matches and their ancestors,
 * stores them in foundNodes and fires a structure change so the tree reloads.
 */
package io.midemex.idea.plugin.workbench.ui.layertree;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.intellij.openapi.diagnostic.Logger;

import io.midemex.idea.plugin.common.ui.UIUtils;
import io.midemex.idea.plugin.model.api.BundleData;
import io.midemex.idea.plugin.model.api.Layer;
import io.midemex.idea.plugin.model.api.LayerContainer;
import io.midemex.idea.plugin.util.AssetUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.apache.commons.lang.StringUtils;

public class LayerTreeModel implements TreeModel {

    private static final Logger LOG = Logger.getInstance(LayerTreeModel.class);

    /**
     * Holds the search matches plus all of their ancestors; when it is empty, the model acts as if
     * no search were active, so a search with no hits shows every layer.
     */
    private final Set<Layer> foundNodes = Sets.newConcurrentHashSet();
    private List<TreeModelListener> listeners = Lists.newArrayList();
    private BundleData root;
    /**
     * Caches the filtered children of each container when no search is active. It is cleared when a
     * structure change is fired, so structural changes are seen by later reads.
     */
    private Map<LayerContainer, List<Layer>> layersModeLayers = Maps.newHashMap();

    public LayerTreeModel(BundleData root) {
        this.root = root;
    }

    @Override
    public Object getRoot() {
        return root;
    }

    @Override
    public Object getChild(Object parent, int index) {
        LayerContainer container = (LayerContainer) parent;
        List<Layer> children = getChildrenFiltered(container, false, false);
        if (children.size() > index) {
            return children.get(index);
        }
        return null;
    }

    @Override
    public int getChildCount(Object parent) {
        LayerContainer container = (LayerContainer) parent;
        return getChildrenFiltered(container, false, false).size();
    }

    public List<Layer> getChildrenFiltered(LayerContainer container, boolean ignoreSearch, boolean isForDrawing) {
        return getChildrenFiltered(this.layersModeLayers, container, ignoreSearch, isForDrawing);
    }

    /**
     * Returns the position before the first entry whose distance is not smaller, and looks only
     * through the leading run of matches plus the first non-match. With matches at distances 0 and
     * 3 followed by a non-match, a layer at distance 2 goes to index 1.
     */
    private int findNearestIndex(Layer layer, List<Layer> filtered) {
        int index;
        for (index = 0; index < filtered.size(); index++) {
            if (layer.getWordDistance() <= filtered.get(index).getWordDistance()) {
                return index;
            }
            if (!filtered.get(index).isSearchMatch()) {
                break;
            }
        }
        return index;
    }

    private void traverseAssets(List<Layer> layers, Layer rootLayer, boolean isForDrawing) {
        layers.add(rootLayer);
    }

    private List<Layer> getChildrenFiltered(Map<LayerContainer, List<Layer>> map, LayerContainer container, boolean ignoreSearch, boolean isForDrawing) {
        // Search mode rebuilds the list and never caches it. With ignoreSearch, accepted layers
        // keep their original order; otherwise found layers are inserted by distance, and other
        // accepted layers are appended after them.
        if (!foundNodes.isEmpty()) {
            List<Layer> filtered = new LinkedList<>();
            List<Layer> original = container.getLayers();
            for (Layer layer : original) {
                boolean result = AssetUtil.isLayersModeLayer(layer);
                if (ignoreSearch && result) {
                    filtered.add(layer);
                } else {
                    if (result && foundNodes.contains(layer)) {
                        int index = findNearestIndex(layer, filtered);
                        filtered.add(index, layer);
                    } else if (result) {
                        traverseAssets(filtered, layer, isForDrawing);
                    }
                }
            }
            return filtered;
        } else {
            // isForDrawing always builds a fresh list and returns it without touching the cache;
            // cached entries are reused until fireTreeStructureChanged clears them.
            if (!map.containsKey(container) || isForDrawing) {
                List<Layer> filtered = new ArrayList<>();
                for (Layer layer : container.getLayers()) {
                    boolean result = AssetUtil.isLayersModeLayer(layer);
                    if (result) {
                        traverseAssets(filtered, layer, isForDrawing);
                    } else {
                        LOG.debug("Skipping layer: " + layer);
                    }
                }
                if (filtered.isEmpty()) {
                    filtered = Collections.emptyList();
                }
                if (isForDrawing) {
                    return filtered;
                } else {
                    map.put(container, filtered);
                }
            }
            return map.get(container);
        }
    }

    @Override
    public boolean isLeaf(Object node) {
        // The bundle root is never a leaf; a layer is a leaf unless it is a layer section, even
        // when the section has no children.
        if (node instanceof BundleData) return false;

        Layer layer = (Layer) node;
        return !layer.isLayerSection();
    }

    @Override
    public void valueForPathChanged(TreePath path, Object newValue) {
    }

    @Override
    public int getIndexOfChild(Object parent, Object child) {
        LayerContainer container = (LayerContainer) parent;
        List<Layer> children = getChildrenFiltered(container, false, false);
        // Both an empty list and a child missing from the list give -1.
        if (children.isEmpty()) {
            return -1;
        }
        return children.indexOf(child);
    }

    @Override
    public void addTreeModelListener(TreeModelListener l) {
        if (!this.listeners.contains(l)) {
            this.listeners.add(l);
        }
    }

    @Override
    public void removeTreeModelListener(TreeModelListener l) {
        this.listeners.remove(l);
    }

    public void fireTreeStructureChanged() {
        // The cache is cleared before notifying, so listeners that read the children again see the
        // new structure.
        layersModeLayers.clear();
        TreeModelEvent e = new TreeModelEvent(root, UIUtils.getPathToRoot(root), null, null);
        for (int i = listeners.size() - 1; i >= 0; i--) {
            listeners.get(i).treeStructureChanged(e);
        }
    }

    private void addAllParent(Set<Layer> foundResult, Layer layer, int distance) {
        // Walks up through getParentLayer until it returns null, marking each ancestor as a match
        // and giving it the smallest distance of its own and any match below it.
        if (layer == null) {
            return;
        }
        layer.setSearchMatch(true);
        int minDistance = Math.min(layer.getWordDistance(), distance);
        layer.setWordDistance(minDistance);
        foundResult.add(layer);
        this.addAllParent(foundResult, layer.getParentLayer(), minDistance);
    }

    private void applySearchCriteria(Set<Layer> foundResult, List<Layer> layers, String searchText, boolean addAll) {
        for (Layer layer : layers) {
            // Each visited layer is reset to Integer.MAX_VALUE first; a parent is visited before
            // its children, so a later match below it can still lower the value through
            // addAllParent.
            layer.setWordDistance(Integer.MAX_VALUE);
            boolean isModeCompatible = AssetUtil.isLayersModeLayer(layer);
            String layerName = layer.getName();
            if (layerName != null && isModeCompatible && layerName.toLowerCase().contains(searchText.toLowerCase())) {
                // The distance is where the text first occurs in the lower-cased name: searching
                // "but" gives 0 for "Button" and 5 for "Blue Button", so Button is listed first.
                int distance = layerName.toLowerCase().indexOf(searchText.toLowerCase());
                layer.setWordDistance(distance);
                addAllParent(foundResult, layer, distance);
                addAll = true;
            } else {
                layer.setSearchMatch(false);
            }
            // The recursion reaches every layer in the bundle, including the children of layers
            // that did not match.
            applySearchCriteria(foundResult, layer.getLayers(), searchText, addAll);
        }
    }

    public boolean applySearchFilter(String searchText) {
        Set<Layer> foundResult = new HashSet<>();
        // A null or empty search leaves the result empty, which clears foundNodes and returns the
        // model to cached mode.
        if (!StringUtils.isEmpty(searchText)) {
            applySearchCriteria(foundResult, root.getLayers(), searchText, false);
        }
        foundNodes.clear();
        foundNodes.addAll(foundResult);
        fireTreeStructureChanged();
        return !foundResult.isEmpty();
    }
}
