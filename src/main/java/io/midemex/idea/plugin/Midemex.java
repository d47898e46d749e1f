/*
 * Application-level component that persists the installed plugin version in midemex.xml and holds
 * plugin state for the whole process. Static helpers reach the single registered instance through
 * the application, so posting, registering and unregistering all share one Guava event bus. On
 * load, the stored version becomes lastRunVersion, while getState writes the currently installed
 * version, so each run records what the next run reads back. A version check scheduler is started
 * once on demand, and the newest known version is compared with the installed and already shown
 * ones to decide whether to announce it.
 */
package io.midemex.idea.plugin;

import com.google.common.eventbus.EventBus;
import com.intellij.notification.NotificationGroup;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.BaseComponent;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.util.text.StringUtil;

import io.midemex.idea.plugin.common.schedule.VersionCheckScheduler;
import io.midemex.idea.plugin.model.api.Version;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stored as component state "Main" in midemex.xml; State carries only the version field.
 */
@com.intellij.openapi.components.State(name = "Main", storages = {@Storage("midemex.xml")})
public class Midemex implements BaseComponent, PersistentStateComponent<Midemex.State> {

    public static final String TOOL_WINDOW_ID = "Midemex";
    // Created by notificationGroup() on first use and then reused, so the tool-window group is
    // built once.
    private static NotificationGroup NOTIFICATION_GROUP;

    private EventBus eventBus = new EventBus();

    // Newest plugin version, handed in from outside through setPluginNewVersion; null until then.
    private Version pluginNewVersion;
    private VersionCheckScheduler versionCheckScheduler;

    // Version last marked as shown by setNewVersionShown; null until that is first called.
    private Version versionShown = null;
    private String installedPluginVersion;

    /*
     * last run plugin version from XML
     */
    private String lastRunVersion;

    private static NotificationGroup notificationGroup() {
        if (NOTIFICATION_GROUP == null) {
            NOTIFICATION_GROUP = NotificationGroup.toolWindowGroup("Midemex", "Midemex", true);
        }
        return NOTIFICATION_GROUP;
    }

    public static Midemex getInstance() {
        return ApplicationManager.getApplication().getComponent(Midemex.class);
    }

    public static void notify(String content, MessageType type) {
        // Passing null posts the notification without tying it to a project.
        notificationGroup().createNotification(content, type).notify(null);
    }

    public static void postEvent(@NotNull Object event) {
        // Uses the single instance's bus, so an event reaches every listener registered through
        // registerEventListener.
        getInstance().eventBus.post(event);
    }

    public static void registerEventListener(@NotNull Object object) {
        getInstance().eventBus.register(object);
    }

    public static void unregisterEventListener(@NotNull Object object) {
        // Guava's EventBus throws when the object was never registered; the exception is dropped,
        // so unregistering twice, or without registering first, does not fail.
        try {
            getInstance().eventBus.unregister(object);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void initComponent() {
    }

    /**
     * Starts the plugin version check once per application. Projects call it when they open, so its
     * first check, which runs at once, finds an open project.
     */
    public synchronized void startVersionCheck() {
        // The null check runs under synchronized, so repeated or concurrent calls never create a
        // second scheduler.
        if (versionCheckScheduler == null) {
            versionCheckScheduler = new VersionCheckScheduler();
            versionCheckScheduler.startAsync();
        }
    }

    @Override
    public void disposeComponent() {
    }

    @NotNull
    @Override
    public String getComponentName() {
        return "Midemex Plugin";
    }

    public Version getPluginNewVersion() {
        return pluginNewVersion;
    }

    public void setPluginNewVersion(Version pluginNewVersion) {
        this.pluginNewVersion = pluginNewVersion;
    }

    public String getInstalledPluginVersion() {
        // Read from the plugin descriptor on the first call and cached for the component's
        // lifetime.
        if (installedPluginVersion == null) {
            installedPluginVersion = PluginUtil.getPluginDescriptor().getVersion();
        }
        return installedPluginVersion;
    }

    public String getLastRunVersion() {
        return lastRunVersion;
    }

    public boolean hasPluginNewVersionToShow() {
        final String versionShownString = versionShown == null ? null : versionShown.getVersion();
        final String installedVersionString = getInstalledPluginVersion();
        final String newVersionString = getPluginNewVersion() == null ? null : getPluginNewVersion().getVersion();
        // True only when the new version differs from both the installed and the shown version.
        // Example: installed 1.2, new 1.3 and shown 1.2 gives true. Once setNewVersionShown sets
        // shown to 1.3, the second comparison is 0 and the result is false. A new version of 1.3
        // with 1.3 installed is false at once.
        return StringUtil.compareVersionNumbers(newVersionString, installedVersionString) != 0 &&
                StringUtil.compareVersionNumbers(newVersionString, versionShownString) != 0;
    }

    public void setNewVersionShown() {
        // Copies the current new-version reference, so hasPluginNewVersionToShow stays false until
        // a different version is set.
        versionShown = pluginNewVersion;
    }

    @Nullable
    @Override
    public State getState() {
        State state = new State();
        // Saves the installed version, not lastRunVersion, so the next start reads back this run's
        // version.
        state.setVersion(getInstalledPluginVersion());
        return state;
    }

    @Override
    public void loadState(State state) {
        // Keeps the version saved by the previous run; getState never writes this value back.
        lastRunVersion = state.getVersion();
    }

    public static class State {
        private String version;

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }

}
