/*
 * Holds an invite's URL, token and type, with tag names attached afterwards; the type string is
 * turned into the bundle-or-project enum during construction.
 */
package io.midemex.idea.plugin.model;

import java.util.Set;

public class InviteInfo {

    public enum Type {
        bundle, project;

        /**
         * Lower-cases the name first, so "B", "bundle" and "BUNDLE" all give bundle, and "p" or
         * "Project" give project; null throws NullPointerException and any other text throws
         * IllegalArgumentException.
         */
        public static Type fromName(String name) {
            if (name == null) {
                throw new NullPointerException();
            }
            name = name.toLowerCase();
            if (name.equals("b") || name.equals("bundle")) {
                return bundle;
            }
            if (name.equals("p") || name.equals("project")) {
                return project;
            }
            throw new IllegalArgumentException();
        }
    }

    private String url;
    private Type type;
    private String token;
    private Set<String> tagNames;

    /**
     * Construction fails with fromName's exception on a null or unknown type; url and token are
     * stored without checks.
     */
    public InviteInfo(final String url, final String type, final String token) throws IllegalArgumentException, NullPointerException {
        this.url = url;
        this.type = Type.fromName(type);
        this.token = token;
    }

    public Set<String> getTagNames() {
        return this.tagNames;
    }

    public void setTagNames(final Set<String> tagNames) {
        this.tagNames = tagNames;
    }

    public String getUrl() {
        return url;
    }

    public Type getType() {
        return type;
    }

    public String getToken() {
        return token;
    }

}
