/*
 * Authentication modes, with a lookup by exact constant name that returns null when nothing
 * matches.
 */
package io.midemex.idea.plugin.common.settings;

public enum Auth {
    midemex, saml;

    public static Auth findAuth(String value) {
        for (Auth auth : values()) {
            if (auth.toString().equals(value)) {
                return auth;
            }
        }
        return null;
    }
}
