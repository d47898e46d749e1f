/*
 * Value object for one look of a font's text: color, color name, brandbook flag, alignment and the
 * two sizes, together with the layers that use this look. Callers can place instances in
 * hash-based collections to group layers by look, then add each matching layer to the kept
 * instance.
 */
package io.midemex.idea.plugin.workbench.ui.font;

import io.midemex.idea.plugin.model.api.Color;
import io.midemex.idea.plugin.model.api.Layer;

import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

/**
 * A text color of one font, with the layers that use it. Two text colors are equal when they look
 * the same; the layers are left out, so layers with an equal look share one entry.
 */
public class TextColor {
    /**
     * Keeps insertion order and stores a layer added twice only once; getLayers returns this set
     * itself, not a copy.
     */
    private Set<Layer> layers = new LinkedHashSet<>();
    private Color color;
    private String colorName;
    private boolean brandbookColor;
    private String textAlign;
    private float innerTextSize;
    private String textSize;

    public void addLayer(Layer layer) {
        layers.add(layer);
    }

    public Set<Layer> getLayers() {
        return layers;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public String getColorName() {
        return colorName;
    }

    public void setColorName(String colorName) {
        this.colorName = colorName;
    }

    public boolean isBrandbookColor() {
        return brandbookColor;
    }

    public void setBrandbookColor(boolean brandbookColor) {
        this.brandbookColor = brandbookColor;
    }

    public String getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(String textAlign) {
        this.textAlign = textAlign;
    }

    public float getInnerTextSize() {
        return innerTextSize;
    }

    public void setInnerTextSize(float innerTextSize) {
        this.innerTextSize = innerTextSize;
    }

    public String getTextSize() {
        return textSize;
    }

    public void setTextSize(String textSize) {
        this.textSize = textSize;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TextColor that = (TextColor) o;
        // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, unlike ==.
        // For example, two sizes of 12.0f match, but 0.0f and -0.0f do not.
        return brandbookColor == that.brandbookColor
                && Float.compare(innerTextSize, that.innerTextSize) == 0
                && Objects.equals(color, that.color)
                && Objects.equals(colorName, that.colorName)
                && Objects.equals(textAlign, that.textAlign)
                && Objects.equals(textSize, that.textSize);
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, so equal objects hash alike. Changing
        // any of them while the object sits in a hash set changes its hash, and the set can then
        // no longer find it.
        return Objects.hash(color, colorName, brandbookColor, textAlign, innerTextSize, textSize);
    }
}
