// IDE stand-in: plain replacement of the IntelliJ Platform's ProjectComponent, only the members this plug-in calls.
package com.intellij.openapi.components;

public interface ProjectComponent extends BaseComponent {
    default void projectOpened() {
    }

    default void projectClosed() {
    }
}
