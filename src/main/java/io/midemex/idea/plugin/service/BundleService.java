/*
 * Keeps a project's list of designs ("bundles") in step with the remote API and the local cache,
 * and prepares each design's files and data for display. updateBundlesList merges the server list
 * into the ProjectModel, and downloadPreviewImages then fills in any missing preview PNGs.
 * downloadBundle fetches a design's archive and, optionally, its layer data. setupBundle builds
 * the layer tree from data JSON and attaches per-layer image, shape and vector files. Spot and
 * message methods call ApiService and record results on the BundleModel. Progress is announced
 * through Midemex.postEvent events.
 */
package io.midemex.idea.plugin.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.common.reflect.TypeToken;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.util.io.FileUtil;

import io.midemex.idea.plugin.PluginUtil;
import io.midemex.idea.plugin.Midemex;
import io.midemex.idea.plugin.common.Sort;
import io.midemex.idea.plugin.common.io.MultiPartProgressListener;
import io.midemex.idea.plugin.common.io.ProgressListener;
import io.midemex.idea.plugin.common.schedule.LogEventTask;
import io.midemex.idea.plugin.common.ui.UIUtils;
import io.midemex.idea.plugin.common.ui.model.BundleModel;
import io.midemex.idea.plugin.common.ui.model.ProjectModel;
import io.midemex.idea.plugin.event.application.BundleDownloadFailed;
import io.midemex.idea.plugin.event.application.BundleDownloadFinished;
import io.midemex.idea.plugin.event.application.BundleDownloadStarted;
import io.midemex.idea.plugin.event.application.BundleInfoUpdated;
import io.midemex.idea.plugin.event.application.BundlePreviewUpdated;
import io.midemex.idea.plugin.event.application.BundleSpotsUpdated;
import io.midemex.idea.plugin.event.application.MessagesReceived;
import io.midemex.idea.plugin.http.HTTPException;
import io.midemex.idea.plugin.model.BundleWithResponse;
import io.midemex.idea.plugin.model.LoadableImage;
import io.midemex.idea.plugin.model.ObjectWithResponse;
import io.midemex.idea.plugin.model.api.Bundle;
import io.midemex.idea.plugin.model.api.BundleData;
import io.midemex.idea.plugin.model.api.BundleSpot;
import io.midemex.idea.plugin.model.api.Event;
import io.midemex.idea.plugin.model.api.Layer;
import io.midemex.idea.plugin.model.api.Message;
import io.midemex.idea.plugin.model.api.Platform;
import io.midemex.idea.plugin.model.api.ResponseEnvelope;
import io.midemex.idea.plugin.model.api.Scale;
import io.midemex.idea.plugin.util.AssetUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.apache.commons.lang.StringUtils;

public class BundleService {
    private static final Logger LOG = Logger.getInstance(BundleService.class);

    /**
     * Looks up the instance registered with the IntelliJ service manager instead of constructing
     * one, so callers share it.
     */
    public static BundleService getInstance() {
        return ServiceManager.getService(BundleService.class);
    }

    /**
     * Only the first top-level layer is tested; a null or empty layer list counts as not an
     * artboard.
     */
    public static boolean isArtboard(BundleData bundleData) {
        if (bundleData.getLayers() == null || bundleData.getLayers().isEmpty())
            return false;
        return isArtboard(bundleData.getLayers().get(0), bundleData);
    }

    /**
     * Any one of three signs is enough: an artboard object on the layer, an id equal to the data's
     * artboard layer id, or the artboard type. The layer id must not be null, since equals is
     * called on it.
     */
    public static boolean isArtboard(Layer layer, BundleData bundleData) {
        if (layer.getArtboard() != null || layer.getId().equals(bundleData.getArtboardLayerId()))
            return true;

        return layer.getType() == Layer.Type.artboard;
    }

