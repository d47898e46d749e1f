package io.midemex.idea.plugin.util;

import com.intellij.openapi.util.io.FileUtilRt;

import io.midemex.idea.plugin.common.io.ProgressListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;

import org.jetbrains.annotations.NotNull;

public class FileUtil {
    /**
     * The file length is read once before hashing; the file is then read in 4096-byte chunks, and
     * after each chunk every listener gets the percent done out of 100.
     */
    public static String sha1(File file, ProgressListener... progressListener) throws NoSuchAlgorithmException, IOException {
        MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
        long fileLength = file.length();
        InputStream is = new BufferedInputStream(new FileInputStream(file));
        try {
            byte[] buffer = new byte[4096];
            int read = 0;
            long currentLength = 0;
            while ((read = is.read(buffer)) != -1) {
                messageDigest.update(buffer, 0, read);
                if (progressListener != null) {
                    currentLength += read;
                    // A zero length would divide by zero, so it becomes bytes read plus one; after
                    // a first 4096-byte chunk it is 4097, giving 99 percent, and because it is
                    // then non-zero it is never changed again.
                    if (fileLength == 0) {
                        fileLength = currentLength + 1; //prevent divide by zero
                    }
                    for (ProgressListener listener: progressListener) {
                        // For example, 2048 of 8192 bytes gives 2048 / 8192 * 100 = 25.
                        listener.updateProgress((int) (currentLength / (double) fileLength * 100), 100);
                    }
                }
            }
        } finally {
            is.close();
        }

        Formatter formatter = new Formatter();
        try {

            // Each digest byte is written as two lowercase hex digits, so SHA-1's 20 bytes give a
            // 40-character string.
            for (byte b : messageDigest.digest()) {
                formatter.format("%02x", b);
            }
            return formatter.toString();
        } finally {
            formatter.close();
        }
    }

    public static int getScaleFromFileName(final java.io.File file) {
        if (file == null) {
            return 1;
        }
        String name = file.getName();
        final int iAt = name.lastIndexOf('@');
        final int iDot = name.lastIndexOf("x.");
        if (iAt != -1 && iAt < iDot) {
            try {
                return Integer.parseInt(name.substring(iAt + 1, iDot));
            } catch (final Exception ex) {
                return 1;
            }
        }
        return 1;
    }

    public static String normalizeFileName(final String fileName) {
        if (fileName == null) {
            return "";
        } else {
            // The characters /, |, :, ", *, ?, < and > each become an underscore.
            return fileName.replaceAll("[\\/|:\"*?<>]", "_");
        }
    }

    public static String getResourceName(@NotNull String resourceType, @NotNull String fileName) {
        String s = com.intellij.openapi.util.io.FileUtil.getNameWithoutExtension(fileName);
        // For a drawable "btn.9.png" the name without extension is "btn.9", which becomes "btn";
        // other types or extensions keep the ".9".
        return resourceType.equals("drawable") && s.endsWith(".9") && FileUtilRt.extensionEquals(fileName, "png")
                ? s.substring(0, s.length() - 2) :
                s;
    }
}
