/*
 * Wraps a bundle together with editor-side state: its spot and message lists, cached per-layer
 * image and file data keyed by uid, and the set of IDE project hashes that currently have it open.
 * Spots and messages are kept in copy-on-write lists, so code iterating them sees a snapshot while
 * other calls add or remove entries. The setters replace a whole list with a fresh copy. Open and
 * close tracking is serialized on the layerInfos map. Equality and hashing defer to the wrapped
 * bundle, so models for equal bundles compare equal.
 */
package io.midemex.idea.plugin.common.ui.model;

import com.google.common.collect.Maps;

import io.midemex.idea.plugin.model.LoadableImage;
import io.midemex.idea.plugin.model.api.Bundle;
import io.midemex.idea.plugin.model.api.BundleSpot;
import io.midemex.idea.plugin.model.api.Message;
import io.midemex.idea.plugin.service.UserPreferences;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class BundleModel {
    private Bundle bundle;

    private volatile List<BundleSpot> spots = new CopyOnWriteArrayList<>();

    private volatile List<Message> messages = new CopyOnWriteArrayList<>();

    private Map<String, LayerInfo> layerInfos = Maps.newHashMap();

    // Guarded by the layerInfos monitor; null while no IDE project has the bundle open
    private volatile Set<String> ideProjects = null;

    public BundleModel(Bundle bundle) {
        this.bundle = bundle;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getId() {
        return bundle != null ? bundle.getId() : null;
    }

    /**
     * Falls back to the bundle's own id when it has no parent, so a top-level bundle returns its
     * own id. Returns null only when no bundle is set.
     */
    public String getParentBundleId() {
        if (bundle == null) {
            return null;
        }
        return bundle.getBundle() != null ? bundle.getBundle() : bundle.getId();
    }

    public List<BundleSpot> getSpots() {
        return spots;
    }

    public void setSpots(List<BundleSpot> spots) {
        // Copies into a new list, so later changes to the caller's list do not reach the model.
        // The volatile write makes the new list visible to other threads. A null argument throws
        // from the CopyOnWriteArrayList constructor.
        this.spots = new CopyOnWriteArrayList<>(spots);
    }

    public void addSpot(BundleSpot newSpot) {
        // The duplicate check uses BundleSpot.equals, whereas getSpot and deleteSpot match spots
        // by id.
        if (!spots.contains(newSpot)) {
            spots.add(newSpot);
        }
    }

    public BundleSpot getSpot(String spotId) {
        if (!hasSpots()) {
            return null;
        }

        for (BundleSpot spot : spots) {
            if (spot.getId().equals(spotId)) {
                return spot;
            }
        }

        return null;
    }

    public boolean hasSpots() {
        return spots != null && !spots.isEmpty();
    }

    public boolean deleteSpot(BundleSpot toDelete) {
        boolean deleted = false;
        if (hasSpots() && toDelete != null) {
            // Removing inside the loop works because the copy-on-write iterator walks a snapshot.
            // Only the first spot whose id matches is removed.
            for (BundleSpot spot : spots) {
                if (spot.getId().equals(toDelete.getId())) {
                    spots.remove(spot);
                    deleted = true;
                    break;
                }
            }
        }
        return deleted;
    }

    public List<Message> getMessages() {
        return messages;
    }

    public void setMessages(List<Message> messages) {
        this.messages = new CopyOnWriteArrayList<>(messages);
    }

    public void addMessage(Message newMessage) {
        if (!messages.contains(newMessage)) {
            messages.add(newMessage);
        }
    }

    public boolean deleteMessage(Message toDelete) {
        boolean deleted = false;
        if (toDelete != null) {
            // Same pattern as deleteSpot, but a message matches by equals rather than by id.
            for (Message msg : messages) {
                if (msg.equals(toDelete)) {
                    messages.remove(msg);
                    deleted = true;
                    break;
                }
            }
        }
        return deleted;
    }

    public void bundleOpened(String idePojectHash) {
        // The set is created on the first open and dropped on the last close, so both null and
        // empty mean "not opened". For example, opening "a" twice and then closing "a" once leaves
        // null, because the set holds each hash only once.
        synchronized (layerInfos) {
            if (ideProjects == null) {
                ideProjects = new HashSet<>();
            }
            ideProjects.add(idePojectHash);
        }
    }

    public void bundleClosed(String idePojectHash) {
        synchronized (layerInfos) {
            if (ideProjects == null) {
                return;
            }
            ideProjects.remove(idePojectHash);
            if (ideProjects.size() == 0) {
                ideProjects = null;
            }
        }
    }

    public boolean isBundleOpened() {
        synchronized (layerInfos) {
            return ideProjects != null && ideProjects.size() > 0;
        }
    }

    public LayerInfo getLayerInfo(String uid) {
        // Creates and stores an empty LayerInfo on the first request, so callers always get a
        // non-null holder they can fill in. Repeated calls with the same uid return the same
        // instance.
        LayerInfo layerInfo = layerInfos.get(uid);
        if (layerInfo == null) {
            layerInfo = new LayerInfo();
            layerInfos.put(uid, layerInfo);
        }
        return layerInfo;
    }

    public boolean isShowGrid() {
        // The grid is hidden whenever the bundle data has no layout. Otherwise a stored per-bundle
        // user preference wins, and the layout's enabled flag decides only when no preference is
        // stored. This needs a non-null bundle and data.
        if (getBundle().getData().getLayout() == null) {
            return false;
        }
        Boolean gridVisible = UserPreferences.getInstance().getPrefs().getCanvasGridVisible(getId());
        boolean toShow;
        if (gridVisible != null) {
            toShow = gridVisible;
        } else {
            toShow = getBundle().getData().getLayout().isEnabled();
        }
        return toShow;
    }

    public void resetLayerInfo() {
        // Drops all cached layer data and clears the bundle's assets root, so later getLayerInfo
        // calls start from empty holders.
        layerInfos.clear();
        if (bundle != null) {
            bundle.setAssetsRoot(null);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BundleModel)) {
            return false;
        }

        BundleModel otherModel = (BundleModel) obj;
        // A model with no bundle equals only itself, which is consistent with hashCode returning 0
        // for a null bundle.
        if (bundle != null && otherModel.getBundle() != null) {
            return bundle.equals(otherModel.getBundle());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return bundle == null ? 0 : bundle.hashCode();
    }

    /**
     * Holds the resources loaded for one layer. The fields are transient, so Java serialization
     * skips them.
     */
    public static class LayerInfo {
        private transient LoadableImage image;
        private transient File shapeFile;
        private transient File assetVectorFile;

        public LoadableImage getImage() {
            return image;
        }

        public void setImage(LoadableImage image) {
            this.image = image;
        }

        public File getShapeFile() {
            return shapeFile;
        }

        public void setShapeFile(File shapeFile) {
            this.shapeFile = shapeFile;
        }

        public File getAssetVectorFile() {
            return assetVectorFile;
        }

        public void setAssetVectorFile(File assetVectorFile) {
            this.assetVectorFile = assetVectorFile;
        }
    }
}
