package io.midemex.idea.plugin.event.editor;

/**
 * Raised when the point of ruler line is moved
 */
public class RulerPointMoved {
}
