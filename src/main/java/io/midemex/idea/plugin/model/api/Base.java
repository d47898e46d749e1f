package io.midemex.idea.plugin.model.api;

/**
 * Kept so the JSON object parses; none of its values are read.
 */
public class Base {
}
