// IDE stand-in: plain replacement of the IntelliJ Platform's PluginManager, only the members this plug-in calls.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;

public class PluginManager extends PluginManagerCore {
    public static IdeaPluginDescriptor getPlugin(PluginId id) {
        for (IdeaPluginDescriptor descriptor : getPlugins()) {
            if (descriptor.getPluginId() == id) {
                return descriptor;
            }
        }
        return null;
    }

    public static boolean isPluginInstalled(PluginId id) {
        return getPlugin(id) != null;
    }
}
