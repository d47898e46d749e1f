// IDE stand-in: plain replacement of the IntelliJ Platform's FileUtilRt, only the members this plug-in calls.
package com.intellij.openapi.util.io;

public class FileUtilRt {
    // The text after the last dot of the name, or "" when there is none.
    public static String getExtension(String fileName) {
        int index = fileName.lastIndexOf('.');
        if (index < 0 || index < Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'))) {
            return "";
        }
        return fileName.substring(index + 1);
    }

    public static boolean extensionEquals(String filePath, String extension) {
        return getExtension(filePath).equalsIgnoreCase(extension);
    }
}
