// IDE stand-in: plain replacement of the IntelliJ Platform's ProcessCanceledException, only the members this plug-in calls.
package com.intellij.openapi.progress;

public class ProcessCanceledException extends RuntimeException {
    public ProcessCanceledException() {
    }
}
