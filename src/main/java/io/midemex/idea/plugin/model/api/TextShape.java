/*
 * Describes one text shape entry of a Text, with orientation, transform, row and column counts and
 * baseline alignment; read-only.
 */
package io.midemex.idea.plugin.model.api;

import com.google.gson.annotations.SerializedName;

public class TextShape {
    /**
     * Maps the JSON key "char", which cannot be a Java field name because char is a keyword.
     */
    @SerializedName("char")
    private String charValue;
    private String orientation;
    private Transform transform;
    /**
     * Counts default to 0 when unset.
     */
    private int rowCount;
    private int columnCount;
    private boolean rowMajorOrder;
    private String frameBaselineAlignment;
    private Base base;

    public String getCharValue() {
        return charValue;
    }

    public String getOrientation() {
        return orientation;
    }

    public Transform getTransform() {
        return transform;
    }

    public int getRowCount() {
        return rowCount;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public boolean isRowMajorOrder() {
        return rowMajorOrder;
    }

    public String getFrameBaselineAlignment() {
        return frameBaselineAlignment;
    }

    public Base getBase() {
        return base;
    }
}
