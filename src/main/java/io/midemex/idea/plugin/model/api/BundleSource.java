/*
 * Lists the design tools a bundle can come from, ties each one to its wire string, and looks up a
 * constant from that string.
 */
package io.midemex.idea.plugin.model.api;

public enum BundleSource {
    photoshop("photoshop"),
    photoshop_flat("photoshop-flat"),
    sketch("sketch"),
    xd("xd"),
    xd_native("xd-native"),
    figma_native("figma-native");

    private String value;

    BundleSource(String value) {
        this.value = value;
    }

    /**
     * Searches all constants in turn, so "xd-native" gives xd_native; an unknown or null value
     * throws IllegalArgumentException.
     */
    public static BundleSource forValue(String value) {
        for (BundleSource platform : values()) {
            if (platform.value.equals(value)) {
                return platform;
            }
        }
        throw new IllegalArgumentException("Cannot find source with value " + value);
    }

    public String getValue() {
        return value;
    }
}
