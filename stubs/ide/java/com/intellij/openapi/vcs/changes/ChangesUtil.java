// IDE stand-in: plain replacement of the IntelliJ Platform's ChangesUtil: every file under the project folder is under version control.
package com.intellij.openapi.vcs.changes;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.AbstractVcs;
import com.intellij.openapi.vfs.VirtualFile;

public class ChangesUtil {
    private static final AbstractVcs VCS = new AbstractVcs("Local");

    private ChangesUtil() {}

    public static AbstractVcs getVcsForFile(VirtualFile file, Project project) {
        String basePath = project.getBasePath();
        if (basePath == null || !(file.getPath() + "/").startsWith(basePath.replace('\\', '/') + "/")) {
            return null;
        }
        return VCS;
    }
}
