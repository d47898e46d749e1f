// IDE stand-in: plain replacement of the Android plug-in's FileDescriptionUtils, only the members this plug-in calls.
package org.jetbrains.android.dom;

import com.android.resources.ResourceFolderType;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;

import java.util.Collection;

public class FileDescriptionUtils {
    private FileDescriptionUtils() {}

    // True when the file lies in a resource folder of that type (e.g. layout, layout-land) and,
    // when root tags are given, its root tag is one of them.
    public static boolean isResourceOfTypeWithRootTag(XmlFile file, ResourceFolderType folderType, Collection<String> rootTags) {
        VirtualFile virtualFile = file.getVirtualFile();
        VirtualFile parent = virtualFile == null ? null : virtualFile.getParent();
        if (parent == null || ResourceFolderType.getFolderType(parent.getName()) != folderType) {
            return false;
        }
        XmlTag rootTag = file.getRootTag();
        return rootTags.isEmpty() || (rootTag != null && rootTags.contains(rootTag.getName()));
    }
}
