/*
 * Carries nothing; its class alone is what receivers can match.
 */
package io.midemex.idea.plugin.event.action;

public class ShowLayerPreviewEvent {
}
