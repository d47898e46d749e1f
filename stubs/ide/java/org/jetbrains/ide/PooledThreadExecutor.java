// IDE stand-in: plain replacement of the IntelliJ Platform's PooledThreadExecutor, only the members this plug-in calls.
package org.jetbrains.ide;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PooledThreadExecutor {
    public static final ExecutorService INSTANCE = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "Pooled thread");
        t.setDaemon(true);
        return t;
    });

    private PooledThreadExecutor() {
    }
}
