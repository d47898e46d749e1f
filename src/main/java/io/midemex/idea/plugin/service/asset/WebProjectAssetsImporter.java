/*
 * Copies chosen bundle files into a flat web resource folder. Bitmap renditions are named with the
 * scale suffix convention that the web collector reads back.
 */
package io.midemex.idea.plugin.service.asset;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import io.midemex.idea.plugin.model.api.Scale;

import java.io.File;
import java.io.IOException;

public class WebProjectAssetsImporter extends ProjectAssetsImporter {

    public WebProjectAssetsImporter(Project project) {
        super(project);
    }

    @Override
    public String addRenditions(VirtualFile resDir, Iterable<AssetService.ImportAsset> bundleAssets) throws IOException {
        for (AssetService.ImportAsset importAsset : bundleAssets) {
            File srcFile = new File(importAsset.getFile().getPath());
            String fileName;
            // A null scale keeps the plain name. A scale with no web equivalent keeps its own name
            // in the suffix.
            if (importAsset.getScale() == null) {
                fileName = importAsset.getName();
            } else {
                Scale scale = importAsset.getScale().toWeb();
                if (scale == null) {
                    scale = importAsset.getScale();
                }
                fileName = scale == Scale.web1x ? importAsset.getName() : importAsset.getName() + "-" + scale.getName();
            }
            copyFileQuietly(srcFile, new File(resDir.getPath(), fileName + "." + importAsset.getFile().getExtension()));
        }
        LocalFileSystem.getInstance().refresh(false);
        // Always returns an empty message, since this importer converts nothing.
        return "";
    }

}
