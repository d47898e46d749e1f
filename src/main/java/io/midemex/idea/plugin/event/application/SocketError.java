/*
 * Wraps the Exception given to the constructor so it can be read back through getException.
 */
package io.midemex.idea.plugin.event.application;

public class SocketError {
    private Exception exception;

    public SocketError(Exception exception) {
        this.exception = exception;
    }

    public Exception getException() {
        return exception;
    }
}
