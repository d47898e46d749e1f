// IDE stand-in: plain replacement of the IntelliJ Platform's DataManager: a component's project is the one whose tool window (or window) holds it, else the only open project.
package com.intellij.ide;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.wm.ToolWindowManager;

import java.awt.Component;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class DataManager {
    private static final DataManager instance = new DataManager();

    public static DataManager getInstance() {
        return instance;
    }

    public DataContext getDataContext(Component component) {
        // Only the project key gets an answer here and every other data id gives null, while the
        // platform asks the data providers of the component and of its parents.
        return dataId -> PlatformDataKeys.PROJECT.getName().equals(dataId) ? findProject(component) : null;
    }

    private static Project findProject(Component component) {
        Project[] projects = ProjectManager.getInstance().getOpenProjects();
        for (Project project : projects) {
            ToolWindowManager manager = ToolWindowManager.getInstance(project);
            for (String id : manager.getToolWindowIds()) {
                JComponent toolWindowComponent = manager.getToolWindow(id).getComponent();
                Component c = component;
                while (c != null && c != toolWindowComponent) {
                    c = c instanceof JPopupMenu ? ((JPopupMenu) c).getInvoker() : c.getParent();
                }
                if (c != null) {
                    return project;
                }
                Window toolWindowWindow = SwingUtilities.getWindowAncestor(toolWindowComponent);
                Window w = component instanceof Window ? (Window) component
                        : component != null ? SwingUtilities.getWindowAncestor(component) : null;
                for (; w != null && toolWindowWindow != null; w = w.getOwner()) {
                    if (w == toolWindowWindow) {
                        return project;
                    }
                }
            }
        }
        return projects.length == 1 ? projects[0] : null;
    }
}
