package io.midemex.idea.plugin.model.api;

/**
 * Text style applied to the characters from "from" up to "to".
 */
public class TextStyleRange {
    private int from;
    private int to;
    /**
     * Null when the JSON leaves the style out; check before use.
     */
    private TextStyle textStyle;

    public int getFrom() {
        return from;
    }

    public int getTo() {
        return to;
    }

    public TextStyle getTextStyle() {
        return textStyle;
    }
}
