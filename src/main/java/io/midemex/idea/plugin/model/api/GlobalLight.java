package io.midemex.idea.plugin.model.api;

/**
 * Document-wide light used by effects that follow the global angle.
 */
public class GlobalLight {
    /**
     * Read-only angle, as the API sends it; no setter exists.
     */
    private int angle;

    public int getAngle() {
        return angle;
    }
}
