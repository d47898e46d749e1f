// IDE stand-in: plain replacement of the IntelliJ Platform's FileChooserDescriptor, only the members this plug-in calls.
package com.intellij.openapi.fileChooser;

/**
 * Keeps only the files-or-folders choice, title and description, without the platform's file
 * filters.
 */
public class FileChooserDescriptor {
    private final boolean chooseFiles;
    private final boolean chooseFolders;
    private String title;
    private String description;

    public FileChooserDescriptor(boolean chooseFiles, boolean chooseFolders) {
        this.chooseFiles = chooseFiles;
        this.chooseFolders = chooseFolders;
    }

    public FileChooserDescriptor withTitle(String title) {
        this.title = title;
        return this;
    }

    public FileChooserDescriptor withDescription(String description) {
        this.description = description;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public boolean isChooseFiles() {
        return chooseFiles;
    }

    public boolean isChooseFolders() {
        return chooseFolders;
    }
}
