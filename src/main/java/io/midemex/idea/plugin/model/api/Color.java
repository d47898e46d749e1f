/*
 * Represents an RGB color with an optional alpha and renders it in several formats. Channels are
 * floats rounded to ints on output, with 0–255 expected. Alpha is a nullable 0–1 fraction that is
 * scaled to 0–255 when packed and defaults to opaque. The hex, Android and web strings all build
 * on these rounded ints, and equality uses the six-digit hex string.
 */
package io.midemex.idea.plugin.model.api;

import io.midemex.idea.plugin.PluginUtil;

public class Color {
    private float red;
    private float green;
    private float blue;
    /**
     * Boxed so that null can mean no alpha was given; the web string then uses rgb instead of
     * rgba.
     */
    private Float alpha;

    public Color() {
    }

    public Color(float red, float green, float blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public Color(float red, float green, float blue, Float alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }

    public float getRed() {
        return red;
    }

    public float getGreen() {
        return green;
    }

    public float getBlue() {
        return blue;
    }

    public Float getAlpha() {
        return alpha;
    }

    public int getRedInt() {
        return Math.round(red);
    }

    public int getGreenInt() {
        return Math.round(green);
    }

    public int getBlueInt() {
        return Math.round(blue);
    }

    private int getAlphaInt() {
        // A null alpha means fully opaque, 255.
        if (alpha == null) {
            return 255;
        } else {
            // Scales the fraction to 0–255 and caps it at 255, so 0.5 gives round(127.5) = 128.
            return Math.min(Math.round(alpha * 255), 255);
        }
    }

    public java.awt.Color getColorObject() {
        // java.awt.Color throws IllegalArgumentException if any rounded channel falls outside
        // 0–255.
        return new java.awt.Color(getRedInt(), getGreenInt(), getBlueInt(), getAlphaInt());
    }

    public String getColorString() {
        // Packs the channels into 24 bits with red highest, so (0, 255, 0) gives #00FF00.
        return String.format("#%06X", (0xFFFFFF & (getRedInt() << 16 | getGreenInt() << 8 | getBlueInt()))); // #00FF00
    }

    public String getAndroidJavaColorString() {
        // Uses the same packing with alpha in the top byte, so green at alpha 0.5 gives
        // 0x8000FF00.
        return String.format("0x%08X", (0xFFFFFFFF & (getAlphaInt() << 24 | getRedInt() << 16 | getGreenInt() << 8 | getBlueInt())));
    }

    public String getAndroidXmlColorString() {
        // Gives the same ARGB value as the Java form, with a # prefix instead of 0x.
        return String.format("#%08X", (0xFFFFFFFF & (getAlphaInt() << 24 | getRedInt() << 16 | getGreenInt() << 8 | getBlueInt())));
    }

    public String getHexAlphaString() {
        // Alpha is appended only when below 1, so red at 0.5 gives "#FF0000, 0.5".
        if (alpha != null && alpha < 1.0f) {
            return getColorString() + ", " + alpha;
        }
        return getColorString();
    }

    public String getWebString() {
        StringBuilder s = new StringBuilder();
        if (alpha != null) {
            s.append("rgba");
        } else {
            s.append("rgb");
        }
        s.append('(').append(getRedInt()).append(", ").append(getGreenInt()).append(", ").append(getBlueInt());
        if (alpha != null) {
            s.append(", ").append(PluginUtil.getFloatStr(alpha));
        }
        s.append(')');
        return s.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Color)) return false;

        final Color color = (Color) o;
        // Only the rounded RGB hex is compared, so colors that differ only in alpha, or by less
        // than the rounding, are equal.
        return getColorString().equals(color.getColorString());
    }

    @Override
    public int hashCode() {
        return getColorString().hashCode();
    }
}
