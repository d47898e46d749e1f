package com.intellij.util.io.sympli;

import io.midemex.idea.plugin.common.io.CountingInputStream;
import io.midemex.idea.plugin.common.io.ProgressListener;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.jetbrains.annotations.NotNull;

/**
 * Small HTTP client on top of HttpURLConnection. An error status does not throw: the processor
 * gets the response either way and reads the error body through the same stream.
 */
public final class HttpRequests {

    /**
     * Never instantiated; requests start from the static request method.
     */
    private HttpRequests() {
    }

    public static RequestBuilder request(String url) {
        return new RequestBuilder(url);
    }

    public interface RequestProcessor<T> {
        T process(@NotNull Request request) throws IOException;
    }

    /**
     * An open connection whose response has arrived.
     */
    public static class Request {

        private final HttpURLConnection connection;
        /**
         * Picked and cached on first use, so the stream handed to the processor is the one close()
         * shuts.
         */
        private InputStream inputStream;

        Request(HttpURLConnection connection) {
            this.connection = connection;
        }

        public HttpURLConnection getConnection() {
            return connection;
        }

        /**
         * The response body, or the error body for a status of 400 and above (empty when there
         * is none).
         */
        public InputStream getInputStream() throws IOException {
            if (inputStream == null) {
                // HttpURLConnection.getInputStream throws for error statuses, so the status code
                // chooses which stream holds the body.
                inputStream = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
                if (inputStream == null) {
                    // Stands in for a missing error body so callers never get null.
                    inputStream = new ByteArrayInputStream(new byte[0]);
                }
            }
            return inputStream;
        }

        /**
         * Reads the whole body; a null listener means no progress is reported.
         */
        public byte[] readBytes(ProgressListener listener) throws IOException {
            // getContentLength is -1 when the length is unknown; CountingInputStream then reports
            // no progress.
            return new CountingInputStream(getInputStream(), listener, connection.getContentLength()).readAllBytes();
        }

        /**
         * Closes only a stream that was actually opened; the connection itself is not disconnected
         * here.
         */
        void close() throws IOException {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }
}
