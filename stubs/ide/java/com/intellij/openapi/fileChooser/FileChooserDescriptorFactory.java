// IDE stand-in: plain replacement of the IntelliJ Platform's FileChooserDescriptorFactory, only the members this plug-in calls.
package com.intellij.openapi.fileChooser;

public class FileChooserDescriptorFactory {
    public static FileChooserDescriptor createSingleFolderDescriptor() {
        return new FileChooserDescriptor(false, true);
    }
}
