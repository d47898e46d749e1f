/*
 * Saves a successful response body to a target file and returns that file, reporting progress
 * through a counting stream sized by the Content-Length header.
 */
package io.midemex.idea.plugin.http;

import com.google.common.io.ByteStreams;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.io.StreamUtil;
import com.intellij.util.io.sympli.HttpRequests;

import io.midemex.idea.plugin.common.io.CountingInputStream;
import io.midemex.idea.plugin.common.io.ProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class FileProcessor extends BasicProcessor<File> {

    private File file;
    private ProgressListener progressListener;

    public FileProcessor(File file, ProgressListener progressListener) {
        this.file = file;
        this.progressListener = progressListener;
    }

    @Override
    public File processReq(@NotNull HttpRequests.Request request) throws IOException {
        // Download into a temporary file first, then move it over the target
        File tempFile = new File(file.getPath() + ".dwnl");
        FileOutputStream out = null;

        try {
            // Only the target's parent directories are created; the temp file sits beside the
            // target, so it needs the same ones.
            FileUtil.createParentDirs(file);
            out = new FileOutputStream(tempFile);
            // Content length is -1 when the server sends none, and that value reaches the counting
            // stream unchanged.
            ByteStreams.copy(new CountingInputStream(request.getInputStream(), progressListener, request.getConnection().getContentLength()), out);
        } finally {
            StreamUtil.closeStream(out);
        }

        // An existing target is removed first so the finished temp file can take its name.
        if(file.exists()) {
            file.delete();
        }

        tempFile.renameTo(file);
        return file;
    }
}
