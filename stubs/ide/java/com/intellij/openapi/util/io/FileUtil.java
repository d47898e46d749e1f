// IDE stand-in: plain replacement of the IntelliJ Platform's FileUtil, only the members this plug-in calls.
package com.intellij.openapi.util.io;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileUtil extends FileUtilRt {
    public static void copy(File fromFile, File toFile) throws IOException {
        createParentDirs(toFile);
        Files.copy(fromFile.toPath(), toFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    public static boolean createDirectory(File path) {
        return path.isDirectory() || path.mkdirs();
    }

    public static boolean createParentDirs(File file) {
        File parentPath = file.getParentFile();
        return parentPath == null || createDirectory(parentPath);
    }

    public static boolean createIfDoesntExist(File file) {
        if (file.exists()) {
            return true;
        }
        try {
            return createParentDirs(file) && file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    public static void rename(File source, File target) throws IOException {
        createParentDirs(target);
        Files.move(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    // Deletes a file or a whole folder; true when nothing is left.
    public static boolean delete(File file) {
        // listFiles follows a symbolic link to a folder, so this stub also empties the folder the
        // link points to, which the IntelliJ Platform's delete does not.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete() || !file.exists();
    }

    public static void writeToFile(File file, String text) throws IOException {
        createParentDirs(file);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    public static String loadTextAndClose(Reader reader) throws IOException {
        try {
            StringBuilder sb = new StringBuilder();
            char[] buffer = new char[8192];
            int read;
            while ((read = reader.read(buffer)) > 0) {
                sb.append(buffer, 0, read);
            }
            return sb.toString();
        } finally {
            reader.close();
        }
    }

    public static String getNameWithoutExtension(File file) {
        return getNameWithoutExtension(file.getName());
    }

    public static String getNameWithoutExtension(String name) {
        int i = name.lastIndexOf('.');
        return i < 0 ? name : name.substring(0, i);
    }

    public static String toSystemIndependentName(String fileName) {
        return fileName.replace('\\', '/');
    }
}
