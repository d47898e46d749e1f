package io.midemex.idea.plugin.model.api;

/**
 * Error report for the errors endpoint. Nothing fills it in yet.
 */
public class Error {
}
