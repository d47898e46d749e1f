// IDE stand-in: plain replacement of the IntelliJ Platform's FileType, only the members this plug-in calls.
package com.intellij.openapi.fileTypes;

public interface FileType {
    String getName();
}