    /**
     * Returns the count reported by the response, which is not necessarily the number of bundles
     * merged here; the project's bundle set is replaced by exactly the bundles in this response.
     */
    public int updateBundlesList(ProjectModel project, Sort sort, String nameFilter) throws Exception {
        List<Bundle> updates;
        int total;

        try {
            ResponseEnvelope<List<Bundle>> response = ApiService.get().getBundles(project.getId(), sort, nameFilter);
            updates = response.getData();
            total = response.getCount();
        } catch (Exception e) {
            // Logged and rethrown so the caller can show the failure; nothing in the project is
            // changed on this path.
            LOG.warn("Cannot download designs list", e);
            throw e;
        }

        ProjectModel.UpdateInfo updateInfo = project.getUpdateInfo();
        // Cache entries are fetched in one batch for every id in the response, and looked up below
        // only for bundles the project does not already hold.
        Map<String, Bundle> cache = CacheService.getInstance().getBundles(getIds(updates));
        Set<BundleModel> bundles = new HashSet<>();

        for (Bundle newBundle : updates) {
            boolean saveCache = false;

            BundleModel prevModel = project.getBundle(newBundle.getId());
            BundleModel bundleToPut;

            // A bundle unknown to the project reuses its cached copy only when updatedAt matches.
            // A cached copy with a different timestamp, or no copy, counts as new and is
            // re-cached. The cached bundle's updatedAt must not be null.
            if (prevModel == null) {
                Bundle cachedBundle = cache.get(newBundle.getId());

                if (cachedBundle != null && cachedBundle.getUpdatedAt().equals(newBundle.getUpdatedAt())) {
                    bundleToPut = new BundleModel(cachedBundle);
                }
                else {
                    bundleToPut = new BundleModel(newBundle);
                    updateInfo.increaseNewBundlesCount();
                    saveCache = true;
                }
            }
            else {
                Bundle oldBundle = prevModel.getBundle();

                // A changed timestamp on an opened model gives the set a fresh BundleModel,
                // leaving the opened one untouched. An unopened model is updated in place and
                // announced with BundleInfoUpdated. Either way the change is counted as an update.
                if (!oldBundle.getUpdatedAt().equals(newBundle.getUpdatedAt())) {
                    if (prevModel.isBundleOpened()) {
                        bundleToPut = new BundleModel(newBundle);
                    }
                    else {
                        bundleToPut = prevModel;
                        prevModel.setBundle(newBundle);
                        Midemex.postEvent(new BundleInfoUpdated(prevModel.getId()));
                    }

                    updateInfo.increaseUpdatedBundlesCount();
                    saveCache = true;
                }
                else {
                    bundleToPut = prevModel;
                }
            }

            bundles.add(bundleToPut);

            // The bundle is wrapped in a ResponseEnvelope before serializing, so the cached JSON
            // has the same shape as an API response. The stale preview file is deleted so that
            // hasPreview turns false and downloadPreviewImages fetches it again. Cache failures
            // are ignored so the merge continues.
            if (saveCache) {
                try {
                    ResponseEnvelope<Bundle> wrap = new ResponseEnvelope<>();
                    wrap.setData(newBundle);
                    BundleWithResponse resp = new BundleWithResponse();
                    resp.setBundle(new ObjectWithResponse<>(newBundle, GsonService.getInstance().toJson(wrap)));
                    CacheService.getInstance().saveBundle(resp);
                    deletePreview(bundleToPut);
                } catch (Exception ignored) {
                }
            }
        }

        // Refreshing after the set is replaced lets listeners see the merged result and the new
        // and updated counts together.
        project.setBundles(bundles);
        project.refreshBundlesList(true);

        return total;
    }

    /**
     * Only bundles whose preview file is missing on disk are downloaded; a project with no bundle
     * set does nothing.
     */
    public void downloadPreviewImages(ProjectModel project, MultiPartProgressListener progress) {
        Set<BundleModel> bundles = project.getBundles();

        if (bundles == null) {
            return;
        }

        List<BundleModel> noPreviewBundles = Lists.newArrayList();

        for (BundleModel bundleModel : bundles) {
            if (!hasPreview(bundleModel)) {
                noPreviewBundles.add(bundleModel);
            }
        }

        // One extra part covers the step already done and is advanced at once. For example, three
        // missing previews give four parts: one advanced here, then one after each download.
        if (progress != null) {
            progress.setTotalParts(noPreviewBundles.size() + 1);
            progress.nextPart();
        }

        // A failed download skips the event, but the finally block still advances progress before
        // continue takes effect.
        for (BundleModel bundleModel : noPreviewBundles) {
            try {
                downloadBundlePreviewImage(bundleModel, progress);
            } catch (Exception ignored) {
                continue;
            } finally {
                if (progress != null) {
                    progress.nextPart();
                }
            }

            // Also posted when the API returned no image, in which case no file was written.
            Midemex.postEvent(new BundlePreviewUpdated(bundleModel.getId()));
        }
    }

