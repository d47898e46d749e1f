/*
 * Writes bundle renditions into an Android res directory. SVG files are converted into vector
 * drawable XML in drawable. Other files are copied into drawable-<scale> folders, with the scale
 * mapped to its Android equivalent. addAsset imports all bitmap images of one merged asset into a
 * facet's resource folder, while addRenditions imports a chosen list and joins the converter
 * messages.
 */
package io.midemex.idea.plugin.service.asset;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import io.midemex.idea.plugin.PluginUtil;
import io.midemex.idea.plugin.model.api.Scale;
import io.midemex.idea.plugin.model.merge.Asset;
import io.midemex.idea.plugin.service.VectorGraphicsService;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.android.facet.AndroidFacet;

public class AndroidProjectAssetsImporter extends ProjectAssetsImporter {

    public AndroidProjectAssetsImporter(Project project) {
        super(project);
    }

    public void addAsset(Asset asset, AndroidFacet androidFacet) {
        // Without a facet there is no res folder to write to, so the call does nothing.
        if (androidFacet == null) {
            return;
        }
        try {
            final VirtualFile resourceDir = PluginUtil.getFacetResDir(androidFacet);
            for (Map.Entry<Scale, VirtualFile> assetEntry : asset.getImages().entrySet()) {
                // Each image keeps its own base file name as the target resource name.
                addRendition(resourceDir, assetEntry.getValue(), assetEntry.getKey(), assetEntry.getValue().getNameWithoutExtension());
            }
            // A synchronous refresh so the IDE's virtual files reflect the files just written
            // through java.io.
            LocalFileSystem.getInstance().refresh(false);
        } catch (Exception e) {
            LOG.warn("Cannot import assets", e);
        }
    }

    @Override
    public String addRenditions(VirtualFile resDir, Iterable<AssetService.ImportAsset> bundleAssets) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (AssetService.ImportAsset importAsset : bundleAssets) {
            String result = addRendition(resDir, importAsset.getFile(), importAsset.getScale(), importAsset.getName());
            // Empty or null results are left out and the rest are joined with newlines. For
            // example, results a, null and b give a and b on two lines.
            if (!StringUtil.isEmpty(result)) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(result);
            }
        }
        LocalFileSystem.getInstance().refresh(false);
        return sb.toString();
    }

    private String addRendition(VirtualFile resourceDir, VirtualFile bundleFile, Scale scale, String name) {
        File srcFile = new File(bundleFile.getPath());
        String result = null;
        if (StringUtils.equalsIgnoreCase(bundleFile.getExtension(), "svg")) {
            File vdFile = new File(resourceDir.getPath(), "drawable/" + name + ".xml");
            result = VectorGraphicsService.getInstance().parseSvgToXml(srcFile, vdFile);
            // The XML target goes into newFiles whatever parseSvgToXml returns, so
            // addAllRenditions later hands it to VCS.
            newFiles.add(vdFile);
        } else {
            Scale aScale = scale.toAndroid();
            // no Android equivalent: keep the original scale
            if (aScale == null) {
                aScale = scale;
            }
            copyFileQuietly(srcFile, new File(resourceDir.getPath(), "drawable-" + aScale.getName() + "/" + name + "." + bundleFile.getExtension()));
        }
        return result;
    }

}
