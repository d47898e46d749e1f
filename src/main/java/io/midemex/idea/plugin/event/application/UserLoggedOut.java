/*
 * Carries no data; the type of the object alone signals the event.
 */
package io.midemex.idea.plugin.event.application;

public class UserLoggedOut {
}