    /**
     * HTTP errors and cancellation reach the caller; any other failure is only logged and
     * announced with BundleDownloadFailed, so a normal return does not prove success.
     */
    public void downloadBundle(BundleModel bundleModel, ProgressListener progressListener, boolean setup) throws HTTPException, ProcessCanceledException {
        if (bundleModel == null || bundleModel.getBundle() == null) {
            return;
        }

        Midemex.postEvent(new BundleDownloadStarted(bundleModel.getId()));

        Bundle preview = bundleModel.getBundle();

        try {
            BundleWithResponse resp;

            // A blank getBundle() value means the bundle itself is fetched; otherwise the version
            // named by getBundle() and getVersion() is fetched.
            if (StringUtils.isBlank(preview.getBundle())) {
                resp = ApiService.get().getBundle(preview);
            }
            else {
                resp = ApiService.get().getBundleVersion(preview.getBundle(), preview.getVersion());
            }

            Bundle bundle = resp.getBundle().getObject();

            // The archive is downloaded before the response is cached, so the cache is written
            // only after the archive arrives.
            ApiService.get().downloadBundleArchive(bundle, progressListener);
            CacheService.getInstance().saveBundle(resp);
            Midemex.postEvent(new BundleDownloadFinished(bundleModel.getId()));

            // Setup parses the JSON data carried by the same response rather than reading the data
            // file from disk.
            if (setup) {
                setupBundle(bundleModel, resp.getData());
            }
        } catch (ProcessCanceledException pce) {
            throw pce;
        } catch (HTTPException httpException) {
            LOG.warn("Cannot download bundle " + preview.getName(), httpException);
            Midemex.postEvent(new BundleDownloadFailed(bundleModel.getId()));
            throw httpException;
        } catch (Exception e) {
            LOG.warn("Cannot process downloaded bundle " + preview.getName(), e);
            Midemex.postEvent(new BundleDownloadFailed(bundleModel.getId()));
        }
    }

    /**
     * Messages are fetched by the parent bundle id but logged under the model's own id. The list
     * is stored even when it is empty, and grouping per spot runs only when there is something to
     * group.
     */
    public void getMessages(BundleModel bundleModel) throws Exception {
        try {
            List<Message> msgs = ApiService.get().getMessages(bundleModel.getParentBundleId());
            bundleModel.setMessages(msgs);

            if (msgs.isEmpty()) {
                return;
            }

            initSpotMessages(bundleModel);
        } catch (Exception e) {
            LOG.warn("Cannot get design messages, design id: " + bundleModel.getId(), e);
            throw e;
        }
    }

    /**
     * Groups the model's messages by spot id and posts one MessagesReceived event per spot.
     * getMessages() must not be null; a null spot id forms its own group because HashMap accepts a
     * null key.
     */
    public void initSpotMessages(BundleModel bundleModel) {
        if (bundleModel == null) {
            return;
        }

        Map<String, List<Message>> msgMap = new HashMap<>();

        for (Message msg : bundleModel.getMessages()) {
            List<Message> spotMsgs = msgMap.get(msg.getBundleSpot());

            if (spotMsgs == null) {
                spotMsgs = new LinkedList<>();
                msgMap.put(msg.getBundleSpot(), spotMsgs);
            }

            // Prepending reverses the arrival order. Collections.sort is stable, so messages that
            // compare equal end up in reverse arrival order, and all others follow Message's own
            // ordering.
            spotMsgs.add(0, msg);
        }

        for (Map.Entry<String, List<Message>> entry : msgMap.entrySet()) {
            List<Message> msgs = entry.getValue();
            Collections.sort(msgs);
            Midemex.postEvent(new MessagesReceived(Message.Type.bundleSpot, entry.getKey(), msgs));
        }
    }

    /**
     * Fetched by parent bundle id; the spot list is replaced wholesale before listeners are told.
     */
    public void getSpots(BundleModel bundleModel) throws Exception {
        try {
            List<BundleSpot> spots = ApiService.get().getBundleSpots(bundleModel.getParentBundleId());
            bundleModel.setSpots(spots);
            Midemex.postEvent(new BundleSpotsUpdated(bundleModel.getId()));
        } catch (Exception e) {
            LOG.warn("Cannot get design spots, design id: " + bundleModel.getId(), e);
            throw e;
        }
    }

