// IDE stand-in: plain replacement of the IntelliJ Platform's IOUtil, only the members this plug-in calls.
package com.intellij.util.io;

import com.intellij.openapi.util.io.FileUtil;

import java.io.File;

public class IOUtil {
    private IOUtil() {}

    // Deletes every file or folder beside the given one whose name starts with its name, itself included.
    public static void deleteAllFilesStartingWith(File file) {
        final String baseName = file.getName();
        File parentFile = file.getParentFile();
        File[] files = parentFile == null ? null : parentFile.listFiles((dir, name) -> name.startsWith(baseName));
        if (files != null) {
            for (File f : files) {
                FileUtil.delete(f);
            }
        }
    }
}
