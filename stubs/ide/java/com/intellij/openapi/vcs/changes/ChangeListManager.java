// IDE stand-in: plain replacement of the IntelliJ Platform's ChangeListManager, one per project, only the members this plug-in calls.
package com.intellij.openapi.vcs.changes;

import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.WeakHashMap;

public abstract class ChangeListManager {
    private static final Map<Project, ChangeListManagerImpl> managers = new WeakHashMap<>();

    public static ChangeListManager getInstance(Project project) {
        synchronized (managers) {
            return managers.computeIfAbsent(project, p -> new ChangeListManagerImpl());
        }
    }

    public abstract LocalChangeList getDefaultChangeList();
}
