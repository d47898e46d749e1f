/*
 * Loads an image file on first request and caches it until reset; the scale is read from the file
 * name once, at construction.
 */
package io.midemex.idea.plugin.model;

import com.intellij.openapi.diagnostic.Logger;

import io.midemex.idea.plugin.util.FileUtil;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class LoadableImage {

    private static final Logger LOG = Logger.getInstance(LoadableImage.class);

    private File imageFile;
    private BufferedImage image;
    private int scale;

    public LoadableImage(File imageFile) {
        this.imageFile = imageFile;
        this.image = null;
        this.scale = FileUtil.getScaleFromFileName(imageFile);
    }

    /**
     * A read failure is logged at info level and leaves image null, so each later call tries the
     * file again; ImageIO.read also returns null for a format it has no reader for.
     */
    public BufferedImage getImage() {
        if (image != null) {
            return image;
        }
        if (imageFile != null) {
            try {
                image = ImageIO.read(imageFile);
            } catch (Exception ioe) {
                LOG.info("Cannot load image file: " + imageFile);
            }
        }
        return image;
    }

    public int getScale() {
        return scale;
    }

    public void reset() {
        image = null;
    }
}
