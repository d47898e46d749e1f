package io.midemex.idea.plugin.common.thread;

import com.intellij.openapi.application.ApplicationManager;

/**
 * Runs run() inside a write action on the UI thread.
 */
public abstract class WriteActionRunner implements Runnable {

    @Override
    public abstract void run();

    public void start() {
        new ConditionalLaterInvocator() {
            @Override
            public void execute() {
                // Write actions belong on the UI thread, so start moves the work there before
                // running it.
                ApplicationManager.getApplication().runWriteAction(WriteActionRunner.this);
            }
        }.start();
    }
}
