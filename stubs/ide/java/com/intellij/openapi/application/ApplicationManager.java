// IDE stand-in: plain replacement of the IntelliJ Platform's ApplicationManager, only the members this plug-in calls.
package com.intellij.openapi.application;

public class ApplicationManager {
    private static Application application;

    /**
     * Creates the application on first call, while the platform's returns the one set at start-up.
     */
    public static synchronized Application getApplication() {
        if (application == null) {
            application = new Application();
        }
        return application;
    }
}
