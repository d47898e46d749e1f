// IDE stand-in: plain replacement of the IntelliJ Platform's ToolWindowManager: the tool windows of a project by id.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Registering an id that is already present silently replaces the earlier window here, while the
 * IDE refuses a duplicate id with an IllegalArgumentException.
 */
public class ToolWindowManager {
    private static final Map<Project, ToolWindowManager> managers = new WeakHashMap<>();

    private final Project project;
    private final Map<String, ToolWindow> toolWindows = new LinkedHashMap<>();

    private ToolWindowManager(Project project) {
        this.project = project;
    }

    public static ToolWindowManager getInstance(Project project) {
        synchronized (managers) {
            return managers.computeIfAbsent(project, ToolWindowManager::new);
        }
    }

    public synchronized ToolWindow registerToolWindow(String id, boolean canCloseContent, ToolWindowAnchor anchor) {
        ToolWindow toolWindow = new ToolWindow(project, id, canCloseContent, anchor);
        toolWindows.put(id, toolWindow);
        return toolWindow;
    }

    public synchronized ToolWindow getToolWindow(String id) {
        return toolWindows.get(id);
    }

    public synchronized String[] getToolWindowIds() {
        return toolWindows.keySet().toArray(new String[0]);
    }
}
