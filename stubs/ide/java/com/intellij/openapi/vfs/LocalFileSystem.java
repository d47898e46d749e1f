// IDE stand-in: plain replacement of the IntelliJ Platform's LocalFileSystem, only the members this plug-in calls.
package com.intellij.openapi.vfs;

import java.io.File;
import java.util.Collection;

public class LocalFileSystem {
    private static final LocalFileSystem INSTANCE = new LocalFileSystem();

    public static LocalFileSystem getInstance() {
        return INSTANCE;
    }

    // The virtual files read the disk directly, so there is nothing to refresh.
    public void refresh(boolean asynchronous) {
    }

    /**
     * Empty for the same reason as refresh.
     */
    public void refreshIoFiles(Collection<File> files) {
    }

    public VirtualFile findFileByIoFile(File file) {
        return file.exists() ? new VirtualFile(file) : null;
    }
}
