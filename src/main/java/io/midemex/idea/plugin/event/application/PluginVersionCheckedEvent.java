package io.midemex.idea.plugin.event.application;

/**
 * Raised when plugin version has been checked
 */
public class PluginVersionCheckedEvent {
}
