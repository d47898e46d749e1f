// IDE stand-in: plain replacement of the IntelliJ Platform's BaseComponent, only the members this plug-in calls.
package com.intellij.openapi.components;

public interface BaseComponent {
    default void initComponent() {
    }

    default void disposeComponent() {
    }

    default String getComponentName() {
        return getClass().getName();
    }
}
