// IDE stand-in: plain replacement of the IntelliJ Platform's Version, only the members this plug-in calls.
package com.intellij.openapi.util;

public class Version {
    public final int major;
    public final int minor;
    public final int bugfix;

    public Version(int major, int minor, int bugfix) {
        this.major = major;
        this.minor = minor;
        this.bugfix = bugfix;
    }

    @Override
    public String toString() {
        return major + "." + minor + "." + bugfix;
    }
}
