/*
 * Per-project component that owns a private Guava event bus, a WorkbenchInfo built at
 * construction, and the tool window's main panel. The static helpers find the component through
 * the IDE project and register, unregister or post on its bus, so listeners and posters meet only
 * within one project. projectOpened builds the main panel, registers the right-side tool window
 * that shows it and starts the version check. projectClosed disposes the panel's form and clears
 * the panel, after which getMainPanel returns null.
 */
package io.midemex.idea.plugin.toolwindow;

import com.google.common.eventbus.EventBus;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowAnchor;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;

import icons.MidemexIcons;

import io.midemex.idea.plugin.Midemex;
import io.midemex.idea.plugin.common.AbstractProjectComponent;
import io.midemex.idea.plugin.toolwindow.ui.MidemexMainPanel;
import io.midemex.idea.plugin.toolwindow.ui.MidemexToolWindowForm;
import io.midemex.idea.plugin.workbench.WorkbenchInfo;

import org.jetbrains.annotations.NotNull;

/**
 * The per-project part of the plug-in: the project's own event bus, the workbench state and the
 * "Midemex" tool window with its main panel.
 */
public class MidemexManager extends AbstractProjectComponent {

    /**
     * Guava's default EventBus delivers on the posting thread before post returns, and it logs
     * handler exceptions instead of passing them to the poster.
     */
    private final EventBus eventBus = new EventBus();
    private final WorkbenchInfo workbenchInfo;
    private MidemexMainPanel mainPanel;

    public MidemexManager(Project project) {
        super(project);
        workbenchInfo = new WorkbenchInfo(project);
    }

    public static MidemexManager getInstance(Project project) {
        return project.getComponent(MidemexManager.class);
    }

    public static void registerEventListener(@NotNull Project project, @NotNull Object object) {
        getInstance(project).eventBus.register(object);
    }

    /**
     * Guava throws when asked to unregister an object that is not registered; the exception is
     * swallowed so that a repeated unregister does nothing.
     */
    public static void unregisterEventListener(@NotNull Project project, @NotNull Object object) {
        try {
            getInstance(project).eventBus.unregister(object);
        } catch (Exception ignored) {
        }
    }

    public static void postEvent(@NotNull Project project, @NotNull Object event) {
        getInstance(project).eventBus.post(event);
    }

    @NotNull
    @Override
    public String getComponentName() {
        return "Midemex.Project.MidemexManager";
    }

    @Override
    public void projectOpened() {
        mainPanel = new MidemexMainPanel(getProject());

        // The false argument keeps the tool window's content tab from being closed.
        ToolWindow toolWindow = ToolWindowManager.getInstance(getProject())
                .registerToolWindow(Midemex.TOOL_WINDOW_ID, false, ToolWindowAnchor.RIGHT);
        toolWindow.setIcon(MidemexIcons.MIDEMEX_TOOLWINDOW);
        Content content = ContentFactory.SERVICE.getInstance().createContent(mainPanel, "", false);
        toolWindow.getContentManager().addContent(content);
        Midemex.getInstance().startVersionCheck();
    }

    @Override
    public void projectClosed() {
        // Null if projectOpened never ran or the project was already closed, so a second close
        // does nothing.
        if (mainPanel != null) {
            Disposer.dispose(mainPanel.getForm());
            mainPanel = null;
        }
    }

    public MidemexMainPanel getMainPanel() {
        return mainPanel;
    }

    public MidemexToolWindowForm getToolWindowForm() {
        return mainPanel.getForm();
    }

    public WorkbenchInfo getWorkbenchInfo() {
        return workbenchInfo;
    }
}
