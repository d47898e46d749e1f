package io.midemex.idea.plugin.common;

import com.intellij.openapi.components.ProjectComponent;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the plug-in's project components: keeps the project and gives every life-cycle call an
 * empty default.
 */
public abstract class AbstractProjectComponent implements ProjectComponent {

    private final Project project;

    /**
     * The project is stored once and can never be replaced.
     */
    protected AbstractProjectComponent(Project project) {
        this.project = project;
    }

    public Project getProject() {
        return project;
    }

    @Override
    public void initComponent() {
    }

    @Override
    public void disposeComponent() {
    }

    @NotNull
    @Override
    public String getComponentName() {
        // Uses the runtime subclass name, so each concrete component gets its own distinct name.
        return getClass().getName();
    }

    @Override
    public void projectOpened() {
    }

    @Override
    public void projectClosed() {
    }
}
