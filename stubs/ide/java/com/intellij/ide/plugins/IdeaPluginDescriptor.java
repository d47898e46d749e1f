// IDE stand-in: plain replacement of the IntelliJ Platform's IdeaPluginDescriptor, only the members this plug-in calls.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;

public interface IdeaPluginDescriptor {
    PluginId getPluginId();

    String getName();

    String getVersion();
}
