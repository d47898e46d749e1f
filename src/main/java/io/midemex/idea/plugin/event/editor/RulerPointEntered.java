package io.midemex.idea.plugin.event.editor;

/**
 * Raised when the point of ruler line is entered by mouse pointer
 */
public class RulerPointEntered {
}
