/*
 * Provides the base for writing bundle files into a project's resource folder. Subclasses
 * implement addRenditions. Each file written through copyFileQuietly or moveFileQuietly is
 * recorded in newFiles, and addAllRenditions passes that list to VCS after the subclass finishes.
 * The factory chooses the Android importer when the project has an Android facet and the web
 * importer otherwise.
 */
package io.midemex.idea.plugin.service.asset;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import io.midemex.idea.plugin.PluginUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class ProjectAssetsImporter {

    protected static final Logger LOG = Logger.getInstance(ProjectAssetsImporter.class);

    protected Project project;

    /**
     * These importers only ever append to this list. It holds every file this instance has moved,
     * copied or converted.
     */
    protected List<File> newFiles = new ArrayList<>();

    public ProjectAssetsImporter(Project project) {
        this.project = project;
    }

    public static ProjectAssetsImporter create(Project project) {
        if (PluginUtil.hasAndroidFacet(project)) {
            return new AndroidProjectAssetsImporter(project);
        } else {
            return new WebProjectAssetsImporter(project);
        }
    }

    public String addAllRenditions(VirtualFile resDir, Iterable<AssetService.ImportAsset> bundleAssets) throws IOException {
        String result = addRenditions(resDir, bundleAssets);
        PluginUtil.addFilesToVcs(project, newFiles);
        return result;
    }

    protected abstract String addRenditions(VirtualFile resDir, Iterable<AssetService.ImportAsset> bundleAssets) throws IOException;

    public void moveRenditions(VirtualFile resDir, Map<VirtualFile, Pair<String, String>> files) throws IOException {
        for (Map.Entry<VirtualFile, Pair<String, String>> bundleFile : files.entrySet()) {
            VirtualFile virtualFile = bundleFile.getKey();
            Pair<String, String> renaming = bundleFile.getValue();
            // Every occurrence of renaming.first in the base name is replaced by renaming.second,
            // and the extension is kept. For example, icon_old.png with the pair (old, new)
            // becomes icon_new.png.
            String name = virtualFile.getNameWithoutExtension().replace(renaming.first, renaming.second).concat(".").concat(virtualFile.getExtension());
            // The target keeps the source's parent folder name, so a file from drawable-x lands in
            // drawable-x under resDir.
            moveFileQuietly(new File(virtualFile.getPath()), new File(resDir.getPath(), virtualFile.getParent().getName() + "/" + name));
        }
        // This refresh is asynchronous, unlike the synchronous refreshes the importers use after
        // adding files.
        LocalFileSystem.getInstance().refresh(true);
    }

    /**
     * Missing parent folders are created first. A failure is logged and returns false instead of
     * throwing, and the destination is recorded only on success.
     */
    protected boolean copyFileQuietly(File source, File destination) {
        try {
            FileUtil.createParentDirs(destination);
            FileUtil.copy(source, destination);
            newFiles.add(destination);
            return true;
        } catch (IOException ioe) {
            LOG.warn("Cannot copy file:", ioe);
            return false;
        }
    }

    protected boolean moveFileQuietly(File source, File destination) {
        try {
            FileUtil.createParentDirs(destination);
            FileUtil.rename(source, destination);
            newFiles.add(destination);
            return true;
        } catch (IOException ioe) {
            LOG.warn("Cannot copy file:", ioe);
            return false;
        }
    }

}
