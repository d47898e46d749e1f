/*
 * Holds the settings of a glow layer effect: on/off state, blend mode, color, technique and
 * source, choke matte and blur amounts, noise and range values, and anti-aliasing. Every field has
 * a public getter and setter. A glow can therefore be read from data or built and changed in code.
 * No field is checked or derived from another.
 */
package io.midemex.idea.plugin.model.api;

public class Glow {

    /**
     * False by default, so a glow built with the no-argument constructor stays off until
     * setEnabled(true) is called.
     */
    private boolean enabled;
    private String mode;
    /**
     * Opacity, noise, shading noise and input range share the Value type rather than plain
     * numbers.
     */
    private Value opacity;
    private Color color;
    private String glowTechnique;
    private String innerGlowSource;
    /**
     * Both ints default to 0 and accept any value; no range is enforced here.
     */
    private int chokeMatte;
    private int blur;
    private Value noise;
    private Value shadingNoise;
    private boolean antiAlias;
    private Value inputRange;
    private TransferSpec transferSpec;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public Value getOpacity() {
        return opacity;
    }

    public void setOpacity(Value opacity) {
        this.opacity = opacity;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public String getGlowTechnique() {
        return glowTechnique;
    }

    public void setGlowTechnique(String glowTechnique) {
        this.glowTechnique = glowTechnique;
    }

    public String getInnerGlowSource() {
        return innerGlowSource;
    }

    public void setInnerGlowSource(String innerGlowSource) {
        this.innerGlowSource = innerGlowSource;
    }

    public int getChokeMatte() {
        return chokeMatte;
    }

    public void setChokeMatte(int chokeMatte) {
        this.chokeMatte = chokeMatte;
    }

    public int getBlur() {
        return blur;
    }

    public void setBlur(int blur) {
        this.blur = blur;
    }

    public Value getNoise() {
        return noise;
    }

    public void setNoise(Value noise) {
        this.noise = noise;
    }

    public Value getShadingNoise() {
        return shadingNoise;
    }

    public void setShadingNoise(Value shadingNoise) {
        this.shadingNoise = shadingNoise;
    }

    public boolean isAntiAlias() {
        return antiAlias;
    }

    public void setAntiAlias(boolean antiAlias) {
        this.antiAlias = antiAlias;
    }

    public Value getInputRange() {
        return inputRange;
    }

    public void setInputRange(Value inputRange) {
        this.inputRange = inputRange;
    }

    public TransferSpec getTransferSpec() {
        return transferSpec;
    }

    public void setTransferSpec(TransferSpec transferSpec) {
        this.transferSpec = transferSpec;
    }
}
