/*
 * Paragraph style read from JSON; only its alignment text is kept.
 */
package io.midemex.idea.plugin.model.api;

public class ParagraphStyle {
    private String align;

    public String getAlign() {
        return align;
    }
}
