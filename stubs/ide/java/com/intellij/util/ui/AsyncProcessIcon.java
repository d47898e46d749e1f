// IDE stand-in: plain replacement of the IntelliJ Platform's AsyncProcessIcon, only the members this plug-in calls.
package com.intellij.util.ui;

public class AsyncProcessIcon extends AnimatedIcon {
    public AsyncProcessIcon(String name) {
        this(16);
    }

    private AsyncProcessIcon(int size) {
        super(size);
    }

    public static class Big extends AsyncProcessIcon {
        public Big(String name) {
            super(32);
        }
    }
}
