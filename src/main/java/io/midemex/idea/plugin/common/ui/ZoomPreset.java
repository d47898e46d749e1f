/*
 * Lists the zoom presets and turns a stored preset name back into its constant by exact,
 * case-sensitive match.
 */
package io.midemex.idea.plugin.common.ui;

public enum ZoomPreset {
    FIT_WIDTH,
    FIT_HEIGHT,
    FIT;

    public static ZoomPreset findPreset(String presetName) {
        for (ZoomPreset preset : ZoomPreset.values()) {
            if (preset.name().equals(presetName)) {
                return preset;
            }
        }
        // Null, unknown or differently cased names all reach here and give null, not an exception.
        return null;
    }
}
