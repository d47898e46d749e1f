/*
 * Splits one IDE progress bar into equal parts. Progress reported inside the current part is
 * scaled into that part's slice of the whole bar.
 */
package io.midemex.idea.plugin.common.io;

public class MultiPartProgressIndicator extends ProgressIndicator implements MultiPartProgressListener {

    private int totalParts;
    private volatile int currentPart;
    private double point;
    private volatile double doneFraction;

    public MultiPartProgressIndicator(com.intellij.openapi.progress.ProgressIndicator progressIndicator, int totalParts) {
        super(progressIndicator);
        setTotalParts(totalParts);
    }

    @Override
    public void setTotalParts(int totalParts) {
        this.totalParts = totalParts;
        // Width of one part: 4 parts give 0.25.
        point = 1d / totalParts;
        currentPart = 0;
    }

    @Override
    public void nextPart() {
        // Calls past the last part are ignored, so the base never moves beyond the start of the
        // last part.
        if (currentPart >= totalParts) return;
        currentPart++;
        doneFraction = point * (currentPart - 1);
        updateProgress(0, 1);
    }

    @Override
    public void updateProgress(int currentProgress, int maxProgress) {
        // Entering part 3 of 4 sets the base to 0.5, and progress 2 of 4 inside it shows 0.5 +
        // 0.25 * 2 / 4 = 0.625.
        updateProgress(doneFraction + point * currentProgress / maxProgress);
    }
}
