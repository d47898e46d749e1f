// IDE stand-in: plain replacement of the IntelliJ Platform's DataContext, only the members this plug-in calls.
package com.intellij.openapi.actionSystem;

public interface DataContext {
    Object getData(String dataId);
}
