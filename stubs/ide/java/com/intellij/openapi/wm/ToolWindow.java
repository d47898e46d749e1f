// IDE stand-in: plain replacement of the IntelliJ Platform's ToolWindow: an id, an anchor, an icon and a panel of contents.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;
import com.intellij.ui.content.ContentFactory;
import com.intellij.ui.content.ContentManager;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * Here setIcon only stores the icon, while in the IDE it also changes the icon shown on the tool
 * window's button.
 */
public class ToolWindow {
    private final String id;
    private final ToolWindowAnchor anchor;
    private final ContentManager contentManager;
    private Icon icon;

    ToolWindow(Project project, String id, boolean canCloseContent, ToolWindowAnchor anchor) {
        this.id = id;
        this.anchor = anchor;
        this.contentManager = ContentFactory.SERVICE.getInstance().createContentManager(canCloseContent, project);
    }

    public String getId() {
        return id;
    }

    public ToolWindowAnchor getAnchor() {
        return anchor;
    }

    public ContentManager getContentManager() {
        return contentManager;
    }

    public JComponent getComponent() {
        return contentManager.getComponent();
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }
}
