/*
 * Target platforms, each with a display label.
 */
package io.midemex.idea.plugin.model.api;

public enum Platform {

    android("Android"),
    ios("iOS"),
    web("Web");

    private String label;

    Platform(String label) {
        this.label = label;
    }

    /**
     * Matches the constant name such as "ios", not the label "iOS", and throws
     * IllegalArgumentException for anything else, including null.
     */
    public static Platform forName(String name) {
        for (Platform platform : values()) {
            if (platform.name().equals(name)) {
                return platform;
            }
        }
        throw new IllegalArgumentException("Cannot find platform with name " + name);
    }

    public String getLabel() {
        return label;
    }
    
}
