// IDE stand-in: plain replacement of the IntelliJ Platform's IdeFocusManager, only the members this plug-in calls.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;

import java.awt.Component;

public class IdeFocusManager {
    private static final IdeFocusManager instance = new IdeFocusManager();

    public static IdeFocusManager getInstance(Project project) {
        return instance;
    }

    public void requestFocus(Component component, boolean forced) {
        component.requestFocusInWindow();
    }
}
