// IDE stand-in: plain replacement of the IntelliJ Platform's PersistentStateComponent, only the members this plug-in calls.
package com.intellij.openapi.components;

public interface PersistentStateComponent<T> {
    T getState();

    void loadState(T state);
}
