package io.midemex.idea.plugin.event.application;

/**
 * Raised when SSL handshake for Web Socket Connection has failed
 */
public class SslHandshakeFailureEvent {
}
