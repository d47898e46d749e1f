// IDE stand-in: plain replacement of the IntelliJ Platform's ModuleUtil, only the members this plug-in calls.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class ModuleUtil {
    public static Module findModuleForFile(VirtualFile file, Project project) {
        // A plain path-prefix test, unlike the platform's lookup through the project file index.
        if (file == null || !(file.getPath() + "/").startsWith(project.getBasePath() + "/")) {
            return null;
        }
        return ModuleManager.getInstance(project).getModules()[0];
    }
}
