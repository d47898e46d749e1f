package io.midemex.idea.plugin.event.application;

/**
 * Raised when message mentionees data has been refreshed
 */
public class MentioneesRefreshed {
}
