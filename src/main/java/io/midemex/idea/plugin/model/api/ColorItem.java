/*
 * Wraps one named color from a bundle, parses its hex string lazily, and derives identifiers for
 * it. Names are lower-cased, and a name with spaces becomes an underscore identifier. An unnamed
 * color gets an identifier from its hex. Equality and hashing use that identifier, while ordering
 * uses the hex color string.
 */
package io.midemex.idea.plugin.model.api;

import com.intellij.openapi.util.text.StringUtil;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class ColorItem implements Comparable<ColorItem> {

    private String hex;
    private Color color;
    private String name;
    private Set<String> usages;
    private List<String> materialDesignNames;

    public String getHex() {
        return hex;
    }

    public String getName() {
        return name;
    }

    public Color getColor() {
        // Parses "#rrggbb" once and caches the result, so "#1a2b3c" gives 26, 43 and 60. Any parse
        // failure, such as a string that is too short, leaves color null, so the next call tries
        // again.
        if (color == null && hex != null) {
            try {
                short r = Short.parseShort(hex.substring(1, 3), 16);
                short g = Short.parseShort(hex.substring(3, 5), 16);
                short b = Short.parseShort(hex.substring(5, 7), 16);
                color = new Color(r, g, b);
            } catch (Exception e) {
                // do nothing
            }
        }
        return color;
    }

    public Set<String> getUsages() {
        return usages;
    }

    public List<String> getMaterialDesignNames() {
        return materialDesignNames;
    }

    public java.awt.Color getColorObject() {
        return getColor() == null ? null : getColor().getColorObject();
    }

    /**
     * @return lower case rgb color with # prefix
     */
    public String getColorString() {
        // Gives an empty string when there is no parsable color.
        return getColor() == null ? "" : getColor().getColorString().toLowerCase();
    }

    public String getNiceColorName() {
        // A name of "Primary Blue" gives "primary_blue". With no name, #00ff00 gives
        // "color_00ff00", and an item with neither a name nor a color gives just "color".
        String colorName = getNameLowerCase();
        if (!StringUtil.isEmpty(colorName)) {
            colorName = colorName.replaceAll(" ", "_");
        } else {
            colorName = "color" + getColorString().replaceAll("#", "_");
        }
        return colorName;
    }

    public String getNiceColorAlias() {
        String colorName = getNameLowerCase();
        if (!StringUtil.isEmpty(colorName)) {
            return colorName;
        } else {
            return getColorString();
        }
    }
    
    private String getNameLowerCase() {
        return name == null ? "" : name.toLowerCase();
    }

    @Override
    public String toString() {
        return getColorString();
    }

    @Override
    public int hashCode() {
        String colorName = getNiceColorName();
        return colorName != null ? colorName.hashCode() : super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        String colorName = getNiceColorName();
        // Items are equal when their derived names match. Unnamed items with the same hex are
        // therefore equal. So are names that differ only in case, or in spaces versus underscores.
        return obj != null && obj instanceof ColorItem ? ((ColorItem) obj).getNiceColorName().equals(colorName) : super.equals(obj);
    }

    @Override
    public int compareTo(@NotNull ColorItem o) {
        if (o == this) {
            return 0;
        }
        // Compares the hex strings without regard to case, so it can return 0 for items that
        // equals treats as different, such as two names on one color.
        return StringUtil.compare(getColorString(), o.getColorString(), true);
    }

}
