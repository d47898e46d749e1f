// IDE stand-in: plain replacement of the IntelliJ Platform's ProgressIndicator, only the members this plug-in calls.
package com.intellij.openapi.progress;

public interface ProgressIndicator {
    void setIndeterminate(boolean indeterminate);

    void setFraction(double fraction);

    void cancel();

    boolean isCanceled();

    void checkCanceled() throws ProcessCanceledException;
}
