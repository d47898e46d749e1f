/*
 * Callback that receives progress as a count done out of a maximum.
 */
package io.midemex.idea.plugin.common.io;

public interface ProgressListener {
    public void updateProgress(int currentProgress, int maxProgress);
}
