// IDE stand-in: plain replacement of the IntelliJ Platform's ProgressManager: runs a task on a pooled thread, then its callbacks on the Swing thread.
package com.intellij.openapi.progress;

import javax.swing.SwingUtilities;

import org.jetbrains.ide.PooledThreadExecutor;

public class ProgressManager {
    private static final ProgressManager instance = new ProgressManager();

    public static ProgressManager getInstance() {
        return instance;
    }

    public void run(Task task) {
        PooledThreadExecutor.INSTANCE.execute(() -> {
            ProgressIndicator indicator = new EmptyProgressIndicator();
            Throwable error = null;
            try {
                task.run(indicator);
            } catch (ProcessCanceledException e) {
                indicator.cancel();
            } catch (Throwable t) {
                error = t;
            }
            final Throwable finalError = error;
            SwingUtilities.invokeLater(() -> {
                try {
                    if (indicator.isCanceled()) {
                        task.onCancel();
                    } else if (finalError != null) {
                        task.onThrowable(finalError);
                    } else {
                        task.onSuccess();
                    }
                } finally {
                    task.onFinished();
                }
            });
        });
    }
}