    /**
     * The server delete runs first; the model is changed only if that succeeds, and the event is
     * posted only if the model actually removed the spot. Every failure is logged and swallowed.
     */
    public void deleteSpot(BundleModel bundleModel, BundleSpot spot) {
        try {
            ApiService.get().deleteBundleSpot(spot.getId());

            if (bundleModel.deleteSpot(spot)) {
                Midemex.postEvent(new BundleSpotsUpdated(bundleModel.getId()));
            }

            Event event = new Event(Event.Name.DELETED_SPOT);
            event.addEntry("bundleSpot", spot.getId());

            ApiService.get().logEventQuietly(event);
        } catch (Exception e) {
            LOG.warn("Cannot delete spot: " + spot.getId(), e);
        }
    }

    /**
     * updateSpot swallows its own errors, so the UPDATED_SPOT event is logged even when the server
     * update failed.
     */
    public void moveSpot(BundleModel bundleModel, BundleSpot spot) {
        updateSpot(bundleModel, spot);

        Event event = new Event(Event.Name.UPDATED_SPOT);
        event.addEntry("bundleSpot", spot.getId());
        event.addEntry("bundle", bundleModel.getId());
        event.addEntry("project", bundleModel.getBundle().getProject());

        ApiService.get().logEventQuietly(event);
    }

    /**
     * Same steps and same event as moveSpot; the two differ only in the caller's intent.
     */
    public void editSpot(BundleModel bundleModel, BundleSpot spot) {
        updateSpot(bundleModel, spot);

        Event event = new Event(Event.Name.UPDATED_SPOT);
        event.addEntry("bundleSpot", spot.getId());
        event.addEntry("bundle", bundleModel.getId());
        event.addEntry("project", bundleModel.getBundle().getProject());

        ApiService.get().logEventQuietly(event);
    }

    /**
     * The server's copy is written into the caller's spot object, so references held elsewhere see
     * the new state without being replaced.
     */
    private void updateSpot(BundleModel bundleModel, BundleSpot spot) {
        try {
            BundleSpot updatedSpot = ApiService.get().updateBundleSpot(spot);
            spot.copy(updatedSpot);
            Midemex.postEvent(new BundleSpotsUpdated(bundleModel.getId()));
        } catch (Exception e) {
            LOG.warn("Cannot update spot: " + spot.getId(), e);
        }
    }

    /**
     * The placeholder id is set before submission. The returned spot supplies only the event's id:
     * the caller's object and the model's spot list are not changed here, and no
     * BundleSpotsUpdated is posted.
     */
    public void addSpot(BundleModel bundleModel, BundleSpot newSpot, String message) throws Exception {
        try {
            newSpot.setId("NEW_SUBMITTED_SPOT_ID");
            newSpot = ApiService.get().createBundleSpot(newSpot, message);

            Event event = new Event(Event.Name.CREATED_SPOT);
            event.addEntry("bundleSpot", newSpot.getId());
            event.addEntry("bundle", bundleModel.getId());
            event.addEntry("project", bundleModel.getBundle().getProject());

            ApiService.get().logEventQuietly(event);

        } catch (Exception e) {
            LOG.warn("Cannot create design spot", e);
            throw e;
        }
    }

    /**
     * Rebuilds the layer setup from the data JSON already on disk. It returns false when the model
     * or bundle is missing, the file does not exist, or loading fails.
     */
    public boolean setupBundle(BundleModel bundleModel) {
        if (bundleModel == null || bundleModel.getBundle() == null) {
            return false;
        }

        File dataFile = PluginUtil.getDataJsonFile(bundleModel.getId());
        if (!dataFile.exists()) {
            return false;
        }

        try {
            BundleData data = GsonService.getInstance().load(new TypeToken<BundleData>(){}.getType(), dataFile);
            return setupBundle(bundleModel, data);
        } catch (Exception e) {
            LOG.warn("Cannot not load data file, path=" + dataFile, e);
        }

        return false;
    }

    /**
     * Same as the file-based overload, but parses JSON text such as the data returned by
     * downloadBundle.
     */
    private boolean setupBundle(BundleModel bundleModel, String dataStr) {
        try {
            BundleData data = GsonService.getInstance().fromJson(dataStr, new TypeToken<BundleData>(){}.getType());
            return setupBundle(bundleModel, data);
        } catch (Exception e) {
            LOG.warn("Cannot not parse bundle data", e);
        }

        return false;
    }

