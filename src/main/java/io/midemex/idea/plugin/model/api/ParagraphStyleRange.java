package io.midemex.idea.plugin.model.api;

/**
 * Paragraph style applied to the characters from "from" up to "to".
 */
public class ParagraphStyleRange {
    private int from;
    private int to;
    /**
     * Style for every character in the range; null when the JSON leaves it out.
     */
    private ParagraphStyle paragraphStyle;

    public int getFrom() {
        return from;
    }

    public int getTo() {
        return to;
    }

    public ParagraphStyle getParagraphStyle() {
        return paragraphStyle;
    }
}
