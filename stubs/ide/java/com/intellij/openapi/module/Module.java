// IDE stand-in: plain replacement of the IntelliJ Platform's Module: the one module of a project, on its folder.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;

public class Module {
    private final Project project;

    Module(Project project) {
        this.project = project;
    }

    public String getName() {
        return project.getName();
    }

    public Project getProject() {
        return project;
    }

    public VirtualFile getModuleFile() {
        return LocalFileSystem.getInstance().findFileByIoFile(new File(project.getBasePath(), getName() + ".iml"));
    }
}
