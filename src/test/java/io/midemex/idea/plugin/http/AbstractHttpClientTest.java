/*
 * Runs the plug-in's API client against a JDK HttpServer on a free loopback port, created before
 * each test and stopped after it. The server's single handler records the path and the Accept and
 * Authorization headers of the last request. It answers with the status, body and optional
 * Location header that the test set beforehand. The anonymous ApiV1Service builds every URI from
 * that server's base with appendPath, so the client's own request, status and envelope code is
 * what gets tested.
 */
package io.midemex.idea.plugin.http;

import com.sun.net.httpserver.HttpServer;

import io.midemex.idea.plugin.model.api.Version;
import io.midemex.idea.plugin.service.ApiV1Service;
import io.midemex.idea.plugin.service.AuthorizationService;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * The plug-in's API client against a local server: only the base URL, user agent and timeouts are
 * replaced, the request, status handling and envelope parsing are the plug-in's own.
 */
class AbstractHttpClientTest {

    private HttpServer server;
    /**
     * Response parts the handler sends back; each test sets them before calling the client.
     */
    private int status;
    private String body;
    private String location;
    /**
     * Request parts captured by the handler; a header field stays null when the request lacked
     * that header, since getFirst returns null then.
     */
    private String requestPath;
    private String requestAccept;
    private String requestAuthorization;

    private ApiV1Service api;

    @BeforeEach
    void startServer() throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requestPath = exchange.getRequestURI().toString();
            requestAccept = exchange.getRequestHeaders().getFirst("Accept");
            requestAuthorization = exchange.getRequestHeaders().getFirst("Authorization");
            if (location != null) {
                exchange.getResponseHeaders().set("Location", location);
            }
            // The byte count, not the character count, is given as the response length. For an
            // empty body, as in the redirect test, a length of 0 makes the JDK server send the
            // body chunked.
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // The real port is known only after start, so the base URL is built here.
        String base = "http://127.0.0.1:" + server.getAddress().getPort();

        // Only the base URI, user agent and both timeouts are overridden; everything else is the
        // service's own code.
        api = new ApiV1Service() {
            @Override
            public URI getUri(Object... path) {
                StringBuilder sb = new StringBuilder(base);
                appendPath(sb, path);
                return URI.create(sb.toString());
            }

            @Override
            public String getUserAgent() {
                return "test";
            }

            @Override
            public int getSocketTimeout() {
                return 5000;
            }

            @Override
            public int getConnectionTimeout() {
                return 5000;
            }
        };
    }

    @AfterEach
    void stopServer() {
        server.stop(0);
    }

    @Test
    void unwrapsEnvelopeOfOkResponse() throws Exception {
        status = 200;
        body = "{\"data\": {\"version\": \"2.1.0\", \"notes\": \"<b>Fixes</b>\"}}";

        Version version = api.getVersion();

        assertEquals("2.1.0", version.getVersion());
        assertEquals("<b>Fixes</b>", version.getNotes());
        // The path and query show which endpoint getVersion asks for, and no Authorization header
        // goes out on this call.
        assertEquals("/api/v1/versions/last?type=androidstudio", requestPath);
        assertEquals("application/json", requestAccept);
        assertNull(requestAuthorization);
    }

    @Test
    void errorBodyGivesExceptionCodeMessageAndErrorCode() {
        status = 404;
        body = "{\"message\": \"Project is archived\", \"code\": \"error.project.archived\"}";

        // An error status with a JSON body becomes an HTTPException carrying the status, the
        // message and the error code from the body.
        HTTPException e = assertThrows(HTTPException.class, () -> api.getVersion());

        assertEquals(404, e.getCode());
        assertEquals("Project is archived", e.getMessage());
        assertEquals("error.project.archived", e.getErrCode());
    }

    @Test
    void redirectToAnotherServerGoesWithoutTheToken() throws Exception {
        // A second server acts as the redirect target. It starts out holding "no request", so a
        // null there proves a request arrived without the header, not that no request came at all.
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        AtomicReference<String> otherAuthorization = new AtomicReference<>("no request");
        other.createContext("/", exchange -> {
            otherAuthorization.set(exchange.getRequestHeaders().getFirst("Authorization"));
            byte[] bytes = "{\"data\": {}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        other.start();
        // The stored token is saved and restored in finally, so other tests keep whatever token
        // they had.
        AuthorizationService.State state = AuthorizationService.getInstance().getState();
        String token = state.getToken();
        state.setToken("secret-token");
        try {
            // A 302 with a Location on a different port sends the client to the second server.
            status = 302;
            body = "";
            location = "http://127.0.0.1:" + other.getAddress().getPort() + "/account";

            api.getAccount();

            // The first server saw the bearer token, while the second saw a request with no
            // Authorization header.
            assertEquals("Bearer secret-token", requestAuthorization);
            assertNull(otherAuthorization.get());
        } finally {
            state.setToken(token);
            other.stop(0);
        }
    }

    /**
     * Flattens nested arrays and skips nulls, prefixing each remaining segment with a slash. For
     * example, "a", an array of "b" and null, and 3 give base + "/a/b/3".
     */
    private static void appendPath(StringBuilder sb, Object[] path) {
        for (Object segment : path) {
            if (segment instanceof Object[]) {
                appendPath(sb, (Object[]) segment);
            } else if (segment != null) {
                sb.append('/').append(segment);
            }
        }
    }
}
