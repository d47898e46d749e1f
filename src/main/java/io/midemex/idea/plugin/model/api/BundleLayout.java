/*
 * Carries the grid and ruler settings of a bundle's layout as read-only values. Numeric settings
 * are plain floats and ints. The on/off flags are stored as Object and turned into booleans only
 * when read, through TypeUtil.isTrue. Ruler bases live in the nested RulerData, one for each axis.
 */
package io.midemex.idea.plugin.model.api;

import io.midemex.idea.plugin.util.TypeUtil;

public class BundleLayout {
    private float totalWidth;
    private float columnWidth;
    /**
     * Typed Object, like the other flag fields, so the raw stored value is kept as is and
     * interpreted only by TypeUtil.isTrue in the matching getter.
     */
    private Object drawHorizontalLines;
    private float gutterWidth;
    private float horizontalOffset;
    private Object isEnabled;
    private int numberOfColumns;
    private float gutterHeight;
    private Object drawHorizontal;
    private Object guttersOutside;
    private float rowHeightMultiplication;
    private Object drawVertical;
    private RulerData horizontalRulerData;
    private RulerData verticalRulerData;

    public float getTotalWidth() {
        return totalWidth;
    }

    public float getColumnWidth() {
        return columnWidth;
    }

    public boolean isDrawHorizontalLines() {
        return TypeUtil.isTrue(drawHorizontalLines);
    }

    public float getGutterWidth() {
        return gutterWidth;
    }

    public float getHorizontalOffset() {
        return horizontalOffset;
    }

    public boolean isEnabled() {
        // Reads the isEnabled field, not this method; Java allows a field and a method to share a
        // name.
        return TypeUtil.isTrue(isEnabled);
    }

    public int getNumberOfColumns() {
        return numberOfColumns;
    }

    public float getGutterHeight() {
        return gutterHeight;
    }

    public boolean isDrawHorizontal() {
        return TypeUtil.isTrue(drawHorizontal);
    }

    public boolean isGuttersOutside() {
        return TypeUtil.isTrue(guttersOutside);
    }

    public float getRowHeightMultiplication() {
        return rowHeightMultiplication;
    }

    public boolean isDrawVertical() {
        return TypeUtil.isTrue(drawVertical);
    }

    public RulerData getHorizontalRulerData() {
        return horizontalRulerData;
    }

    public RulerData getVerticalRulerData() {
        return verticalRulerData;
    }

    /**
     * Holds the ruler base for one axis; a missing value stays at the float default of 0.
     */
    public static class RulerData {
        private float base;

        public float getBase() {
            return base;
        }
    }
}
