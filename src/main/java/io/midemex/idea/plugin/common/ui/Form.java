package io.midemex.idea.plugin.common.ui;

import com.intellij.openapi.Disposable;

import javax.swing.JComponent;

/**
 * A generic form for the UI toolwindow scope.
 */
public interface Form extends Disposable {
    /**
     * The root Swing component of the form, to be placed into a toolwindow or dialog.
     */
    JComponent getComponent();

}
