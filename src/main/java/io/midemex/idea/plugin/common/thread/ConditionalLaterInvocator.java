package io.midemex.idea.plugin.common.thread;

import com.intellij.openapi.application.ApplicationManager;

import javax.swing.SwingUtilities;

/**
 * Runs execute() on the UI thread: at once when already on it, otherwise later.
 */
public abstract class ConditionalLaterInvocator implements Runnable {

    public abstract void execute();

    /**
     * Lets the object be handed to invokeLater as a Runnable.
     */
    @Override
    public void run() {
        execute();
    }

    public void start() {
        // On the UI thread the work finishes before start returns; from any other thread start
        // returns at once.
        if (SwingUtilities.isEventDispatchThread()) {
            execute();
        } else {
            ApplicationManager.getApplication().invokeLater(this);
        }
    }
}
