package io.midemex.idea.plugin.event.application;

/**
 * Raised when some API request has failed with an "unauthorized" status
 */
public class UnauthorizedResponseEvent {
}
