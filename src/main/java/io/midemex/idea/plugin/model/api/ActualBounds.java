/*
 * Declares an empty class with no fields or methods.
 */
package io.midemex.idea.plugin.model.api;

public class ActualBounds {

}
