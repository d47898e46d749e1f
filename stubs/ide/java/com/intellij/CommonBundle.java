// IDE stand-in: plain replacement of the IntelliJ Platform's CommonBundle, only the members this plug-in calls.
package com.intellij;

public class CommonBundle {
    public static String getCloseButtonText() {
        return "Close";
    }
}
