package io.midemex.idea.plugin.util.socket;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The HTTP client of the socket connection: one OkHttp client serves both the web socket and the
 * plain calls. Cookies and headers are set per request by the transport listeners of
 * MessagingService, so the client itself keeps none.
 */
public class OkHttpClient implements WebSocket.Factory, Call.Factory {

    /**
     * The server pings well within a minute, so a longer silence means a dead connection.
     */
    private final okhttp3.OkHttpClient client = new okhttp3.OkHttpClient.Builder()
            .readTimeout(1, TimeUnit.MINUTES)
            .build();

    @Override
    public WebSocket newWebSocket(Request request, WebSocketListener listener) {
        return client.newWebSocket(request, listener);
    }

    @Override
    public Call newCall(Request request) {
        // Same client as the web socket, so plain calls share its connection pool and one-minute
        // read timeout.
        return client.newCall(request);
    }
}
