/*
 * Returns the whole response body decoded as UTF-8, ignoring any charset the server declares; the
 * static helper also reads error bodies for BasicProcessor.
 */
package io.midemex.idea.plugin.http;

import com.intellij.openapi.vfs.CharsetToolkit;
import com.intellij.util.io.sympli.HttpRequests;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class StringProcessor extends BasicProcessor<String> {

    @Override
    public String processReq(@NotNull HttpRequests.Request request) throws IOException {
        return processString(request);
    }

    public static String processString(@NotNull HttpRequests.Request request) throws IOException {
        byte[] bytes = request.readBytes(null);
        return new String(bytes, CharsetToolkit.UTF8_CHARSET);
    }
}
