// Server stand-in: REST and socket.io on one host and port, served from a data folder.
package standin.server;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.HandshakeData;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.netty.channel.Channel;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * netty-socketio (Engine.IO v3) serves /socket.io/; a handler placed in the same pipeline answers
 * every other path (RestHandler). The socket sign-in is the "accessToken" cookie of the handshake.
 */
public class MidemexServer {

    private static final String USER_KEY = "user";

    private final File dataDir;
    private int port;
    private DataStore store;
    private SocketIOServer socketServer;
    private ScheduledExecutorService scanner;
    private final ObjectMapper mapper = new ObjectMapper();

    /** Port 0 picks a free port. */
    public MidemexServer(File dataDir, int port) {
        this.dataDir = dataDir;
        this.port = port;
    }

    public int getPort() {
        return port;
    }

    public DataStore getStore() {
        return store;
    }

    public void start() throws IOException {
        store = new DataStore(dataDir);
        if (port == 0) {
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
        }
        Configuration config = new Configuration();
        config.setHostname("localhost");
        config.setPort(port);
        config.getSocketConfig().setReuseAddress(true);
        config.setHttpCompression(false);
        // other paths pass the sign-in handler, which then stops closing their kept-alive connection after 5 s
        config.setAllowCustomRequests(true);
        config.setAuthorizationListener(data -> store.userForToken(token(data)) != null);
        socketServer = new SocketIOServer(config);
        socketServer.setPipelineFactory(new SocketIOChannelInitializer() {
            @Override
            protected void initChannel(Channel ch) throws Exception {
                super.initChannel(ch);
                ch.pipeline().addAfter(AUTHORIZE_HANDLER, "rest", new RestHandler(MidemexServer.this));
            }
        });
        socketServer.addConnectListener(client -> client.set(USER_KEY, store.userForToken(token(client.getHandshakeData()))));
        socketServer.addEventListener("message:create", Map.class, (client, data, ack) -> {
            JsonObject spot = store.spot((String) data.get("bundleSpot"));
            String text = (String) data.get("message");
            if (spot != null && text != null && !text.trim().isEmpty()) {
                JsonObject message = store.addMessage(user(client), spot, text);
                emit(new DataStore.Event("message:create", DataStore.str(message, "project"), message));
            }
        });
        socketServer.addEventListener("message:update", Map.class, (client, data, ack) -> {
            JsonObject message = store.message((String) data.get("id"));
            if (message != null && user(client).equals(DataStore.str(message, "sender"))) {
                JsonObject updated = store.updateMessage(message, (String) data.get("message"));
                emit(new DataStore.Event("message:update", DataStore.str(updated, "project"), updated));
            }
        });
        socketServer.addEventListener("message:delete", Map.class, (client, data, ack) -> {
            JsonObject message = store.message((String) data.get("id"));
            if (message != null && user(client).equals(DataStore.str(message, "sender"))) {
                JsonObject removed = store.deleteMessage(message);
                emit(new DataStore.Event("message:delete", DataStore.str(removed, "project"), removed));
            }
        });
        socketServer.addEventListener("project:tags:add", Map.class, (client, data, ack) -> changeTags(client, data, true));
        socketServer.addEventListener("project:tags:delete", Map.class, (client, data, ack) -> changeTags(client, data, false));
        socketServer.start();

        scanner = Executors.newSingleThreadScheduledExecutor();
        scanner.scheduleWithFixedDelay(() -> {
            try {
                for (DataStore.Event event : store.scan()) {
                    emit(event);
                }
            } catch (Exception e) {
                System.err.println("Cannot read the data folder: " + e);
            }
        }, 2, 2, TimeUnit.SECONDS);
    }

    public void stop() {
        if (scanner != null) {
            scanner.shutdownNow();
        }
        if (socketServer != null) {
            socketServer.stop();
        }
    }

    private void changeTags(SocketIOClient client, Map<?, ?> data, boolean add) {
        String projectId = (String) data.get("projectId");
        String bundleId = (String) data.get("bundleId");
        if (projectId == null || bundleId == null || !store.canSee(user(client), projectId)) {
            return;
        }
        List<String> tags = new ArrayList<>();
        for (Object tag : (List<?>) data.get("tags")) {
            tags.add(String.valueOf(tag));
        }
        Set<String> result = store.changeTags(projectId, bundleId, tags, add);
        JsonObject payload = new JsonObject();
        payload.addProperty("projectId", projectId);
        payload.addProperty("id", bundleId);
        JsonArray array = new JsonArray();
        for (String tag : result) {
            array.add(tag);
        }
        payload.add("tags", array);
        emit(new DataStore.Event("project:tags:update", projectId, payload));
    }

    /** Pushes the event to every connected user of its project (to everyone when it has none). */
    public void emit(DataStore.Event event) {
        try {
            Object payload = mapper.readTree(event.payload.toString());
            for (SocketIOClient client : socketServer.getAllClients()) {
                if (event.project == null || store.canSee(user(client), event.project)) {
                    client.sendEvent(event.name, payload);
                }
            }
        } catch (IOException e) {
            System.err.println("Cannot push " + event.name + ": " + e);
        }
    }

    private static String user(SocketIOClient client) {
        String user = client.get(USER_KEY);
        return user != null ? user : "";
    }

    private static String token(HandshakeData data) {
        for (String header : data.getHttpHeaders().getAll("Cookie")) {
            for (String cookie : header.split(";")) {
                String c = cookie.trim();
                if (c.startsWith("accessToken=")) {
                    return c.substring("accessToken=".length());
                }
            }
        }
        return null;
    }
}
