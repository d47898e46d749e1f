// IDE stand-in: plain replacement of the IntelliJ Platform's ApplicationInfoEx, only the members this plug-in calls.
package com.intellij.openapi.application.ex;

import com.intellij.openapi.application.ApplicationInfo;

public abstract class ApplicationInfoEx extends ApplicationInfo {
    public static ApplicationInfoEx getInstanceEx() {
        return (ApplicationInfoEx) getInstance();
    }
}
