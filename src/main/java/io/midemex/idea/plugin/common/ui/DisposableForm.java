package io.midemex.idea.plugin.common.ui;

/**
 * This abstract class provide the basic Form disposing capabilities.
 */
public abstract class DisposableForm implements Form {

    private boolean disposed;

    public boolean isDisposed() {
        return disposed;
    }

    @Override
    public void dispose() {
        this.disposed = true;
    }

}
