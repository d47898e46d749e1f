package io.midemex.idea.plugin.event.application;

/**
 * Raised when account state is changed
 */
public class AccountStateChanged {
}
