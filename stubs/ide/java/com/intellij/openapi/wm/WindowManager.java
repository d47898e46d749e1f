// IDE stand-in: plain replacement of the IntelliJ Platform's WindowManager: a project's frame is the window that holds its tool windows.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;

import java.awt.Frame;
import java.awt.Window;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * A project gets a frame here only once one of its tool windows sits in a JFrame; otherwise
 * getIdeFrame gives null, whereas the IDE gives the project's own frame.
 */
public class WindowManager {
    private static final WindowManager instance = new WindowManager();

    public static WindowManager getInstance() {
        return instance;
    }

    public IdeFrame getIdeFrame(Project project) {
        ToolWindowManager manager = ToolWindowManager.getInstance(project);
        for (String id : manager.getToolWindowIds()) {
            Window window = SwingUtilities.getWindowAncestor(manager.getToolWindow(id).getComponent());
            if (window instanceof JFrame) {
                return () -> ((JFrame) window).getRootPane();
            }
        }
        return null;
    }

    public JFrame findVisibleFrame() {
        for (Frame frame : Frame.getFrames()) {
            if (frame instanceof JFrame && frame.isVisible()) {
                return (JFrame) frame;
            }
        }
        return null;
    }
}
