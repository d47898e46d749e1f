// IDE stand-in: plain replacement of the IntelliJ Platform's NotificationGroup, only the members this plug-in calls.
package com.intellij.notification;

import com.intellij.openapi.ui.MessageType;

public class NotificationGroup {
    private final String displayId;

    private NotificationGroup(String displayId) {
        this.displayId = displayId;
    }

    /**
     * The tool window id and logByDefault are ignored, unlike the platform.
     */
    public static NotificationGroup toolWindowGroup(String displayId, String toolWindowId, boolean logByDefault) {
        return new NotificationGroup(displayId);
    }

    public Notification createNotification(String content, MessageType type) {
        return new Notification(displayId, content, type);
    }
}
