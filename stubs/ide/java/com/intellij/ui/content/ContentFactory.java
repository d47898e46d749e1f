// IDE stand-in: plain replacement of the IntelliJ Platform's ContentFactory, only the members this plug-in calls.
package com.intellij.ui.content;

import com.intellij.openapi.project.Project;

import javax.swing.JComponent;

public class ContentFactory {
    private static final ContentFactory instance = new ContentFactory();

    public Content createContent(JComponent component, String displayName, boolean isLockable) {
        return new Content(component, displayName);
    }

    public ContentManager createContentManager(boolean canCloseContents, Project project) {
        return new ContentManager();
    }

    public static class SERVICE {
        public static ContentFactory getInstance() {
            return instance;
        }
    }
}
