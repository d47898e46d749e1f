// IDE stand-in: plain replacement of the IntelliJ Platform's PluginDownloader: downloads the plug-in file from its URL (HTTP GET to a temporary file); installing is a printed message.
package com.intellij.openapi.updateSettings.impl;

import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.PluginNode;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.util.BuildNumber;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class PluginDownloader {
    private final IdeaPluginDescriptor descriptor;
    private final String host;
    private File file;

    private PluginDownloader(IdeaPluginDescriptor descriptor, String host) {
        this.descriptor = descriptor;
        this.host = host;
    }

    /**
     * The build number is ignored, so this stub makes no compatibility check against it.
     */
    public static PluginDownloader createDownloader(IdeaPluginDescriptor descriptor, String host, BuildNumber buildNumber) {
        return new PluginDownloader(descriptor, host);
    }

    /**
     * Only a PluginNode that has a download URL is fetched, and the progress indicator is never
     * updated.
     */
    public boolean prepareToInstall(ProgressIndicator indicator) throws IOException {
        String url = descriptor instanceof PluginNode ? ((PluginNode) descriptor).getDownloadUrl() : null;
        if (url == null) {
            return false;
        }
        HttpURLConnection connection = (HttpURLConnection) (host != null ? new URL(new URL(host), url) : new URL(url)).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            file = File.createTempFile("plugin", ".zip");
            try (InputStream in = connection.getInputStream()) {
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            return true;
        } finally {
            connection.disconnect();
        }
    }

    public void install() {
        System.out.println("Plug-in " + descriptor.getName() + " " + descriptor.getVersion() + " downloaded to " + file
                + "; it is installed at the next start.");
    }
}