    /**
     * Data without bounds is rejected. setData must come before setupLayerFiles, because that
     * method reads the data back from the bundle to test for artboards and resolve asset paths.
     */
    private boolean setupBundle(BundleModel bundleModel, BundleData data) {
        if (data == null || data.getBounds() == null) {
            return false;
        }

        bundleModel.getBundle().setData(data);
        removeUnusedLayers(bundleModel.getBundle().getData().getLayers());
        setupLayerFiles(data.getLayers(), bundleModel);
        return true;
    }

    /**
     * Depth first: children are pruned before their parent is checked, and a layer whose role is
     * exactly "assetPadding" (case-sensitive) is removed together with its whole subtree at any
     * depth.
     */
    private void removeUnusedLayers(List<Layer> layers) {
        if (layers == null)
            return;

        Iterator<Layer> it = layers.iterator();

        while (it.hasNext()) {
            Layer layer = it.next();
            removeUnusedLayers(layer.getLayers());

            if ("assetPadding".equals(layer.getRole())) {
                it.remove();
            }
        }
    }

    /**
     * Only in-memory state is cleared; the data file stays, so hasData remains true and
     * setupBundle can rebuild from it.
     */
    public void resetBundle(BundleModel bundleModel) {
        if (bundleModel == null) {
            return;
        }

        bundleModel.resetLayerInfo();
        bundleModel.getBundle().setData(null);
    }

    public boolean hasPreview(BundleModel bundleModel) {
        return PluginUtil.getBundlePreviewFile(bundleModel.getId()).exists();
    }

    public void deletePreview(BundleModel bundleModel) {
        FileUtil.delete(PluginUtil.getBundlePreviewFile(bundleModel.getId()));
    }

    public boolean hasData(BundleModel bundleModel) {
        return PluginUtil.getDataJsonFile(bundleModel.getId()).exists();
    }

    /**
     * Artboards get the document image, in its hi-res variant when the data says so, and always
     * recurse. Other layers recurse only when they are layer sections. getLayerInfo must return an
     * entry for every uid, since it is used without a null check.
     */
    private void setupLayerFiles(List<Layer> layers, BundleModel bundleModel) {
        if (layers == null) {
            return;
        }

        BundleData bundleData = bundleModel.getBundle().getData();

        for (Layer layer : layers) {
            BundleModel.LayerInfo layerInfo = bundleModel.getLayerInfo(layer.getUid());

            if (isArtboard(layer, bundleData)) {
                File imageFile = PluginUtil.getBundleDocumentFile(bundleModel.getId(), bundleData.hasHiResPreview());
                if (imageFile.exists()) {
                    layerInfo.setImage(new LoadableImage(imageFile));
                }

                setupLayerFiles(layer.getLayers(), bundleModel);
            } else {
                File imageFile;

                // Asset layers take their bitmap from the platform- and scale-specific path and
                // also pick up a same-named SVG under drawable/ in the assets root. Smart objects
                // get no bitmap, and every other layer uses its normalized id plus .png.
                if (layer.getType() == Layer.Type.asset) {
                    String fileName = io.midemex.idea.plugin.util.FileUtil.normalizeFileName(layer.getName());
                    String[] assetPathItems = resolveAsset(bundleData, fileName);
                    imageFile = PluginUtil.getBundleFile(bundleModel.getId(), assetPathItems);
                    File svgAsset = new File(bundleModel.getBundle().getAssetsRoot(), "drawable/" + fileName + ".svg");
                    if (svgAsset.exists()) {
                        layerInfo.setAssetVectorFile(svgAsset);
                    }
                } else if (!AssetUtil.isSmartObjectLayer(layer)) {
                    imageFile = PluginUtil.getBundleFile(bundleModel.getId(), new String[] {io.midemex.idea.plugin.util.FileUtil.normalizeFileName(layer.getId()) + ".png"});
                } else {
                    imageFile = null;
                }

                if (imageFile != null && imageFile.exists()) {
                    layerInfo.setImage(new LoadableImage(imageFile));
                }

                if (layer.getType() == Layer.Type.shapeLayer) {
                    File shapeFile = PluginUtil.getBundleFile(bundleModel.getId(), new String[] {"shapes", io.midemex.idea.plugin.util.FileUtil.normalizeFileName(layer.getId()) + ".svg"});
                    if (shapeFile.exists()) {
                        layerInfo.setShapeFile(shapeFile);
                    }
                }

                if (layer.isLayerSection()) {
                    setupLayerFiles(layer.getLayers(), bundleModel);
                }
            }

            // Marked mixed when neither the layer nor any ancestor is an asset; layers with role
            // "assetSource" in any letter case are never marked.
            if (!"assetSource".equalsIgnoreCase(layer.getRole())) {
                layer.setMixedAssetType(!hasAnyAssetOnPath(layer));
            }
        }
    }

