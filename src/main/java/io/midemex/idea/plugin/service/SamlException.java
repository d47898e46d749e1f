/*
 * Checked exception that carries only a message, with no cause.
 */
package io.midemex.idea.plugin.service;

public class SamlException extends Exception {
    public SamlException(String message) {
        super(message);
    }
}
