package io.midemex.idea.plugin.event.editor;

/**
 * Raised when show grid feature is switched
 */
public class ShowGridChangedEvent {
}
