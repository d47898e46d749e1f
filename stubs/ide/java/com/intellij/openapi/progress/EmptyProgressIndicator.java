// IDE stand-in: plain replacement of the IntelliJ Platform's EmptyProgressIndicator: a progress indicator that keeps its state and shows nothing.
package com.intellij.openapi.progress;

public class EmptyProgressIndicator implements ProgressIndicator {
    private volatile boolean canceled;

    @Override
    public void setIndeterminate(boolean indeterminate) {
    }

    @Override
    public void setFraction(double fraction) {
    }

    @Override
    public void cancel() {
        canceled = true;
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public void checkCanceled() throws ProcessCanceledException {
        if (canceled) {
            throw new ProcessCanceledException();
        }
    }
}
