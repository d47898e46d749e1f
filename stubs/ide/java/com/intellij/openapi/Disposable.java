// IDE stand-in: plain replacement of the IntelliJ Platform's Disposable, only the members this plug-in calls.
package com.intellij.openapi;

public interface Disposable {
    void dispose();
}
