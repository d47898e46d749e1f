// IDE stand-in: plain replacement of the IntelliJ Platform's FileChooser: a JFileChooser.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.WindowManager;

import java.awt.GraphicsEnvironment;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * The descriptor's title, description and files-or-folders choice drive a Swing JFileChooser; a
 * headless run returns null without showing anything.
 */
public class FileChooser {
    public static VirtualFile chooseFile(FileChooserDescriptor descriptor, Project project, VirtualFile toSelect) {
        if (GraphicsEnvironment.isHeadless()) {
            return null;
        }
        File start = toSelect != null ? new File(toSelect.getPath()) : project != null ? new File(project.getBasePath()) : null;
        JFileChooser chooser = new JFileChooser(start);
        chooser.setDialogTitle(descriptor.getTitle());
        chooser.setApproveButtonToolTipText(descriptor.getDescription());
        chooser.setFileSelectionMode(!descriptor.isChooseFolders() ? JFileChooser.FILES_ONLY
                : descriptor.isChooseFiles() ? JFileChooser.FILES_AND_DIRECTORIES : JFileChooser.DIRECTORIES_ONLY);
        if (chooser.showOpenDialog(WindowManager.getInstance().findVisibleFrame()) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        return LocalFileSystem.getInstance().findFileByIoFile(chooser.getSelectedFile());
    }
}
