package io.midemex.idea.plugin.event.application;

/**
 * Raised when socket connection attempt from this IDEA instance has failed
 */
public class SocketConnectError {
}
