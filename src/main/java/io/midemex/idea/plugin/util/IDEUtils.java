/*
 * Updates this plugin by building a plugin node from the plugin.id and plugin.update.path
 * properties, creating a downloader for it and queueing a background task that downloads the new
 * version. When the task finishes, a write action either shows an error dialog linking to the
 * downloads page or installs the download, then reports success and asks the IDE to restart. The
 * flag written by the background run is what onFinished reads to pick between these paths.
 */
package io.midemex.idea.plugin.util;

import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.PluginManager;
import com.intellij.ide.plugins.PluginManagerConfigurable;
import com.intellij.ide.plugins.PluginNode;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.updateSettings.impl.PluginDownloader;

import io.midemex.idea.plugin.PluginUtil;
import io.midemex.idea.plugin.common.thread.WriteActionRunner;
import io.midemex.idea.plugin.service.AuthorizationService;
import io.midemex.idea.plugin.toolwindow.MidemexManager;

import org.jetbrains.annotations.NotNull;

public class IDEUtils {

    private static final Logger LOG = Logger.getInstance(IDEUtils.class);

    /**
     * Returns as soon as the task is queued, before any download happens; newVersion is only set
     * as the node's version.
     */
    public void downloadPlugin(String newVersion, Project project) throws Exception {
        PluginId pluginId = PluginId.getId(PluginUtil.getProperty("plugin.id"));
        IdeaPluginDescriptor descriptor = PluginManager.getPlugin(pluginId);
        PluginNode node =  new PluginNode(pluginId);
        node.setName(descriptor.getName());
        node.setVersion(newVersion);
        node.setDownloadUrl(PluginUtil.getProperty("plugin.update.path"));
        PluginDownloader pluginDownloader;
        try {
            // Any exception from creating the downloader is rethrown unchanged to the caller, so
            // no task is queued in that case.
            pluginDownloader = PluginDownloader.createDownloader(node,
                    AuthorizationService.getInstance().getCurrentUrl(),null);
        } catch (Exception e) {
            throw e;
        }


        new Task.Backgroundable(project, "Downloading Midemex plugin..."){
            // Set by run on the background thread and read by onFinished; it stays false if
            // prepareToInstall throws, which leads to the download error dialog.
            private boolean isReadyToInstall;

            @Override
            public void run(@NotNull ProgressIndicator progressIndicator) {
                try {
                    // prepareToInstall fetches the plugin using the indicator for progress and
                    // returns whether the result can be installed.
                    isReadyToInstall = pluginDownloader.prepareToInstall(progressIndicator);
                } catch (Exception e) {
                    LOG.error(e);
                }
            }

            @Override
            public void onFinished() {
                // The dialogs, install and restart all run inside this write action, started by
                // start().
                new WriteActionRunner() {
                    @Override
                    public void run() {
                        // The fragment ends the html text begun in both error messages, so it is
                        // only valid appended at their end.
                        String downloadLink = "<a href='" + AuthorizationService.getInstance().getCurrentUrl() +
                                "/download'>Midemex Downloads</a> page.</html>";
                        if (!isReadyToInstall) {
                            Messages.showMessageDialog(project,
                                    "<html>Cannot download Midemex plugin.<br>Please do it manually at " + downloadLink,
                                    "Plugin Download Error",
                                    Messages.getErrorIcon());
                            return;
                        } else {
                            try {
                                pluginDownloader.install();
                                // Success is judged by the plugin still being reported as
                                // installed after install(). In that case the user is told, the
                                // new-version panel is hidden and the IDE is asked to restart, and
                                // the method returns before the failure dialog.
                                if (PluginManager.isPluginInstalled(pluginId)) {
                                    Messages.showMessageDialog(project,
                                            "Midemex plugin updated successfully",
                                            "Plugin Update",
                                            Messages.getInformationIcon());
                                    MidemexManager.getInstance(project).getToolWindowForm().hideNewVersionPanel();
                                    // Called after the panel is hidden and the success dialog
                                    // shown, so the restart request comes last.
                                    PluginManagerConfigurable.shutdownOrRestartApp("Installation Finished");
                                    return;
                                }
                            } catch (Exception e) {
                                // The exception is logged, then control falls through to the
                                // update failure dialog.
                                LOG.error(e);
                            }
                        }
                        // Reached when install() throws or the plugin is no longer reported as installed.
                        Messages.showMessageDialog(project,
                                "<html>Plugin update failed.<br>Please download it manually from " + downloadLink,
                                "Plugin Update Error",
                                Messages.getErrorIcon());
                    }
                }.start();
            }
        }.queue();
    }

}
