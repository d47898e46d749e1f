/*
 * Describes one layer fill, either a solid color or a gradient, with the kind given by clazz or by
 * the type string. Gson fills the fields when loading. The two typed constructors build solid and
 * gradient fills in code.
 */
package io.midemex.idea.plugin.model.api;

import com.google.gson.annotations.SerializedName;

public class Fill {

    /**
     * Mapped from the JSON key "class", which cannot be used as a Java field name.
     */
    @SerializedName("class")
    private Class clazz;
    //solidColor
    private Color color;
    private Boolean dither;
    //gradient
    private Value scale;
    private Value angle;
    private String type;
    private Gradient gradient;
    private BlendOptions blendOptions;

    public Fill() {
    }

    public Fill(String type, Color color) {
        this.color = color;
        this.type = type;
    }

    public Fill(String type, Gradient gradient) {
        this.type = type;
        this.gradient = gradient;
    }

    public Class getClazz() {
        return clazz;
    }

    public Color getColor() {
        return color;
    }

    public Boolean getDither() {
        return dither;
    }

    public Value getScale() {
        return scale;
    }

    public Value getAngle() {
        return angle;
    }

    public String getType() {
        return type;
    }

    public Gradient getGradient() {
        return gradient;
    }

    public BlendOptions getBlendOptions() {
        return blendOptions;
    }

    /**
     * The constant names match the JSON values of the "class" key.
     */
    public enum Class {
        gradient,
        solidColor
    }
}
