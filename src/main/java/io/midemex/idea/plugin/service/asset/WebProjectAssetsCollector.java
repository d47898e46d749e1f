/*
 * Collects assets from a flat web resource folder, ignoring subfolders. A PNG's scale is read from
 * a -<scale> suffix on its base name, with web1x as the fallback, and the suffix is stripped to
 * get the asset name. SVG and XML files become the vector image under their plain base name. Files
 * that share a name merge into one Asset through findAsset.
 */
package io.midemex.idea.plugin.service.asset;

import com.google.common.collect.Maps;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;

import io.midemex.idea.plugin.model.api.Platform;
import io.midemex.idea.plugin.model.api.Scale;
import io.midemex.idea.plugin.model.merge.Asset;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class WebProjectAssetsCollector extends ProjectAssetsCollector {

    public WebProjectAssetsCollector(Project project, VirtualFile resDir) {
        super(project, resDir);
        scales = Scale.byPlatform(Platform.web);
    }

    @Override
    protected Map<String, Asset> collectAssets() {
        Map<String, Asset> result = Maps.newHashMap();
        VirtualFile[] files = resDir.getChildren();
        for (VirtualFile resFile : files) {
            if (resFile.isDirectory()) {
                continue;
            }
            String fileName = FileUtil.getNameWithoutExtension(resFile.getName());
            if (StringUtils.equalsIgnoreCase(resFile.getExtension(), "png")) {
                Scale scale = getScaleByName(fileName);
                String resName = getResName(fileName, scale);
                Asset asset = findAsset(result, resName);
                asset.setImage(scale, resFile);
            } else if (StringUtils.equalsIgnoreCase(resFile.getExtension(), "svg")
                    || StringUtils.equalsIgnoreCase(resFile.getExtension(), "xml")) {
                String resName = fileName;
                Asset asset = findAsset(result, resName);
                asset.setVectorImage(resFile);
            }
        }
        return result;
    }

    /**
     * Checks non-default scales in list order and returns the first whose suffix ends the name. A
     * name without such a suffix falls back to web1x, even if it contains a dash.
     */
    private Scale getScaleByName(String fileName) {
        for (Scale scale : scales) {
            if (scale == Scale.web1x) {
                continue; //web1x is default scale
            }
            if (fileName.endsWith("-" + scale.getName())) {
                return scale;
            }
        }
        return Scale.web1x;
    }

    private String getResName(String fileName, Scale scale) {
        // Cuts at the last occurrence of the suffix. For example, icon-s with scale s gives icon.
        return scale == Scale.web1x ? fileName : fileName.substring(0, fileName.lastIndexOf("-" + scale.getName()));
    }
}
