/*
 * Holds the settings of one HTTP request and sends it through HttpURLConnection, following
 * redirects itself. Each setter stores a value and returns the builder for chaining. connect opens
 * one connection per hop through open, which applies the timeouts, the method, the non-null
 * headers and any body, then reads the status and the Location header. The final response is
 * wrapped in an HttpRequests.Request, passed to the processor and closed afterwards, even when the
 * processor throws. isOriginalOrigin compares each hop with the first URL, and the Authorization
 * header is sent only when they match.
 */
package com.intellij.util.io.sympli;

import com.intellij.util.net.HTTPMethod;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Collects the settings of one request; connect sends it and hands the response to a processor.
 * Once data has been set, a body is sent, an empty one for null data.
 */
public class RequestBuilder {

    private final String url;
    private String accept;
    private String acceptCharset;
    private String userAgent;
    private String authorization;
    private String contentType;
    /**
     * Zero, the default, means no redirect is followed: the first response goes to the processor
     * even when it has a 3xx status.
     */
    private int redirectLimit;
    /**
     * Passed to setConnectTimeout as it is; 0, the default, means HttpURLConnection waits with no
     * limit, and the same holds for readTimeout.
     */
    private int connectTimeout;
    private int readTimeout;
    private String method = "GET";
    /**
     * Kept apart from data so that data(null) still sends a body, an empty one.
     */
    private boolean hasData;
    private String data;

    RequestBuilder(String url) {
        this.url = url;
    }

    public RequestBuilder accept(String accept) {
        this.accept = accept;
        return this;
    }

    public RequestBuilder acceptCharset(String acceptCharset) {
        this.acceptCharset = acceptCharset;
        return this;
    }

    public RequestBuilder userAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    public RequestBuilder authorization(String authorization) {
        this.authorization = authorization;
        return this;
    }

    public RequestBuilder contentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    public RequestBuilder redirectLimit(int redirectLimit) {
        this.redirectLimit = redirectLimit;
        return this;
    }

    public RequestBuilder connectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public RequestBuilder readTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    /**
     * Stores the constant's name as the method string that open passes to setRequestMethod.
     */
    public RequestBuilder method(HTTPMethod method) {
        this.method = method.name();
        return this;
    }

    /**
     * Sets hasData even for null, so open writes a zero-length body.
     */
    public RequestBuilder data(String data) {
        this.hasData = true;
        this.data = data;
        return this;
    }

    /**
     * Follows at most redirectLimit redirects, sending the same request again to each new
     * location, without the authorization when that location is on another origin.
     */
    public <T> T connect(HttpRequests.RequestProcessor<T> processor) throws IOException {
        URL current = new URL(url);
        // Each pass opens one connection; redirects counts the hops already taken.
        for (int redirects = 0; ; redirects++) {
            HttpURLConnection connection = open(current);
            int code = connection.getResponseCode();
            String location = connection.getHeaderField("Location");
            // Only a 3xx with a Location header is followed, and only while under the limit; a 3xx
            // without Location, or one reached at the limit, goes to the processor like any other
            // response.
            if (code >= 300 && code < 400 && location != null && redirects < redirectLimit) {
                connection.disconnect();
                // The Location is resolved against the current URL, so a relative value such as
                // /next keeps the current scheme, host and port.
                current = new URL(current, location);
                continue;
            }
            HttpRequests.Request request = new HttpRequests.Request(connection);
            try {
                return processor.process(request);
            } finally {
                request.close();
            }
        }
    }

    private HttpURLConnection open(URL target) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) target.openConnection();
        // Automatic redirects are off so that connect can count the hops and decide the
        // Authorization header for each new location.
        connection.setInstanceFollowRedirects(false);
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        connection.setRequestMethod(method);
        setHeader(connection, "Accept", accept);
        setHeader(connection, "Accept-Charset", acceptCharset);
        setHeader(connection, "User-Agent", userAgent);
        // Authorization is left off when this hop's scheme, host or port differs from the first
        // URL's.
        setHeader(connection, "Authorization", isOriginalOrigin(target) ? authorization : null);
        setHeader(connection, "Content-Type", contentType);
        if (hasData) {
            byte[] body = data == null ? new byte[0] : data.getBytes(StandardCharsets.UTF_8);
            connection.setDoOutput(true);
            // Fixed-length streaming sends the byte count as Content-Length, e.g. 5 for "hello",
            // without buffering the body first.
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        return connection;
    }

    private boolean isOriginalOrigin(URL target) throws IOException {
        URL origin = new URL(url);
        int originPort = origin.getPort() == -1 ? origin.getDefaultPort() : origin.getPort();
        int targetPort = target.getPort() == -1 ? target.getDefaultPort() : target.getPort();
        return origin.getProtocol().equalsIgnoreCase(target.getProtocol())
                && origin.getHost().equalsIgnoreCase(target.getHost())
                && originPort == targetPort;
    }

    private static void setHeader(HttpURLConnection connection, String name, String value) {
        if (value != null) {
            connection.setRequestProperty(name, value);
        }
    }
}
