// IDE stand-in: plain replacement of the Android plug-in's AndroidModuleModel, the members that the plug-in reaches by reflection.
package com.android.tools.idea.gradle.project.model;

import com.intellij.openapi.module.Module;

import java.io.File;

public class AndroidModuleModel {
    private final File rootDirPath;

    private AndroidModuleModel(File rootDirPath) {
        this.rootDirPath = rootDirPath;
    }

    // The model of the module's folder, which is the project folder.
    public static AndroidModuleModel get(Module module) {
        String basePath = module.getProject().getBasePath();
        return basePath == null ? null : new AndroidModuleModel(new File(basePath));
    }

    public File getRootDirPath() {
        return rootDirPath;
    }
}
