package io.midemex.idea.plugin.event.editor;

/**
 * Raised when main toolbar position is changed
 */
public class MainToolbarEvent {
}
