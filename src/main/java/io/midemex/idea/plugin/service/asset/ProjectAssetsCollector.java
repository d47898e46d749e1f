/*
 * Provides the base for collecting assets already in a project's resource folder. The factory
 * picks the Android subclass when the project has an Android facet and the web subclass otherwise.
 * findAssets checks the folder before delegating to collectAssets, which groups files through
 * findAsset.
 */
package io.midemex.idea.plugin.service.asset;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import io.midemex.idea.plugin.PluginUtil;
import io.midemex.idea.plugin.model.api.Scale;
import io.midemex.idea.plugin.model.merge.Asset;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class ProjectAssetsCollector {

    protected Project project;

    protected VirtualFile resDir;

    protected List<Scale> scales;

    protected ProjectAssetsCollector(Project project, VirtualFile resDir) {
        this.project = project;
        this.resDir = resDir;
    }

    public static ProjectAssetsCollector create(Project project, VirtualFile resDir) {
        if (PluginUtil.hasAndroidFacet(project)) {
            return new AndroidProjectAssetsCollector(project, resDir);
        } else {
            return new WebProjectAssetsCollector(project, resDir);
        }
    }

    /**
     * A null or non-directory resDir gives an empty map without calling collectAssets.
     */
    public Map<String, Asset> findAssets() {
        if (resDir != null && resDir.isDirectory()) {
            return collectAssets();
        } else {
            return Collections.<String, Asset>emptyMap();
        }
    }

    protected abstract Map<String, Asset> collectAssets();

    /**
     * Returns the stored Asset for the name, or creates and stores one, so every file with that
     * name adds to the same entry.
     */
    protected Asset findAsset(Map<String, Asset> result, String resName) {
        Asset asset = result.get(resName);
        if (asset == null) {
            asset = new Asset(resName);
            result.put(resName, asset);
        }
        return asset;
    }

}
