// IDE stand-in: plain replacement of the IntelliJ Platform's FileStatus, only the members this plug-in calls.
package com.intellij.openapi.vcs;

public final class FileStatus {
    public static final FileStatus NOT_CHANGED = new FileStatus("NOT_CHANGED");
    public static final FileStatus UNKNOWN = new FileStatus("UNKNOWN");

    private final String id;

    private FileStatus(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
