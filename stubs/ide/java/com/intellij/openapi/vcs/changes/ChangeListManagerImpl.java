// IDE stand-in: plain replacement of the IntelliJ Platform's ChangeListManagerImpl, only the members this plug-in calls.
package com.intellij.openapi.vcs.changes;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;

public class ChangeListManagerImpl extends ChangeListManager {
    private final LocalChangeList defaultList = new LocalChangeList("Default");

    ChangeListManagerImpl() {
    }

    @Override
    public LocalChangeList getDefaultChangeList() {
        return defaultList;
    }

    /**
     * Only records the files in the list and prints them; no file is put under version control,
     * unlike the platform.
     */
    public void addUnversionedFiles(LocalChangeList list, List<VirtualFile> files) {
        for (VirtualFile file : files) {
            list.add(file);
            System.out.println("VCS: added " + file.getPath() + " to change list " + list.getName());
        }
    }
}
