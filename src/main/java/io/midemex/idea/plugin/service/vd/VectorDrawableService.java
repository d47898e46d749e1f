package io.midemex.idea.plugin.service.vd;

import com.android.ide.common.vectordrawable.VdPreview;
import com.intellij.openapi.diagnostic.Logger;

import io.midemex.idea.plugin.CompatibilityUtil;
import io.midemex.idea.plugin.model.api.Bounds;
import io.midemex.idea.plugin.model.api.Scale;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Converts SVG files to VectorDrawable XML and renders VectorDrawable previews with the Android
 * tools library.
 */
public class VectorDrawableService {
    private static final Logger LOG = Logger.getInstance(VectorDrawableService.class);

    /**
     * Writes the VectorDrawable XML of the SVG to the output file and returns the converter's
     * messages (empty when it had none). A failed conversion leaves no output file.
     */
    public String parseSvgToXml(File svgFile, File outputFile) {
        File dir = outputFile.getParentFile();
        // A bare file name has no parent directory, and then the file goes to the working
        // directory.
        if (dir != null) {
            dir.mkdirs();
        }
        String result;
        try (OutputStream os = new FileOutputStream(outputFile)) {
            result = CompatibilityUtil.parseSvgToXml(svgFile, os);
        } catch (IOException e) {
            LOG.warn("Cannot convert " + svgFile + " to Vector Drawable", e);
            // The exception text is returned as the converter message, so callers see why it
            // failed.
            result = e.getMessage();
        }
        // Runs after the stream is closed, so the length is final; an empty file means nothing was
        // written.
        if (outputFile.length() == 0) {
            outputFile.delete();
        }
        return result;
    }

    /**
     * Renders the drawable at the design's scale, so the image covers the drawable's bounds in
     * design pixels, and keeps it on the drawable.
     */
    public BufferedImage getImage(VectorDrawable vd, Bounds bounds, Scale scale) {
        BufferedImage image = getImage(vd.getContent(), scale.getScaleFactor());
        // The new image replaces any preview cached earlier.
        vd.setCachedImage(image);
        return image;
    }

    public BufferedImage getImage(String vdXml, float scale) {
        StringBuilder errors = new StringBuilder();
        BufferedImage image = VdPreview.getPreviewFromVectorXml(CompatibilityUtil.createTargetSize(scale), vdXml, errors);
        // Preview errors are only logged; the caller gets whatever image VdPreview produced.
        if (errors.length() > 0) {
            LOG.info("Vector Drawable preview: " + errors);
        }
        return image;
    }
}
