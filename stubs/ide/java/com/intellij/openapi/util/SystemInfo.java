// IDE stand-in: plain replacement of the IntelliJ Platform's SystemInfo, only the members this plug-in calls.
package com.intellij.openapi.util;

public class SystemInfo {
    public static final String OS_NAME = System.getProperty("os.name");
    public static final String OS_VERSION = System.getProperty("os.version").toLowerCase();
    public static final String OS_ARCH = System.getProperty("os.arch");
    public static final String JAVA_VERSION = System.getProperty("java.version");
    public static final String JAVA_RUNTIME_VERSION = System.getProperty("java.runtime.version");
    public static final boolean isMac = OS_NAME.toLowerCase().startsWith("mac");

    private SystemInfo() {}
}
