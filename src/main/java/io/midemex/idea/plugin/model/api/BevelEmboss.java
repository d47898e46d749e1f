/*
 * Mutable holder of bevel and emboss settings with no logic: each of the 23 fields has a plain
 * getter and setter, and the empty constructor leaves references null, ints 0 and booleans false.
 * Color, Value, Pattern, TransferSpec and MappingShape are not imported, so they resolve to
 * classes in this package; Pattern here is not java.util.regex.Pattern.
 */
package io.midemex.idea.plugin.model.api;

public class BevelEmboss {

    /**
     * String settings such as bevelStyle, bevelDirection and the two modes are stored as free
     * text; no code here checks them against a set of allowed values.
     */
    private String bevelStyle;
    private String bevelTechnique;
    private Value strengthRatio;
    private String bevelDirection;
    /**
     * blur and softness are plain ints with no range check, so negative values are kept as given.
     */
    private int blur;
    private int softness;
    private boolean useGlobalAngle;
    private TransferSpec transferSpec;
    private boolean antialiasGloss;
    private String highlightMode;
    /**
     * Highlight and shadow each come as the same trio: a mode string, a Color and a Value opacity.
     */
    private Color highlightColor;
    /**
     * Opacities and other amounts use Value rather than a primitive, so each may be null when
     * unset, unlike the int and boolean fields.
     */
    private Value highlightOpacity;
    private String shadowMode;
    private Color shadowColor;
    private Value shadowOpacity;
    private MappingShape mappingShape;
    private Value inputRange;
    private Pattern pattern;
    private Value scale;
    private Value textureDepth;
    private boolean invertTexture;
    private boolean align;
    /**
     * enabled starts false, so a new instance reads as disabled until setEnabled(true) is called.
     */
    private boolean enabled;

    /**
     * The setters are the only way shown to fill an instance after this constructor runs.
     */
    public BevelEmboss() {

    }

    public String getBevelStyle() {
        return bevelStyle;
    }

    /**
     * Setters store the given reference directly, with no copy or validation, so later changes to
     * a passed Value or Color show through this object.
     */
    public void setBevelStyle(String bevelStyle) {
        this.bevelStyle = bevelStyle;
    }

    public String getBevelTechnique() {
        return bevelTechnique;
    }

    public void setBevelTechnique(String bevelTechnique) {
        this.bevelTechnique = bevelTechnique;
    }

    public Value getStrengthRatio() {
        return strengthRatio;
    }

    public void setStrengthRatio(Value strengthRatio) {
        this.strengthRatio = strengthRatio;
    }

    public String getBevelDirection() {
        return bevelDirection;
    }

    public void setBevelDirection(String bevelDirection) {
        this.bevelDirection = bevelDirection;
    }

    public int getBlur() {
        return blur;
    }

    public void setBlur(int blur) {
        this.blur = blur;
    }

    public int getSoftness() {
        return softness;
    }

    public void setSoftness(int softness) {
        this.softness = softness;
    }

    public boolean isUseGlobalAngle() {
        return useGlobalAngle;
    }

    public void setUseGlobalAngle(boolean useGlobalAngle) {
        this.useGlobalAngle = useGlobalAngle;
    }

    public TransferSpec getTransferSpec() {
        return transferSpec;
    }

    public void setTransferSpec(TransferSpec transferSpec) {
        this.transferSpec = transferSpec;
    }

    public boolean isAntialiasGloss() {
        return antialiasGloss;
    }

    public void setAntialiasGloss(boolean antialiasGloss) {
        this.antialiasGloss = antialiasGloss;
    }

    public String getHighlightMode() {
        return highlightMode;
    }

    public void setHighlightMode(String highlightMode) {
        this.highlightMode = highlightMode;
    }

    public Color getHighlightColor() {
        return highlightColor;
    }

    public void setHighlightColor(Color highlightColor) {
        this.highlightColor = highlightColor;
    }

    public Value getHighlightOpacity() {
        return highlightOpacity;
    }

    public void setHighlightOpacity(Value highlightOpacity) {
        this.highlightOpacity = highlightOpacity;
    }

    public String getShadowMode() {
        return shadowMode;
    }

    public void setShadowMode(String shadowMode) {
        this.shadowMode = shadowMode;
    }

    public Color getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(Color shadowColor) {
        this.shadowColor = shadowColor;
    }

    public Value getShadowOpacity() {
        return shadowOpacity;
    }

    public void setShadowOpacity(Value shadowOpacity) {
        this.shadowOpacity = shadowOpacity;
    }

    public MappingShape getMappingShape() {
        return mappingShape;
    }

    public void setMappingShape(MappingShape mappingShape) {
        this.mappingShape = mappingShape;
    }

    public Value getInputRange() {
        return inputRange;
    }

    public void setInputRange(Value inputRange) {
        this.inputRange = inputRange;
    }

    public Pattern getPattern() {
        return pattern;
    }

    public void setPattern(Pattern pattern) {
        this.pattern = pattern;
    }

    public Value getScale() {
        return scale;
    }

    public void setScale(Value scale) {
        this.scale = scale;
    }

    public Value getTextureDepth() {
        return textureDepth;
    }

    public void setTextureDepth(Value textureDepth) {
        this.textureDepth = textureDepth;
    }

    public boolean isInvertTexture() {
        return invertTexture;
    }

    public void setInvertTexture(boolean invertTexture) {
        this.invertTexture = invertTexture;
    }

    public boolean isAlign() {
        return align;
    }

    public void setAlign(boolean align) {
        this.align = align;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
