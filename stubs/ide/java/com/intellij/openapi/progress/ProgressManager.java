// IDE stand-in: plain replacement of the IntelliJ Platform's ProgressManager: runs a task on a pooled thread, then its callbacks on the Swing thread.
package com.intellij.openapi.progress;

import com.intellij.openapi.project.Project;

import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.jetbrains.ide.PooledThreadExecutor;

public class ProgressManager {
    private static final ProgressManager instance = new ProgressManager();
    private static final ThreadLocal<ProgressIndicator> indicators = new ThreadLocal<>();

    public static ProgressManager getInstance() {
        return instance;
    }

    public void run(Task task) {
        // No indicator is registered for this thread, so getProgressIndicator inside task.run
        // gives null, unlike the platform.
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

    public ProgressIndicator getProgressIndicator() {
        return indicators.get();
    }

    /**
     * Runs the process on a pooled thread and returns when it ends. On the Swing thread, events are
     * dispatched meanwhile, as under the platform's modal progress dialog.
     */
    public boolean runProcessWithProgressSynchronously(Runnable process, String title, boolean canBeCanceled, Project project) {
        Future<?> done = PooledThreadExecutor.INSTANCE.submit(() -> {
            indicators.set(new EmptyProgressIndicator());
            try {
                process.run();
            } finally {
                indicators.remove();
            }
        });
        if (SwingUtilities.isEventDispatchThread()) {
            SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
            Timer timer = new Timer(50, e -> {
                if (done.isDone()) {
                    loop.exit();
                }
            });
            timer.start();
            loop.enter();
            timer.stop();
        }
        try {
            done.get();
        } catch (InterruptedException e) {
            throw new ProcessCanceledException();
        } catch (ExecutionException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
        }
        // Always true in this stub, since no dialog is shown and title and canBeCanceled are
        // ignored; the platform returns false when the user cancels.
        return true;
    }
}
