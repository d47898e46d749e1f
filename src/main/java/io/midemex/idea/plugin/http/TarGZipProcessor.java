/*
 * Streams a gzip-compressed tar response straight into an output directory and returns that
 * directory. Progress counts compressed bytes, because the counting stream sits below the gunzip
 * layer.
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
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.jetbrains.annotations.NotNull;

public class TarGZipProcessor extends BasicProcessor<File> {

    private File outputDir;
    private ProgressListener progressListener;

    public TarGZipProcessor(File outputDir, ProgressListener progressListener) {
        this.outputDir = outputDir;
        this.progressListener = progressListener;
    }

    @Override
    public File processReq(@NotNull HttpRequests.Request request) throws IOException {
        int contentLength = request.getConnection().getContentLength();
        TarArchiveInputStream is = new TarArchiveInputStream(new GZIPInputStream(new CountingInputStream(request.getInputStream(), progressListener, contentLength)));
        TarArchiveEntry entry = null;

        // Only the directories above outputDir are made here; outputDir itself appears once an
        // entry's mkdirs creates it.
        FileUtil.createParentDirs(outputDir);
        // The root is canonicalized once so it can be compared with each entry's canonical path,
        // in which .. parts and symbolic links are resolved.
        String outputRoot = outputDir.getCanonicalPath();

        while((entry = is.getNextTarEntry()) != null) {
            String entryName = entry.getName();
            File entryFile = new File(outputDir, entryName);
            // Skip entries that would be extracted outside of the output directory
            String entryPath = entryFile.getCanonicalPath();
            // With root /out, entry ../x resolves to /x and is skipped, while a/b gives /out/a/b.
            // The separator suffix also keeps out a sibling such as /output.
            if(!entryPath.equals(outputRoot) && !entryPath.startsWith(outputRoot + File.separator))
                continue;
            if(entry.isDirectory()) {
                if(!entryFile.exists())
                    entryFile.mkdirs();
                continue;
            } else if(!entryFile.getParentFile().exists()) {
                entryFile.getParentFile().mkdirs();
            }
            OutputStream out = new FileOutputStream(entryFile);
            try {
                // The tar stream stops reading at the end of the current entry, so this copies one
                // entry and leaves the archive open for the next.
                ByteStreams.copy(is, out);
            } finally {
                StreamUtil.closeStream(out);
            }
        }
        return outputDir;
    }
}
