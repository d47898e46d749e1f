// IDE stand-in: plain replacement of the IntelliJ Platform's ProjectManager, only the members this plug-in calls and the opening of a project on a folder.
package com.intellij.openapi.project;

import com.intellij.openapi.components.ProjectComponent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ProjectManager {
    private static final ProjectManager instance = new ProjectManager();

    private final List<Project> openProjects = new ArrayList<>();

    public static ProjectManager getInstance() {
        return instance;
    }

    public synchronized Project[] getOpenProjects() {
        return openProjects.toArray(new Project[0]);
    }

    /**
     * Opens the folder (created if missing) as a project: creates its components (initComponent) and
     * services, then calls the components' projectOpened.
     */
    public Project loadAndOpenProject(String path) {
        File folder = new File(path);
        folder.mkdirs();
        Project project = new Project(folder);
        synchronized (this) {
            openProjects.add(project);
        }
        project.createComponentsAndServices();
        for (Object component : project.getComponentInstances()) {
            if (component instanceof ProjectComponent) {
                ((ProjectComponent) component).projectOpened();
            }
        }
        return project;
    }

    /**
     * Calls the components' projectClosed and disposeComponent, then disposes the project.
     */
    public void closeProject(Project project) {
        // Always closes and returns nothing; the platform's closeProject returns whether it
        // closed.
        for (Object component : project.getComponentInstances()) {
            if (component instanceof ProjectComponent) {
                ((ProjectComponent) component).projectClosed();
                ((ProjectComponent) component).disposeComponent();
            }
        }
        synchronized (this) {
            openProjects.remove(project);
        }
        project.dispose();
    }
}
