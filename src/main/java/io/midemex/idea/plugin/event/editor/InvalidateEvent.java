/*
 * Carries no data; the type of the object alone signals the event.
 */
package io.midemex.idea.plugin.event.editor;

public class InvalidateEvent {
}