    /**
     * type.name() is the enum constant name. For fileName "icon", android gives
     * android/drawable-<scale name>/icon.png. ios gives ios/icon<scale name>.png, with no suffix
     * at iOS1x. web gives web/icon-<scale name>.png, with no suffix at web1x. Any other type
     * throws, which the setupBundle overloads catch and log.
     */
    private String[] resolveAsset(BundleData bundleData, String fileName) {
        Platform type = bundleData.getType();
        Scale scale = bundleData.getBaseline();

        switch (type) {
            case android:
                return new String[] {type.name(), "drawable-" + scale.getName(), fileName + ".png"};
            case ios:
                return new String[] {type.name(), fileName + ((Scale.iOS1x == scale) ? "" : scale.getName()) + ".png"};
            case web:
                return new String[] {type.name(), fileName + ((scale == Scale.web1x) ? "" : "-" + scale.getName()) + ".png"};
            default:
                throw new RuntimeException("Unsupported design type: " + type);
        }
    }

    /**
     * Walks up the parent chain, so an asset anywhere among the ancestors, including the layer
     * itself, returns true.
     */
    private boolean hasAnyAssetOnPath(Layer layer) {
        if (layer.getType() == Layer.Type.asset) {
            return true;
        }

        Layer parent = layer.getParentLayer();
        return parent != null && hasAnyAssetOnPath(parent);
    }

    /**
     * Returns null both when no preview file exists and when reading or scaling fails; the second
     * case is logged only at info level.
     */
    public BufferedImage getBundlePreviewImage(BundleModel bundle, int width, int height) {
        File imageFile = PluginUtil.getBundlePreviewFile(bundle.getId());

        if (!imageFile.exists()) {
            return null;
        }

        try {
            BufferedImage image = ImageIO.read(imageFile);
            return UIUtils.scaleImage(image, width, height);
        } catch (Exception e) {
            LOG.info("Could not init bundle preview image", e);
        }

        return null;
    }

    /**
     * Parent directories are created before writing. A null image from the API writes nothing, so
     * hasPreview stays false and the next downloadPreviewImages tries again.
     */
    public BufferedImage downloadBundlePreviewImage(BundleModel bundleModel, ProgressListener progressListener) throws Exception {
        try {
            BufferedImage preview = ApiService.get().downloadBundlePreviewImage(bundleModel.getBundle(), progressListener);

            if (preview == null) {
                return null;
            }

            File previewFile = PluginUtil.getBundlePreviewFile(bundleModel.getId());
            FileUtil.createParentDirs(previewFile);
            ImageIO.write(preview, "png", previewFile);

            return preview;
        } catch (Exception e) {
            LOG.info("Cannot download preview image for bundle=" + bundleModel.getId(), e);
            throw e;
        }
    }

    /**
     * Versions are listed under the parent bundle id, while the VIEWED_VERSIONS event records the
     * model's own id and is sent through a separate LogEventTask.
     */
    public List<Bundle> getBundleVersions(BundleModel bundleModel) throws Exception {
        try {
            String bundleId = bundleModel.getParentBundleId();
            List<Bundle> versions = ApiService.get().getBundleVersions(bundleId);

            Event event = new Event(Event.Name.VIEWED_VERSIONS);
            event.addEntry("bundleId", bundleModel.getId());
            new LogEventTask(event).execute();

            return versions;
        } catch (Exception e) {
            LOG.warn("Error:", e);
            throw  e;
        }
    }

    /**
     * Collected into a set, so duplicate ids in the response are looked up in the cache only once.
     */
    private Set<String> getIds(Collection<Bundle> bundles) {
        Set<String> ids = Sets.newHashSet();

        for (Bundle bundle : bundles) {
            ids.add(bundle.getId());
        }

        return ids;
    }
}
