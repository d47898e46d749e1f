// IDE stand-in: plain replacement of the IntelliJ Platform's Editor, only the members this plug-in calls.
package com.intellij.openapi.editor;

import com.intellij.openapi.project.Project;

import javax.swing.JComponent;

public interface Editor {
    Document getDocument();

    // The whole editor (the text in a scroll pane).
    JComponent getComponent();

    // The text component itself.
    JComponent getContentComponent();

    Project getProject();
}
