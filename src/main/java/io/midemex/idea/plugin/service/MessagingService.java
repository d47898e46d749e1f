/*
 * Keeps one socket.io connection to the messaging server, authenticates it with the stored token
 * sent as a cookie, and turns incoming server events into typed Midemex events. The send methods
 * build JSON payloads and emit them on a socket that getSocket creates on first use; while no auth
 * token exists they do nothing. Each incoming event name has a handler that parses its JSON into
 * model objects and posts an event, logging any parse failure instead of rethrowing it. The socket
 * reference is guarded by synchronized methods, and the offline and reconnected flags and the
 * captured COOKIE_AWSALB value are shared between the callers and the socket callbacks. getSocket
 * registers every handler before it calls connect, and disconnect clears the reference so that the
 * next getSocket call builds a fresh socket.
 */
package io.midemex.idea.plugin.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.common.eventbus.Subscribe;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.diagnostic.Logger;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import io.socket.engineio.client.Transport;
import io.midemex.idea.plugin.Midemex;
import io.midemex.idea.plugin.common.schedule.LogEventTask;
import io.midemex.idea.plugin.event.application.BundleCreated;
import io.midemex.idea.plugin.event.application.BundleDeleted;
import io.midemex.idea.plugin.event.application.BundleReady;
import io.midemex.idea.plugin.event.application.BundleSpotCreated;
import io.midemex.idea.plugin.event.application.BundleSpotDeleted;
import io.midemex.idea.plugin.event.application.BundleSpotUpdated;
import io.midemex.idea.plugin.event.application.BundleUpdated;
import io.midemex.idea.plugin.event.application.MentioneesRefreshed;
import io.midemex.idea.plugin.event.application.MessageDeleted;
import io.midemex.idea.plugin.event.application.MessageReceived;
import io.midemex.idea.plugin.event.application.MessageUpdated;
import io.midemex.idea.plugin.event.application.MessagesReceived;
import io.midemex.idea.plugin.event.application.ProjectActivated;
import io.midemex.idea.plugin.event.application.ProjectArchived;
import io.midemex.idea.plugin.event.application.ProjectCreated;
import io.midemex.idea.plugin.event.application.ProjectDeleted;
import io.midemex.idea.plugin.event.application.ProjectUpdated;
import io.midemex.idea.plugin.event.application.SocketConnectError;
import io.midemex.idea.plugin.event.application.SocketConnected;
import io.midemex.idea.plugin.event.application.SocketDisconnected;
import io.midemex.idea.plugin.event.application.SocketError;
import io.midemex.idea.plugin.event.application.TagsUpdated;
import io.midemex.idea.plugin.event.application.UserLoggedIn;
import io.midemex.idea.plugin.model.api.Bundle;
import io.midemex.idea.plugin.model.api.BundleSpot;
import io.midemex.idea.plugin.model.api.Event;
import io.midemex.idea.plugin.model.api.Message;
import io.midemex.idea.plugin.model.api.Position;
import io.midemex.idea.plugin.util.socket.OkHttpClient;

import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Application-level service; one instance is obtained through getInstance and also subscribes
 * itself to the Midemex event bus.
 */
