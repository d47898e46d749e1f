/*
 * Adds part counting and advancing to the plain progress callback.
 */
package io.midemex.idea.plugin.common.io;

public interface MultiPartProgressListener extends ProgressListener {

    public void setTotalParts(int totalParts);

    public void nextPart();

}
