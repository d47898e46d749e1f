/*
 * Decodes a successful response body into an image, reporting download progress through a counting
 * stream sized by the Content-Length header.
 */
package io.midemex.idea.plugin.http;

import com.intellij.util.io.sympli.HttpRequests;

import io.midemex.idea.plugin.common.io.CountingInputStream;
import io.midemex.idea.plugin.common.io.ProgressListener;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import org.jetbrains.annotations.NotNull;

public class ImageProcessor extends BasicProcessor<BufferedImage> {

    private ProgressListener progressListener;

    public ImageProcessor(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public BufferedImage processReq(@NotNull HttpRequests.Request request) throws IOException {
        InputStream is = new CountingInputStream(request.getInputStream(), progressListener, request.getConnection().getContentLength());
        // ImageIO.read returns null rather than throwing when no installed reader recognizes the
        // data, so callers may receive null.
        return ImageIO.read(is);
    }
}
