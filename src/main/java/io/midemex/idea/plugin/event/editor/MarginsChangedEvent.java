package io.midemex.idea.plugin.event.editor;

/**
 * Raised when margin visibility changed
 */
public class MarginsChangedEvent {
}
