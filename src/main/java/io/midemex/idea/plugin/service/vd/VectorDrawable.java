package io.midemex.idea.plugin.service.vd;

import io.midemex.idea.plugin.model.api.Bounds;

import java.awt.image.BufferedImage;

/**
 * An Android VectorDrawable: its XML, the file name it is saved under, the design bounds it covers
 * and, once rendered, its preview image.
 */
public class VectorDrawable {
    /**
     * The XML is fixed at construction; name, bounds and preview are filled in later.
     */
    private final String content;
    private String name;
    private Bounds bounds;
    /**
     * Null until a preview is rendered; since the content never changes, the cached image cannot
     * go stale from it.
     */
    private BufferedImage cachedImage;

    public VectorDrawable(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Bounds getBounds() {
        return bounds;
    }

    public void setBounds(Bounds bounds) {
        this.bounds = bounds;
    }

    public BufferedImage getCachedImage() {
        return cachedImage;
    }

    public void setCachedImage(BufferedImage cachedImage) {
        this.cachedImage = cachedImage;
    }
}
