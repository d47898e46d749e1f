// IDE stand-in: plain replacement of the IntelliJ Platform's PlatformDataKeys, only the members this plug-in calls.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;

public class PlatformDataKeys {
    public static final DataKey<Project> PROJECT = DataKey.create("project");
}
