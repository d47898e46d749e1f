// IDE stand-in: plain replacement of the IntelliJ Platform's VirtualFile (a java.io.File underneath), only the members this plug-in calls.
package com.intellij.openapi.vfs;

import com.intellij.openapi.util.io.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Each call wraps a java.io.File afresh and reads or writes the disk at once, unlike the IDE's
 * VirtualFile, which works from a cached snapshot that needs a refresh to see outside changes; the
 * IDE's create and write methods must also run inside a write action, which nothing here checks.
 */
public class VirtualFile {
    private final File file;

    VirtualFile(File file) {
        this.file = file.getAbsoluteFile();
    }

    public String getPath() {
        return FileUtil.toSystemIndependentName(file.getPath());
    }

    public String getCanonicalPath() {
        try {
            return FileUtil.toSystemIndependentName(file.getCanonicalPath());
        } catch (IOException e) {
            return getPath();
        }
    }

    public String getName() {
        return file.getName();
    }

    // The text after the last dot of the name, or null when there is none.
    public String getExtension() {
        int index = getName().lastIndexOf('.');
        return index < 0 ? null : getName().substring(index + 1);
    }

    public String getNameWithoutExtension() {
        return FileUtil.getNameWithoutExtension(getName());
    }

    public VirtualFile getParent() {
        File parent = file.getParentFile();
        return parent == null ? null : new VirtualFile(parent);
    }

    public VirtualFile[] getChildren() {
        File[] files = file.listFiles();
        if (files == null) {
            return new VirtualFile[0];
        }
        VirtualFile[] children = new VirtualFile[files.length];
        for (int i = 0; i < files.length; i++) {
            children[i] = new VirtualFile(files[i]);
        }
        return children;
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    public boolean exists() {
        return file.exists();
    }

    public VirtualFile findChild(String name) {
        File child = new File(file, name);
        return child.exists() ? new VirtualFile(child) : null;
    }

    public VirtualFile findOrCreateChildData(Object requestor, String name) throws IOException {
        File child = new File(file, name);
        if (!child.exists() && !child.createNewFile()) {
            throw new IOException("Cannot create file " + child);
        }
        return new VirtualFile(child);
    }

    public VirtualFile createChildDirectory(Object requestor, String name) throws IOException {
        File child = new File(file, name);
        if (!child.isDirectory() && !child.mkdirs()) {
            throw new IOException("Cannot create directory " + child);
        }
        return new VirtualFile(child);
    }

    public void setWritable(boolean writable) throws IOException {
        if (!file.setWritable(writable)) {
            throw new IOException("Cannot change the write access of " + file);
        }
    }

    public InputStream getInputStream() throws IOException {
        return new FileInputStream(file);
    }

    public OutputStream getOutputStream(Object requestor) throws IOException {
        return new FileOutputStream(file);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof VirtualFile && file.equals(((VirtualFile) o).file);
    }

    @Override
    public int hashCode() {
        return file.hashCode();
    }

    @Override
    public String toString() {
        return "file://" + getPath();
    }
}
