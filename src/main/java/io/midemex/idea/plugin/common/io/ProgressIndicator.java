/*
 * Adapts an IntelliJ progress indicator to the plugin's progress callback. It switches the
 * indicator to determinate mode and turns counts into fractions.
 */
package io.midemex.idea.plugin.common.io;

public class ProgressIndicator implements ProgressListener {

    private com.intellij.openapi.progress.ProgressIndicator indicator;

    public ProgressIndicator(com.intellij.openapi.progress.ProgressIndicator indicator) {
        this.indicator = indicator;
        this.indicator.setIndeterminate(false);
    }

    @Override
    public void updateProgress(int currentProgress, int maxProgress) {
        updateProgress((double) currentProgress / maxProgress);
    }

    protected void updateProgress(double fraction) {
        // Throws the platform's cancellation exception if the user cancelled, so work stops at its
        // next progress report.
        indicator.checkCanceled();
        indicator.setFraction(fraction);
    }
}
