/*
 * Groups the optional effect records of a layer, each null when absent; Layer.hasEffects only
 * checks whether this whole object exists.
 */
package io.midemex.idea.plugin.model.api;

/**
 * Suppressed because the deprecated single-shadow getters below still read their fields.
 */
@SuppressWarnings("DeprecatedIsStillUsed")
public class LayerEffects {
    /**
     * Single-shadow form kept beside the dropShadows and innerShadows lists; each is stored
     * independently and nothing here merges them.
     */
    @Deprecated
    private Shadow dropShadow;
    @Deprecated
    private Shadow innerShadow;
    private Glow outerGlow;
    private Glow innerGlow;
    private BevelEmboss bevelEmboss;
    private ChromeFX chromeFX;
    private SolidFill solidFill;
    private GradientFill gradientFill;
    private FrameFX frameFX;
    /**
     * List forms allowing several shadows or borders per layer; each container may be null.
     */
    private ItemContainer<Shadow> innerShadows;
    private ItemContainer<Shadow> dropShadows;
    private ItemContainer<Border> borders;

    @Deprecated
    public Shadow getDropShadow() {
        return dropShadow;
    }

    @Deprecated
    public Shadow getInnerShadow() {
        return innerShadow;
    }

    public Glow getOuterGlow() {
        return outerGlow;
    }

    public Glow getInnerGlow() {
        return innerGlow;
    }

    public BevelEmboss getBevelEmboss() {
        return bevelEmboss;
    }

    public ChromeFX getChromeFX() {
        return chromeFX;
    }

    public SolidFill getSolidFill() {
        return solidFill;
    }

    public GradientFill getGradientFill() {
        return gradientFill;
    }

    public FrameFX getFrameFX() {
        return frameFX;
    }

    public ItemContainer<Shadow> getInnerShadows() {
        return innerShadows;
    }

    public ItemContainer<Shadow> getDropShadows() {
        return dropShadows;
    }

    public ItemContainer<Border> getBorders() {
        return borders;
    }
}