public class MessagingService {
    private static final Logger LOG = Logger.getInstance(MessagingService.class);
    /**
     * Socket event names; the same constant serves both for emitting and for registering a
     * handler, so both sides stay spelled the same.
     */
    private static final String EVENT_PROJECT_CREATE = "project:create";
    private static final String EVENT_PROJECT_UPDATE = "project:update";
    private static final String EVENT_PROJECT_DELETE = "project:delete";
    private static final String EVENT_PROJECT_ARCHIVE = "project:archive";
    private static final String EVENT_PROJECT_ACTIVE = "project:active";
    private static final String EVENT_BUNDLE_CREATE = "bundle:create";
    private static final String EVENT_BUNDLE_UPDATE = "bundle:update";
    private static final String EVENT_BUNDLE_DELETE = "bundle:delete";
    private static final String EVENT_BUNDLE_READY = "bundle:ready";
    private static final String EVENT_TAG_ADD = "project:tags:add";
    private static final String EVENT_TAG_UPDATE = "project:tags:update";
    private static final String EVENT_TAG_DELETE = "project:tags:delete";
    private static final String EVENT_SPOT_CREATE = "bundleSpot:create";
    private static final String EVENT_SPOT_UPDATE = "bundleSpot:update";
    private static final String EVENT_SPOT_DELETE = "bundleSpot:delete";
    private static final String EVENT_MENTIONEES_REFRESH = "mentionees:refresh";
    private static final String EVENT_MESSAGE_CREATE = "message:create";
    private static final String EVENT_MESSAGE_UPDATE = "message:update";
    private static final String EVENT_MESSAGE_DELETE = "message:delete";
    private static final String EVENT_MESSAGE_LIST = "message:list";
    private static final String EVENT_TYPING_START = "typing:start";
    private static final String EVENT_TYPING_STOP = "typing:stop";

    /**
     * The Cookie header is written on outgoing transport requests, and Set-Cookie is read from
     * responses by extractCookies.
     */
    private static final String HEADER_COOKIE = "Cookie";
    private static final String HEADER_SET_COOKIE = "Set-Cookie";
    private static final String COOKIE_AWSALB = "AWSALB";
    private static final String COOKIE_ACCESSTOKEN = "accessToken";

    /**
     * Set to true by the connect_error handler; no code in this class sets it back to false.
     */
    private volatile boolean reconnected = false;
    /**
     * True after a connect error or a disconnect, and false again after a successful connect or a
     * UserLoggedIn event.
     */
    private volatile boolean offline = false;
    /**
     * Last COOKIE_AWSALB value taken from a response, sent back by setHeaders on later requests;
     * an AtomicReference because socket callbacks write it while header callbacks read it.
     */
    private AtomicReference<String> awselbVal = new AtomicReference<>();

    private Socket socket;
    /**
     * Time of the last emitted ping in epoch milliseconds; it starts at 0, so the first ping is
     * never throttled.
     */
    private volatile long lastPing;

    public MessagingService() {
        Midemex.registerEventListener(this);
    }

    public static MessagingService getInstance() {
        return ServiceManager.getService(MessagingService.class);
    }

    /**
     * Returns null for a null object, a missing key or an explicit JSON null; any exception while
     * reading is logged and also yields null, so callers only need a null check.
     */
    public static String getJsonString(JSONObject object, String key) {
        if (object == null)
            return null;
        try {
            if (!object.has(key))
                return null;
            Object o = object.get(key);
            // JSONObject.NULL is the sentinel org.json uses for a JSON null, and it is compared by
            // identity.
            if (o == JSONObject.NULL)
                return null;
            return object.getString(key);
        } catch (Exception e) {
            LOG.warn("Cannot parse the field \"" + key + "\" in " + object, e);
            return null;
        }
    }

