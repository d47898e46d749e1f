/*
 * Builds a map of assets from a design bundle. It walks the bundle's layer tree and, for each
 * asset layer, checks which image files exist under the assets root. Subclasses supply only the
 * per-platform paths for a bitmap at a scale and for an SVG. findAssets stores the filter and a
 * fresh result map in fields before the recursive walk fills them, so one instance cannot run two
 * searches at the same time.
 */
package io.midemex.idea.plugin.service.asset;

import com.google.common.collect.Maps;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import io.midemex.idea.plugin.model.api.Bundle;
import io.midemex.idea.plugin.model.api.Layer;
import io.midemex.idea.plugin.model.api.Scale;
import io.midemex.idea.plugin.model.merge.Asset;
import io.midemex.idea.plugin.model.merge.AssetNameMapping;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class DesignAssetsCollector {

    protected Project project;

    protected Bundle bundle;

    protected File rootDir;

    protected List<Scale> scales;

    protected Map<String, Asset> result;

    protected Set<String> idFilter;

    protected DesignAssetsCollector(Project project, Bundle bundle) {
        this.project = project;
        this.bundle = bundle;
        this.rootDir = bundle.getAssetsRoot();
        this.scales = Scale.byPlatform(bundle.getType());
    }

    /**
     * Only android and web bundles are supported; any other type throws
     * UnsupportedOperationException.
     */
    public static DesignAssetsCollector create(Project project, Bundle bundle) {
        switch (bundle.getType()) {
            case android:
                return new AndroidDesignAssetsCollector(project, bundle);
            case web:
                return new WebDesignAssetsCollector(project, bundle);
            default:
                throw new UnsupportedOperationException(bundle.getType().getLabel() + " platform is not supported");
        }
    }

    public Map<String, Asset> findAssets() {
        return findAssets(Collections.<String>emptySet());
    }

    /**
     * A bundle without data yields an empty map and leaves the result and filter fields from an
     * earlier call untouched.
     */
    public Map<String, Asset> findAssets(Set<String> idFilter) {
        if (bundle.getData() == null) {
            return Collections.emptyMap();
        }
        result = Maps.newHashMap();
        this.idFilter = idFilter;
        findAssets(bundle.getData().getLayers());
        return result;
    }

    private void findAssets(Collection<Layer> layers) {
        AssetNameMapping nameMapping = AssetNameMapping.getInstance(project);
        for (Layer layer : layers) {
            if (layer == null) {
                continue;
            }
            // Child layers are visited before the layer itself, so nested assets are collected at
            // any depth.
            if (!layer.getLayers().isEmpty()) {
                findAssets(layer.getLayers());
            }
            if (layer.getType() == Layer.Type.asset && filterAsset(layer.getUid())) {
                String name = layer.getName();
                // The key is the project's mapped alias when one exists, otherwise the layer name.
                // When two layers produce the same key, only the one put last is kept.
                String alias = nameMapping.mapping.containsKey(name) ? nameMapping.mapping.get(name) : name;
                Map<Scale, VirtualFile> images = new EnumMap<Scale, VirtualFile>(Scale.class);
                for (Scale scale : scales) {

                    File image = getBitmapFile(scale, name);

                    // Scales without an existing file are left out, so images holds only
                    // renditions actually present.
                    if (image != null && image.exists()) {
                        images.put(scale, LocalFileSystem.getInstance().findFileByIoFile(image));
                    }
                }
                Asset asset = new Asset(name, alias, images);
                if (bundle.getData().hasVectorAssets()) {
                    File svg = getSvgFile(name);
                    if (svg != null && svg.exists()) {
                        asset.setVectorImage(LocalFileSystem.getInstance().findFileByIoFile(svg));
                    }
                }
                result.put(alias, asset);
            }
        }
    }

    private boolean filterAsset(String uid) {
        // An empty filter accepts every uid; otherwise only listed uids pass.
        return idFilter.isEmpty() || idFilter.contains(uid);
    }

    protected abstract File getBitmapFile(Scale scale, String name);

    protected abstract File getSvgFile(String name);

}
