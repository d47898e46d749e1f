// IDE stand-in: plain replacement of the IntelliJ Platform's LocalChangeList, a named list that records the files added to it.
package com.intellij.openapi.vcs.changes;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

public class LocalChangeList {
    private final String name;
    private final List<VirtualFile> files = new ArrayList<>();

    LocalChangeList(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public synchronized List<VirtualFile> getFiles() {
        return new ArrayList<>(files);
    }

    synchronized void add(VirtualFile file) {
        if (!files.contains(file)) {
            files.add(file);
        }
    }
}
