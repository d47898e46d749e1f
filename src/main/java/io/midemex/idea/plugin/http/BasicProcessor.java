/*
 * Base for response processors: only status 200 reaches processReq, and any other status, other
 * 2xx codes included, becomes an HTTPException carrying that code.
 */
package io.midemex.idea.plugin.http;

import com.intellij.util.io.sympli.HttpRequests;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.jetbrains.annotations.NotNull;

public abstract class BasicProcessor<T> implements HttpRequests.RequestProcessor<T> {

    @Override
    public T process(@NotNull HttpRequests.Request request) throws IOException {
        HttpURLConnection conn = (HttpURLConnection)request.getConnection();
        int code = conn.getResponseCode();

        if(code == HttpURLConnection.HTTP_OK) {
            return processReq(request);
        } else {
            String response;

            // If the error body can't be read, the message is null but the exception with its
            // status code is still thrown.
            try {
                response = StringProcessor.processString(request);
            } catch (Exception e) {
                response = null;
            }
            throw new HTTPException(response, code);
        }
    }

    public abstract T processReq(@NotNull HttpRequests.Request request) throws IOException;
}
