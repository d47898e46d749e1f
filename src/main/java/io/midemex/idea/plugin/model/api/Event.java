/*
 * Builds a usage event from a fixed event name taken from the Name enum and a metadata map. The
 * constructor fills the map with plugin, IDE, Java and OS details. Callers can add more entries
 * afterwards through addEntry.
 */
package io.midemex.idea.plugin.model.api;

import com.google.common.collect.Maps;
import com.intellij.openapi.util.SystemInfo;

import io.midemex.idea.plugin.PluginUtil;

import java.util.Map;

public class Event {

    private String eventName;

    private Map<String, Object> metadata;

    public Event(Name name) {
        this.eventName = name.getName();

        // Every event carries this environment data, so metadata is never null once construction
        // ends.
        addEntry("pluginVersion", PluginUtil.getPluginDescriptor().getVersion());
        addEntry("androidStudioVersion", PluginUtil.getIdeVersion());
        addEntry("javaVersion", SystemInfo.JAVA_VERSION);
        addEntry("javaRuntimeVersion", SystemInfo.JAVA_RUNTIME_VERSION);

        addEntry("osName", SystemInfo.OS_NAME);
        addEntry("osVersion", SystemInfo.OS_VERSION);
        addEntry("osArch", SystemInfo.OS_ARCH);
    }

    public String getEventName() {
        return eventName;
    }

    public Map<String, Object> getMetadata() {
        return metadata;
    }

    public void addEntry(String key, Object value) {
        // Created on first use; a repeated key overwrites the earlier value.
        if (this.metadata == null)
            this.metadata = Maps.newHashMap();
        this.metadata.put(key, value);
    }

    public enum Name {
        /**
         * Each constant maps to the string stored as eventName, so LOGGED_IN gives
         * "logged-in-user-as".
         */
        LOGGED_IN("logged-in-user-as"),
        LOGGED_OUT("logged-out-user-as"),
        USED_INVITE("used-invite-as"),
        VIEWED_DESIGN("viewed-design-as"),
        VIEWED_VERSIONS("viewed-versions-as"),
        USED_RULER("used-ruler-as"),
        CREATED_SPOT("created-spot-as"),
        UPDATED_SPOT("updated-spot-as"),
        DELETED_SPOT("deleted-spot-as"),
        CREATED_MESSAGE("created-message-as");

        private String name;

        Name(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