    /**
     * Returns null on any failure, including a null or malformed current URL, instead of throwing.
     */
    private URI getSocketURL() {
        try {
            return new URI(AuthorizationService.getInstance().getCurrentUrl());
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isReconnected() {
        return reconnected;
    }

    public boolean isOffline() {
        return offline;
    }

    /**
     * Does nothing unless connected, and emits at most one ping per second.
     */
    public void ping() {
        if (!isConnected())
            return;
        // Example: with lastPing at 10,000 and the clock at 10,600, the difference 600 is under
        // 1000, so the call returns without emitting.
        if ((System.currentTimeMillis() - lastPing) < 1000)
            return;
        getSocket().emit("ping");
        lastPing = System.currentTimeMillis();
    }

    /**
     * Builds the payload { bundleSpot, message } and emits it under EVENT_MESSAGE_CREATE; this
     * call may open the socket, and it returns silently when there is no auth token.
     */
    public void sendSpotMessage(String spotId, String message) {
        Socket socket = getSocket();
        if (socket == null)
            return;
        try {
            JSONObject obj = new JSONObject();
            obj.put("bundleSpot", spotId);
            obj.put("message", message);
            socket.emit(EVENT_MESSAGE_CREATE, obj);
            // The usage event is logged only after emit returned normally; if emit throws, the
            // catch below skips the logging as well.
            Event event = new Event(Event.Name.CREATED_MESSAGE);
            event.addEntry("bundleSpot", spotId);
            new LogEventTask(event).execute();
        } catch (Exception e) {
            LOG.warn("Cannot send message", e);
        }
    }

    public void sendAddTag(String projectId, String bundleId, String[] tags) {
        sendTagEvent(EVENT_TAG_ADD, projectId, bundleId, tags);
    }

    public void sendDeleteTag(String projectId, String bundleId, String tag) {
        sendTagEvent(EVENT_TAG_DELETE, projectId, bundleId, new String[]{tag});
    }

    /**
     * Shared by the add and delete tag calls: both send { projectId, bundleId, tags }, and
     * deleting a single tag wraps it into a one-element array.
     */
    private void sendTagEvent(String event, String projectId, String bundleId, String[] tags) {
        Socket socket = getSocket();
        if (socket == null)
            return;
        try {
            JSONObject obj = new JSONObject();
            obj.put("projectId", projectId);
            obj.put("bundleId", bundleId);
            obj.put("tags", tags);
            socket.emit(event, obj);
        } catch (Exception e) {
            LOG.warn("Cannot update tag", e);
        }
    }

    public void sendUpdatedMessage(Message message) {
        sendMessageEvent(EVENT_MESSAGE_UPDATE, message);
    }

    public void sendDeleteMessage(Message message) {
        sendMessageEvent(EVENT_MESSAGE_DELETE, message);
    }

    /**
     * Sends the message's project, bundle, spot and id so the server can locate it; the type is
     * always "bundleSpot" here.
     */
    private void sendMessageEvent(String event, Message message) {
        Socket socket = getSocket();
        if (socket == null)
            return;
        try {
            JSONObject obj = new JSONObject();
            obj.put("type", "bundleSpot");
            obj.put("project", message.getProject());
            obj.put("bundle", message.getBundle());
            obj.put("bundleSpot", message.getBundleSpot());
            obj.put("id", message.getId());
            // A reference comparison, which matches only when the caller passes this same
            // constant, as sendUpdatedMessage does; delete events therefore carry no message text.
            if (EVENT_MESSAGE_UPDATE == event)
                obj.put("message", message.getMessage());
            socket.emit(event, obj);
        } catch (Exception e) {
            LOG.warn("Cannot update message", e);
        }
    }

    /**
     * A fresh login clears the offline flag; it does not open a connection by itself.
     */
    @Subscribe
    public void userLoggedIn(UserLoggedIn event) {
        offline = false;
    }

    /**
     * Opens the connection if none exists; any failure while building the socket is logged at info
     * level and not propagated.
     */
    public void connect() {
        try {
            getSocket();
        } catch (Exception e) {
            LOG.info("Cannot connect to messaging server", e);
        }
    }

    /**
     * True only when a socket exists and reports itself connected; a socket that is still
     * connecting counts as not connected.
     */
    public synchronized boolean isConnected() {
        return socket != null && socket.connected();
    }

    /**
     * Creates the socket lazily and returns the cached one afterwards, so handlers are registered
     * once per socket; returns null while no auth token is stored. Synchronized with disconnect so
     * two threads cannot build two sockets.
     */
    private synchronized Socket getSocket() {
        if (this.socket != null)
            return this.socket;

        AuthorizationService.State state = AuthorizationService.getInstance().getState();
        String authToken = state != null ? state.getToken() : null;
        if (authToken == null)
            return null;
        // The URL is read again on every rebuild, so a changed server URL takes effect after
        // disconnect.
        URI url = getSocketURL();
        IO.Options opts = new IO.Options();
        //comment below to use the normal HTTP client
        OkHttpClient okHttpClient = new OkHttpClient();
        // The same client instance serves both the WebSocket factory and the HTTP call factory.
        opts.webSocketFactory = okHttpClient;
        opts.callFactory = okHttpClient;

        // The only transport is WebSocket, so no polling fallback is tried.
        opts.transports = new String[]{"websocket"};
        //this initiates connection every time
        opts.forceNew = true;
        //5 seconds for connection timeout
        opts.timeout = 5000;
        // The socket is stored before the handlers are attached, so a handler that calls getSocket
        // gets this instance back rather than building another one.
        this.socket = IO.socket(url, opts);
        // Each new transport gets hooks that add the auth cookies to its request headers and
        // capture the COOKIE_AWSALB value from its response headers.
        this.socket.io().on("transport", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                final Transport transport = (Transport) args[0];
                transport.on("requestHeaders", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        // The unchecked cast relies on the transport passing its mutable header
                        // map; setHeaders changes it in place.
                        Map<String, List<String>> headers = (Map<String, List<String>>) args[0];
                        setHeaders(headers);
                    }
                }).on("responseHeaders", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        // Response headers are read only for the COOKIE_AWSALB value; every other
                        // cookie is ignored.
                        Map<String, List<String>> headers = (Map<String, List<String>>) args[0];
                        extractCookies(headers);
                    }
                });
            }
        });
        // Every handler below catches its own exceptions, so one malformed payload is logged and
        // does not escape the listener.
        this.socket.on("connect_error", new Emitter.Listener() {
            public void call(Object... args) {
                LOG.info("Cannot connect to WebSocket.");
                // A failed connect marks the service offline and sets reconnected, which
                // isReconnected exposes to callers.
                offline = true;
                reconnected = true;
                Midemex.postEvent(new SocketConnectError());
            }
        }).on("connect", new Emitter.Listener() {
            public void call(Object... args) {
                LOG.info("Connected to WebSocket.");
                offline = false;
                Midemex.postEvent(new SocketConnected());
            }
        }).on("disconnect", new Emitter.Listener() {
            public void call(Object... args) {
                LOG.info("Disconnected from WebSocket.");
                offline = true;
                Midemex.postEvent(new SocketDisconnected());
                // The captured cookie value is dropped on disconnect, so the next connection
                // starts without it.
                clearCookies();
            }
        }).on("reconnect_error", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // A failed reconnect replaces the socket entirely: see switchTransport.
                switchTransport();
            }
        }).on(EVENT_MESSAGE_LIST, new Emitter.Listener() {
            public void call(Object... args) {
                try {
                    // The list payload wraps the array under "messages"; a missing or non-array
                    // field is only logged.
                    messagesReceived(((JSONObject) args[0]).getJSONArray("messages"));
                } catch (JSONException je) {
                    LOG.warn("messages are malformed", je);
                }
            }
        }).on(EVENT_MESSAGE_CREATE, new Emitter.Listener() {
            public void call(Object... args) {
                try {
                    messageReceived((JSONObject) args[0]);
                } catch (Exception e) {
                    LOG.warn("message is malformed", e);
                }
            }
        }).on(EVENT_MESSAGE_UPDATE, new Emitter.Listener() {
            public void call(Object... args) {
                try {
                    messageUpdated((JSONObject) args[0]);
                } catch (Exception e) {
                    LOG.warn("message is malformed", e);
                }
            }
        }).on(EVENT_MESSAGE_DELETE, new Emitter.Listener() {
            public void call(Object... args) {
                try {
                    messageDeleted((JSONObject) args[0]);
                } catch (Exception e) {
                    LOG.warn("message is malformed", e);
                }
            }
        }).on(EVENT_SPOT_CREATE, new Emitter.Listener() {
            public void call(Object... args) {
                try {
                    spotCreated((JSONObject) args[0]);
                } catch (Exception e) {
                    LOG.warn("message is malformed", e);
                }
            }
        }).on(EVENT_SPOT_UPDATE, new Emitter.Listener() {
            public void call(Object... args) {
                try {
                    spotUpdated((JSONObject) args[0]);
                } catch (Exception e) {
                    LOG.warn("message is malformed", e);
                }
            }
        }).on(EVENT_SPOT_DELETE, new Emitter.Listener() {
            public void call(Object... args) {
                try {
                    spotDeleted((JSONObject) args[0]);
                } catch (Exception e) {
                    LOG.warn("message is malformed", e);
                }
            }
        }).on(EVENT_TAG_UPDATE, new Emitter.Listener() {
            public void call(Object... args) {
                try {
                    tagsUpdated((JSONObject) args[0]);
                } catch (Exception e) {
                    LOG.warn("message is malformed", e);
                }
            }
        }).on(EVENT_PROJECT_CREATE, new Emitter.Listener() {
            @Override
            public void call(Object... objects) {
                try {
                    projectCreated((JSONObject) objects[0]);
                } catch (Exception e) {
                    LOG.warn("message is malformed", e);
                }
            }
        }).on(EVENT_PROJECT_UPDATE, new Emitter.Listener() {
            @Override
            public void call(Object... objects) {
                try {
                    projectUpdated((JSONObject) objects[0]);
                } catch (Exception e) {
                    LOG.warn("message is malformed", e);
                }
            }
        }).on(EVENT_PROJECT_DELETE, new Emitter.Listener() {
            @Override
            public void call(Object... objects) {
                try {
                    projectDeleted((JSONObject) objects[0]);
                } catch (Exception e) {
                    LOG.warn("message is malformed", e);
                }
            }
        }).on(EVENT_PROJECT_ARCHIVE, new Emitter.Listener() {
            @Override
            public void call(Object... objects) {
                try {
                    projectArchived((JSONObject) objects[0]);
                } catch (Exception e) {
                    LOG.warn("message is malformed", e);
                }
            }
        }).on(EVENT_PROJECT_ACTIVE, new Emitter.Listener() {
            @Override
            public void call(Object... objects) {
                try {
                    projectActivated((JSONObject) objects[0]);
                } catch (Exception e) {
                    LOG.warn("message is malformed", e);
                }
            }
        }).on(EVENT_BUNDLE_CREATE, new Emitter.Listener() {
            @Override
            public void call(Object... objects) {
                try {
                    bundleCreated((JSONObject) objects[0]);
                } catch (Exception e) {
                    LOG.warn("message is malformed", e);
                }
            }
        }).on(EVENT_BUNDLE_UPDATE, new Emitter.Listener() {
            @Override
            public void call(Object... objects) {
                try {
                    bundleUpdated((JSONObject) objects[0]);
                } catch (Exception e) {
                    LOG.warn("message is malformed", e);
                }
            }
        }).on(EVENT_BUNDLE_DELETE, new Emitter.Listener() {
            @Override
            public void call(Object... objects) {
                try {
                    bundleDeleted((JSONObject) objects[0]);
                } catch (Exception e) {
                    LOG.warn("message is malformed", e);
                }
            }
        }).on(EVENT_BUNDLE_READY, new Emitter.Listener() {
            @Override
            public void call(Object... objects) {
                try {
                    bundleReady((JSONObject) objects[0]);
                } catch (Exception e) {
                    LOG.warn("message is malformed", e);
                }
            }
        }).on(EVENT_MENTIONEES_REFRESH, new Emitter.Listener() {
            @Override
            public void call(Object... objects) {
                try {
                    mentioneesRefreshed();
                } catch (Exception e) {
                    LOG.warn("message is malformed", e);
                }
            }
        }).on(EVENT_TYPING_START, new Emitter.Listener() {
            @Override
            public void call(Object... objects) {
            }
        }).on(EVENT_TYPING_STOP, new Emitter.Listener() {
            @Override
            public void call(Object... objects) {
            }
        }).on("error", new Emitter.Listener() {
            @Override
            public void call(Object... objects) {
                // The error event may arrive without an Exception argument; in that case the
                // posted SocketError carries null.
                Exception exception = null;
                if (objects != null && objects.length > 0 && objects[0] instanceof Exception) {
                    exception = (Exception) objects[0];
                }
                Midemex.postEvent(new SocketError(exception));
            }
        });

        // connect is called only after every handler is registered, so no early event is missed.
        this.socket.connect();
        return this.socket;
    }

    /**
     * Clearing the reference is what allows getSocket to build a new socket on the next call;
     * calling this with no socket is a no-op.
     */
    public synchronized void disconnect() {
        if (this.socket == null)
            return;
        this.socket.disconnect();
        this.socket = null;
    }

    /**
     * Drops the current socket and the captured cookie, then builds and connects a new socket with
     * fresh handlers, or none if the token is gone.
     */
    private void switchTransport() {
        disconnect();
        clearCookies();
        getSocket();
    }

    private void clearCookies() {
        awselbVal.set(null);
    }

    /**
     * The refresh event carries no data that is used; it only signals subscribers.
     */
    private void mentioneesRefreshed() {
        Midemex.postEvent(new MentioneesRefreshed());
    }

    /**
     * Project events post only the project id taken from "id"; a missing or null id posts nothing.
     */
    private void projectCreated(JSONObject object) {
        String projectId = parseProjectId(object);
        if (projectId != null) {
            Midemex.postEvent(new ProjectCreated(projectId));
        }
    }

    private void projectUpdated(JSONObject object) {
        String projectId = parseProjectId(object);
        if (projectId != null) {
            Midemex.postEvent(new ProjectUpdated(projectId));
        }
    }

    private void projectDeleted(JSONObject object) {
        String projectId = parseProjectId(object);
        if (projectId != null) {
            Midemex.postEvent(new ProjectDeleted(projectId));
        }
    }

    private void projectArchived(JSONObject object) {
        String projectId = parseProjectId(object);
        if (projectId != null) {
            Midemex.postEvent(new ProjectArchived(projectId));
        }
    }

    private void projectActivated(JSONObject object) {
        String projectId = parseProjectId(object);
        if (projectId != null) {
            Midemex.postEvent(new ProjectActivated(projectId));
        }
    }

    /**
     * A bundle whose fields are missing still posts an event, with a null id or project, because
     * parseBundle returns a bundle whenever it does not throw.
     */
    private void bundleCreated(JSONObject object) {
        Bundle bundle = parseBundle(object);
        if (bundle != null) {
            Midemex.postEvent(new BundleCreated(bundle.getId(), bundle.getProject()));
        }
    }

    private void bundleUpdated(JSONObject object) {
        Bundle bundle = parseBundle(object);
        if (bundle != null) {
            Midemex.postEvent(new BundleUpdated(bundle.getId(), bundle.getProject()));
        }
    }

    private void bundleDeleted(JSONObject object) {
        Bundle bundle = parseBundle(object);
        if (bundle != null) {
            Midemex.postEvent(new BundleDeleted(bundle.getId(), bundle.getProject()));
        }
    }

    private void bundleReady(JSONObject object) {
        Bundle bundle = parseBundle(object);
        if (bundle != null) {
            Midemex.postEvent(new BundleReady(bundle.getId(), bundle.getProject()));
        }
    }

    /**
     * Reads only "id" and "project"; a missing key gives a null field rather than a null bundle.
     */
    private Bundle parseBundle(JSONObject object) {
        try {
            Bundle bundle = new Bundle();
            bundle.setId(getJsonString(object, "id"));
            bundle.setProject(getJsonString(object, "project"));
            return bundle;
        } catch (Exception e) {
            LOG.warn("Cannot parse bundle object", e);
            return null;
        }
    }

    private String parseProjectId(JSONObject object) {
        try {
            return getJsonString(object, "id");
        } catch (Exception e) {
            LOG.warn("Cannot parse project object", e);
            return null;
        }
    }

    /**
     * Reads the bundle id from "id" and the project from "projectId". A missing "tags" array
     * throws, which is logged, and no event is posted.
     */
    private void tagsUpdated(JSONObject object) {
        try {
            String projectId = getJsonString(object, "projectId");
            String bundleId = getJsonString(object, "id");
            JSONArray tagsArray = object.getJSONArray("tags");
            // A set, so duplicate tags in the payload collapse; for example ["a","b","a"] becomes
            // {a, b}.
            Set<String> tags = Sets.newHashSet();
            for (int i = 0; i < tagsArray.length(); i++) {
                tags.add(tagsArray.getString(i));
            }
            Midemex.postEvent(new TagsUpdated(projectId, bundleId, tags));
        } catch (Exception e) {
            LOG.warn("Cannot parse spot object", e);
        }
    }

    /**
     * Builds the list in reverse array order and then uses the first message of that list, which
     * is the last array element, to choose the target id.
     */
    private void messagesReceived(JSONArray jsonArray) {
        List<Message> messages = Lists.newArrayList();
        // Example: the array [m1, m2, m3] yields the list [m3, m2, m1]. Entries that fail to parse
        // or give null are skipped without logging.
        for (int i = jsonArray.length() - 1; i >= 0; i--) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Message message = Message.fromJson(jsonObject);
                if (message != null)
                    messages.add(message);
            } catch (JSONException je) {
            }
        }
        // An empty or wholly unparsable batch posts nothing, so subscribers never get an empty
        // list.
        if (messages.isEmpty())
            return;
        Message msg = messages.get(0);
        String id;
        // The message type decides which id field names the target: spot, bundle or project. Any
        // other type posts a null id.
        switch (msg.getType()) {
            case bundleSpot:
                id = msg.getBundleSpot();
                break;
            case bundle:
                id = msg.getBundle();
                break;
            case project:
                id = msg.getProject();
                break;
            default:
                id = null;
                break;
        }
        Midemex.postEvent(new MessagesReceived(msg.getType(), id, messages));
    }

    /**
     * Single-message events are posted only when Message.fromJson returns a non-null message.
     */
    private void messageReceived(JSONObject jsonObject) {
        Message message = Message.fromJson(jsonObject);
        if (message != null)
            Midemex.postEvent(new MessageReceived(message));
    }

    private void messageUpdated(JSONObject jsonObject) {
        Message message = Message.fromJson(jsonObject);
        if (message != null)
            Midemex.postEvent(new MessageUpdated(message));
    }

    private void messageDeleted(JSONObject jsonObject) {
        Message message = Message.fromJson(jsonObject);
        if (message != null)
            Midemex.postEvent(new MessageDeleted(message));
    }

    /**
     * parseSpot always returns a spot, so these spot events are posted even when parsing failed
     * partway.
     */
    private void spotCreated(JSONObject jsonObject) {
        BundleSpot spot = parseSpot(jsonObject);
        if (spot != null) {
            Midemex.postEvent(new BundleSpotCreated(spot));
        }
    }

    private void spotDeleted(JSONObject jsonObject) {
        BundleSpot spot = parseSpot(jsonObject);
        if (spot != null) {
            Midemex.postEvent(new BundleSpotDeleted(spot));
        }
    }

    private void spotUpdated(JSONObject jsonObject) {
        BundleSpot spot = parseSpot(jsonObject);
        if (spot != null) {
            Midemex.postEvent(new BundleSpotUpdated(spot));
        }
    }

    /**
     * Fields are set in order, and the first failure stops the rest. Example: when "number" is
     * missing, getInt throws, so id, bundle, user, hex and position stay set while number and both
     * dates keep their defaults; the partly filled spot is still returned.
     */
    private BundleSpot parseSpot(JSONObject object) {
        BundleSpot spot = new BundleSpot();
        try {
            spot.setId(getJsonString(object, "id"));
            spot.setBundle(getJsonString(object, "bundle"));
            spot.setUser(getJsonString(object, "user"));
            spot.setHex(getJsonString(object, "hex"));
            // A position that is present but lacks top or left throws here, so none of the later
            // fields are set.
            spot.setPosition(getJsonPosition(object, "position"));
            // Unlike the string fields, number and the two dates are required: getInt and
            // getString throw when the key is missing.
            spot.setNumber(object.getInt("number"));
            // Both dates are parsed with the shared JSON_DATE_FORMAT from GsonService.
            spot.setCreatedAt(GsonService.JSON_DATE_FORMAT.parse(object.getString("createdAt")));
            spot.setUpdatedAt(GsonService.JSON_DATE_FORMAT.parse(object.getString("updatedAt")));

        } catch (Exception e) {
            LOG.warn("Cannot parse spot object", e);
        }
        return spot;
    }

    /**
     * Returns null when the key is absent; when present, the object must hold numeric "top" and
     * "left", or a JSONException goes to the caller.
     */
    private Position getJsonPosition(JSONObject object, String key) throws JSONException {
        if (object.has(key)) {
            JSONObject positionObj = object.getJSONObject(key);
            Position pos = new Position();
            // The doubles are narrowed to float, so very precise coordinates lose precision.
            pos.setTop((float) positionObj.getDouble("top"));
            pos.setLeft((float) positionObj.getDouble("left"));
            return pos;
        }
        return null;
    }

    /**
     * Runs before each transport request. It replaces the Cookie header with the access token,
     * plus the COOKIE_AWSALB value when one has been captured.
     */
    private void setHeaders(Map<String, List<String>> headers) {
        AuthorizationService.State state = AuthorizationService.getInstance().getState();
        String authToken = state != null ? state.getToken() : null;
        // Without a token the socket is closed and the headers are left unchanged, so the request
        // goes out without the auth cookie.
        if (authToken == null) {
            disconnect();
            return;
        }
        // Example: with token t and captured value v, the header list becomes ["accessToken=t",
        // "AWSALB=v"], one entry per cookie.
        List<String> cookies = Lists.newArrayList(COOKIE_ACCESSTOKEN + '=' + authToken);
        String awselb = awselbVal.get();
        if (awselb != null) {
            cookies.add(COOKIE_AWSALB + '=' + awselb);
        }
        headers.put(HEADER_COOKIE, cookies);
    }

    /**
     * Only Set-Cookie entries that begin with the COOKIE_AWSALB name are used; when several match,
     * the last one wins.
     */
    private void extractCookies(Map<String, List<String>> headers) {
        List<String> cookies = headers.get(HEADER_SET_COOKIE);
        if (cookies == null || cookies.isEmpty())
            return;
        for (String cookie : cookies) {
            if (cookie.startsWith(COOKIE_AWSALB + '=')) {
                // Example: for "AWSALB=xyz; Path=/" the value starts after the first '=' (index 7)
                // and ends before the first ';' (index 10), which gives "xyz".
                int startIdx = cookie.indexOf('=') + 1;
                int endIdx = cookie.indexOf(';', startIdx);
                // A cookie without attributes has no ';', so the value runs to the end of the
                // string.
                if (endIdx == -1)
                    endIdx = cookie.length();
                awselbVal.set(cookie.substring(startIdx, endIdx));
            }
        }
    }
}
