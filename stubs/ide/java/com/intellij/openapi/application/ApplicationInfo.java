// IDE stand-in: plain replacement of the IntelliJ Platform's ApplicationInfo, only the members this plug-in calls.
package com.intellij.openapi.application;

import com.intellij.openapi.application.impl.ApplicationInfoImpl;
import com.intellij.openapi.util.BuildNumber;

public abstract class ApplicationInfo {
    private static ApplicationInfo instance;

    public static synchronized ApplicationInfo getInstance() {
        if (instance == null) {
            instance = new ApplicationInfoImpl();
        }
        return instance;
    }

    public abstract String getMajorVersion();

    public abstract String getMinorVersion();

    public abstract BuildNumber getBuild();
}
