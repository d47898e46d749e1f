/*
 * Text content and layout of a text layer: a text key, a transform, a click point, two bounds and
 * lists of shape, paragraph-style and text-style ranges. It is read-only, exposing getters only.
 */
package io.midemex.idea.plugin.model.api;

import java.util.List;

public class Text {
    private String textKey;
    private Transform transform;
    private Offset textClickPoint;
    /**
     * boundingBox and bounds are separate values; neither is derived from the other here.
     */
    private Bounds boundingBox;
    private Bounds bounds;
    private List<TextShape> textShape;
    private List<ParagraphStyleRange> paragraphStyleRange;
    private List<TextStyleRange> textStyleRange;
    private String textStyleName;

    public String getTextKey() {
        return textKey;
    }

    public Transform getTransform() {
        return transform;
    }

    public Offset getTextClickPoint() {
        return textClickPoint;
    }

    public Bounds getBoundingBox() {
        return boundingBox;
    }

    public Bounds getBounds() {
        return bounds;
    }

    public List<TextShape> getTextShape() {
        return textShape;
    }

    public List<ParagraphStyleRange> getParagraphStyleRange() {
        return paragraphStyleRange;
    }

    public List<TextStyleRange> getTextStyleRange() {
        return textStyleRange;
    }

    public String getTextStyleName() {
        return textStyleName;
    }
}
