// IDE stand-in: plain replacement of the IntelliJ Platform's Project: a project on a folder, with the project components and services of plugin.xml.
package com.intellij.openapi.project;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;

/**
 * Project is a class in this stub, not an interface as in the platform, built on an absolute
 * folder path whose last name is the project name.
 */
public class Project extends ComponentManager implements Disposable {
    private final File folder;
    private volatile boolean disposed;

    Project(File folder) {
        super(Application.collect("project-components", null), Application.collect(null, "projectService"));
        this.folder = folder.getAbsoluteFile();
    }

    @Override
    protected Object getConstructorArgument() {
        return this;
    }

    public String getName() {
        return folder.getName();
    }

    public String getBasePath() {
        return folder.getPath().replace(File.separatorChar, '/');
    }

    public VirtualFile getBaseDir() {
        return LocalFileSystem.getInstance().findFileByIoFile(folder);
    }

    public String getLocationHash() {
        return getName() + Integer.toHexString(getBasePath().hashCode());
    }

    public boolean isDisposed() {
        return disposed;
    }

    @Override
    public void dispose() {
        disposed = true;
    }

    @Override
    public String toString() {
        return "Project " + getBasePath();
    }
}
