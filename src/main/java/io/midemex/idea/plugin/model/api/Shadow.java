/*
 * Mutable settings for one shadow effect, used by LayerEffects both as single fields and inside
 * lists. It mixes raw numbers for distance, blur and spread radii and choke with Value wrappers
 * for noise, opacity and the local lighting angle, plus a color, a mode string, a transfer spec
 * and an offset.
 */
package io.midemex.idea.plugin.model.api;

public class Shadow {
    private TransferSpec transferSpec;
    private boolean antiAlias;
    private Value noise;
    /**
     * Starts true while the other booleans start false, so a shadow never given this field reports
     * using the global angle.
     */
    private boolean useGlobalAngle = true;
    /**
     * Disabled by default; a shadow record may exist yet be switched off.
     */
    private boolean enabled;
    private int chokeMatte;
    /**
     * Distance and offset are stored separately and nothing here keeps them consistent.
     */
    private float distance;
    private Value opacity;
    private Value localLightingAngle;
    private Color color;
    /**
     * Mode is a free string; no set of allowed values is enforced here.
     */
    private String mode;
    /**
     * Blur and spread radii default to 0 when unset.
     */
    private float blurRadius;
    private float spreadRadius;
    private ShadowOffset offset;

    public TransferSpec getTransferSpec() {
        return transferSpec;
    }

    public void setTransferSpec(TransferSpec transferSpec) {
        this.transferSpec = transferSpec;
    }

    public boolean isAntiAlias() {
        return antiAlias;
    }

    public void setAntiAlias(boolean antiAlias) {
        this.antiAlias = antiAlias;
    }

    public Value getNoise() {
        return noise;
    }

    public void setNoise(Value noise) {
        this.noise = noise;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isUseGlobalAngle() {
        return useGlobalAngle;
    }

    public void setUseGlobalAngle(boolean useGlobalAngle) {
        this.useGlobalAngle = useGlobalAngle;
    }

    public int getChokeMatte() {
        return chokeMatte;
    }

    public void setChokeMatte(int chokeMatte) {
        this.chokeMatte = chokeMatte;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public Value getOpacity() {
        return opacity;
    }

    public void setOpacity(Value opacity) {
        this.opacity = opacity;
    }

    public Value getLocalLightingAngle() {
        return localLightingAngle;
    }

    public void setLocalLightingAngle(Value localLightingAngle) {
        this.localLightingAngle = localLightingAngle;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public float getBlurRadius() {
        return blurRadius;
    }

    public void setBlurRadius(float blurRadius) {
        this.blurRadius = blurRadius;
    }

    public float getSpreadRadius() {
        return spreadRadius;
    }

    public void setSpreadRadius(float spreadRadius) {
        this.spreadRadius = spreadRadius;
    }

    public ShadowOffset getOffset() {
        return offset;
    }

    public void setOffset(ShadowOffset offset) {
        this.offset = offset;
    }
}
