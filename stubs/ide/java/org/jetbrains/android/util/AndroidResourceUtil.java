// IDE stand-in: plain replacement of the Android plug-in's AndroidResourceUtil, the members that the plug-in reaches by reflection.
package org.jetbrains.android.util;

import com.android.resources.ResourceFolderType;
import com.android.resources.ResourceType;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

public class AndroidResourceUtil {
    private AndroidResourceUtil() {}

    // The sub-folders of the res folders that hold resources of the type, e.g. drawable and drawable-hdpi.
    public static List<VirtualFile> getResourceSubdirs(ResourceFolderType resourceType, VirtualFile[] resourceDirs) {
        List<VirtualFile> dirs = new ArrayList<>();
        for (VirtualFile resourceDir : resourceDirs) {
            if (resourceDir == null) {
                continue;
            }
            for (VirtualFile child : resourceDir.getChildren()) {
                if (child.isDirectory() && ResourceFolderType.getFolderType(child.getName()) == resourceType) {
                    dirs.add(child);
                }
            }
        }
        return dirs;
    }

    // The values file that holds resources of the type, e.g. colors.xml.
    public static String getDefaultResourceFileName(ResourceType type) {
        return type.getName() + "s.xml";
    }
}
