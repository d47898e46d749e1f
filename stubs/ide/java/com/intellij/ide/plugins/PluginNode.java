// IDE stand-in: plain replacement of the IntelliJ Platform's PluginNode, only the members this plug-in calls.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;

public class PluginNode implements IdeaPluginDescriptor {
    private final PluginId id;
    private String name;
    private String version;
    private String downloadUrl;

    public PluginNode(PluginId id) {
        this.id = id;
    }

    @Override
    public PluginId getPluginId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
