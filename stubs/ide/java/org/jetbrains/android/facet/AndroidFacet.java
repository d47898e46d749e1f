// IDE stand-in: plain replacement of the Android plug-in's AndroidFacet: a module has one when its folder holds res or src/main/res.
package org.jetbrains.android.facet;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class AndroidFacet {
    private static final Map<Module, AndroidFacet> facets = new WeakHashMap<>();

    private final Module module;

    private AndroidFacet(Module module) {
        this.module = module;
    }

    public static AndroidFacet getInstance(Module module) {
        synchronized (facets) {
            AndroidFacet facet = facets.get(module);
            if (facet == null && findResDir(module) != null) {
                facet = new AndroidFacet(module);
                facets.put(module, facet);
            }
            return facet;
        }
    }

    public Module getModule() {
        return module;
    }

    public List<VirtualFile> getAllResourceDirectories() {
        File resDir = findResDir(module);
        VirtualFile dir = resDir == null ? null : LocalFileSystem.getInstance().findFileByIoFile(resDir);
        return dir == null ? Collections.emptyList() : Collections.singletonList(dir);
    }

    private static File findResDir(Module module) {
        String basePath = module.getProject().getBasePath();
        if (basePath == null) {
            return null;
        }
        for (String path : new String[]{"res", "src/main/res"}) {
            File dir = new File(basePath, path);
            if (dir.isDirectory()) {
                return dir;
            }
        }
        return null;
    }
}
