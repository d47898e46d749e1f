// IDE stand-in: plain replacement of the IntelliJ Platform's PluginManagerConfigurable, only the members this plug-in calls.
package com.intellij.ide.plugins;

public class PluginManagerConfigurable {
    /**
     * Only prints, where the platform asks whether to restart the IDE.
     */
    public static void shutdownOrRestartApp(String title) {
        System.out.println(title + ": restart the IDE to use the updated plug-in.");
    }
}
