/*
 * Serves as the entry point for comparing and importing design assets. mergeAssets collects assets
 * from a design bundle and from the project's resource directory, then pairs them by name into
 * merge nodes. importAssets first moves existing renditions and then copies or converts the chosen
 * bundle files. Factories pick the platform-specific collectors and importers. ImportAsset carries
 * one file, with its target scale and name, from the caller to the importer.
 */
package io.midemex.idea.plugin.service.asset;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;

import io.midemex.idea.plugin.model.api.Bundle;
import io.midemex.idea.plugin.model.api.Scale;
import io.midemex.idea.plugin.model.merge.Asset;
import io.midemex.idea.plugin.model.merge.AssetMergeNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AssetService {

    public static AssetService getInstance() {
        return ServiceManager.getService(AssetService.class);
    }

    /**
     * Moving runs before adding, so renamed project files are in place before new ones are
     * written. The returned text comes from the importer's addRenditions.
     */
    public String importAssets(Project project, VirtualFile resDir, Map<VirtualFile, Pair<String, String>> movingFiles, List<ImportAsset> files) throws IOException {
        if (resDir == null) {
            throw new IOException("Resource directory is null");
        }
        ProjectAssetsImporter importer = ProjectAssetsImporter.create(project);
        importer.moveRenditions(resDir, movingFiles);
        return importer.addAllRenditions(resDir, files);
    }

    /**
     * Only names present in the bundle produce a node. Names missing from both sides or found only
     * in the project return null and are dropped by the caller.
     */
    private AssetMergeNode buildAssetMergeNode(String assetName, Asset projectAsset, Asset bundleAsset) {
        if (projectAsset == null && bundleAsset == null) {
            return null;
        } else if (projectAsset != null && bundleAsset == null) {
            return null; // skip assets that do not exist in the bundle
        } else {
            return new AssetMergeNode(assetName, projectAsset, bundleAsset);
        }
    }

    public Map<String, Asset> getBundleDrawableAssets(Project project, Bundle bundle, Set<String> idFilter) {
        DesignAssetsCollector assetsCollector = DesignAssetsCollector.create(project, bundle);
        return assetsCollector.findAssets(idFilter);
    }

    /**
     * Returns an empty list when resDir is null or not a directory; the bundle is not read in that
     * case.
     */
    public List<AssetMergeNode> mergeAssets(Project project, VirtualFile resDir, Bundle bundle, Set<String> idFilter) {
        if (resDir != null && resDir.isDirectory()) {
            Map<String, Asset> bundleAssets = getBundleDrawableAssets(project, bundle, idFilter);
            ProjectAssetsCollector assetsCollector = ProjectAssetsCollector.create(project, resDir);
            Map<String, Asset> projectAssets = assetsCollector.findAssets();
            return mergeAssets(projectAssets, bundleAssets);
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Nodes come out in two sorted runs: names found in the project first, then bundle-only names.
     * For example, project {b, c} and bundle {a, b} give node b with both sides, then node a with
     * the bundle only; c is skipped.
     */
    private List<AssetMergeNode> mergeAssets(Map<String, Asset> projectAssets, Map<String, Asset> bundleAssets) {
        List<String> projectAssetNames = new ArrayList<>(projectAssets.keySet());
        Collections.sort(projectAssetNames);
        List<String> bundleAssetNames = new ArrayList<>(bundleAssets.keySet());
        Collections.sort(bundleAssetNames);
        List<AssetMergeNode> assetMergeNodes = new ArrayList<>(projectAssets.size());
        //pinch assets existing in a bundle and in a project
        for (String assetName : projectAssetNames) {
            AssetMergeNode mergeNode = buildAssetMergeNode(assetName, projectAssets.get(assetName), bundleAssets.get(assetName));
            if (mergeNode != null) {
                assetMergeNodes.add(mergeNode);
            }
            // Removing each handled name leaves bundleAssetNames holding only names absent from
            // the project.
            bundleAssetNames.remove(assetName);
        }
        //pinch assets existing in a bundle only
        for (String assetName : bundleAssetNames) {
            AssetMergeNode mergeNode = buildAssetMergeNode(assetName, null, bundleAssets.get(assetName));
            if (mergeNode != null) {
                assetMergeNodes.add(mergeNode);
            }

        }
        return assetMergeNodes;
    }

    public static class ImportAsset {

        private VirtualFile file;

        private Scale scale;

        private String name;

        public VirtualFile getFile() {
            return file;
        }

        public void setFile(VirtualFile file) {
            this.file = file;
        }

        public Scale getScale() {
            return scale;
        }

        public void setScale(Scale scale) {
            this.scale = scale;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

}
