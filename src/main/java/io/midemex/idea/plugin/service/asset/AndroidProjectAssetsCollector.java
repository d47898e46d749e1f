/*
 * Scans an Android res directory and groups its drawables into assets keyed by resource name. A
 * subfolder counts as a scale folder only if its name is exactly drawable-<scale>. PNGs in a scale
 * folder become that scale's image, and XML files in the plain drawable folder become the vector
 * image. getProjectScales uses the same folder matching to report which scales the project already
 * has.
 */
package io.midemex.idea.plugin.service.asset;

import com.android.resources.ResourceFolderType;
import com.android.resources.ResourceType;
import com.google.common.collect.Maps;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import io.midemex.idea.plugin.CompatibilityUtil;
import io.midemex.idea.plugin.model.api.Platform;
import io.midemex.idea.plugin.model.api.Scale;
import io.midemex.idea.plugin.model.merge.Asset;
import io.midemex.idea.plugin.util.FileUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class AndroidProjectAssetsCollector extends ProjectAssetsCollector {

    public AndroidProjectAssetsCollector(Project project, VirtualFile resDir) {
        super(project, resDir);
        // The scale list must be set here because collectAssets matches folders against it, and
        // the base constructor leaves it unset.
        scales = Scale.byPlatform(Platform.android);
    }

    /**
     * Returns null when nothing matches exactly. This includes the plain drawable folder and any
     * folder with extra qualifiers, such as drawable-v21.
     */
    private static Scale getScaleByFolder(List<Scale> scales, String folderName) {
        for (Scale candidate : scales) {
            if (folderName.equals("drawable-" + candidate.getName())) {
                return candidate;
            }
        }
        return null;
    }

    public static Set<Scale> getProjectScales(List<Scale> scales, VirtualFile resDir) {
        Set<Scale> projectScales = new HashSet<>();
        List<VirtualFile> drwDirs = CompatibilityUtil.getResourceSubdirs(ResourceFolderType.DRAWABLE, resDir);
        for (VirtualFile drwDir : drwDirs) {
            String dirName = drwDir.getName().toLowerCase();
            Scale scale = getScaleByFolder(scales, dirName);
            if (scale != null) {
                projectScales.add(scale);
            }
        }
        return projectScales;
    }

    @Override
    protected Map<String, Asset> collectAssets() {
        Map<String, Asset> result = Maps.newHashMap();
        List<VirtualFile> drwDirs = CompatibilityUtil.getResourceSubdirs(ResourceFolderType.DRAWABLE, resDir);
        for (VirtualFile drwDir : drwDirs) {
            if (!drwDir.isDirectory()) { //resource file, not a dir
                continue;
            }
            String dirName = drwDir.getName().toLowerCase();
            Scale scale = getScaleByFolder(scales, dirName);
            // Only scale folders and the unqualified drawable folder are scanned; other drawable
            // variants are ignored entirely.
            if (scale != null || ResourceType.DRAWABLE.getName().equals(dirName)) {
                VirtualFile[] files = drwDir.getChildren();
                for (VirtualFile resFile : files) {
                    if (resFile.isDirectory()) {
                        continue;
                    }
                    // The name from FileUtil.getResourceName is the map key, so files that yield
                    // the same name in different folders merge into one Asset.
                    String resName = FileUtil.getResourceName(ResourceType.DRAWABLE.getName(), resFile.getName());
                    // A PNG counts only in a scale folder and an XML only in the plain drawable
                    // folder. A PNG in drawable or an XML in a scale folder is dropped.
                    if (scale != null && StringUtils.equalsIgnoreCase(resFile.getExtension(), "png")) {
                        Asset asset = findAsset(result, resName);
                        asset.setImage(scale, resFile);
                    } else if (scale == null && StringUtils.equalsIgnoreCase(resFile.getExtension(), "xml")) {
                        Asset asset = findAsset(result, resName);
                        asset.setVectorImage(resFile);
                    }
                }
            }
        }

        return result;
    }

}
