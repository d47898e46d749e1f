/*
 * Carries no fields, so a Layer only records whether one is present.
 */
package io.midemex.idea.plugin.model.api;

public class SmartObject {
}
