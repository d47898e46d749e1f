// Server stand-in: the REST calls, downloads and browser pages, answered in the same Netty pipeline as socket.io.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;
import io.netty.util.ReferenceCountUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

/**
 * Answers every request outside /socket.io/ and hands those on to netty-socketio. Every success is
 * a 200 with {"data": ...}; errors carry {"message", "code"}.
 */
public class RestHandler extends ChannelInboundHandlerAdapter {

    /** An error answer: status plus the envelope's message and code. */
    private static class ApiError extends Exception {
        final HttpResponseStatus status;
        final String code;

        ApiError(HttpResponseStatus status, String message, String code) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    /** A finished answer other than JSON. */
    private static class Answer {
        final HttpResponseStatus status;
        final String contentType;
        final byte[] body;
        final String location;

        Answer(HttpResponseStatus status, String contentType, byte[] body, String location) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
            this.location = location;
        }
    }

    private final MidemexServer server;
    private final DataStore store;

    public RestHandler(MidemexServer server) {
        this.server = server;
        this.store = server.getStore();
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        if (!(msg instanceof FullHttpRequest) || ((FullHttpRequest) msg).uri().startsWith("/socket.io")) {
            ctx.fireChannelRead(msg);
            return;
        }
        FullHttpRequest request = (FullHttpRequest) msg;
        FullHttpResponse response;
        try {
            response = answer(request);
        } finally {
            ReferenceCountUtil.release(msg);
        }
        boolean keepAlive = HttpUtil.isKeepAlive(request);
        HttpUtil.setContentLength(response, response.content().readableBytes());
        HttpUtil.setKeepAlive(response, keepAlive);
        ChannelFuture future = ctx.writeAndFlush(response);
        if (!keepAlive) {
            future.addListener(ChannelFutureListener.CLOSE);
        }
    }

    private FullHttpResponse answer(FullHttpRequest request) {
        QueryStringDecoder query = new QueryStringDecoder(request.uri());
        String host = "http://" + request.headers().get(HttpHeaderNames.HOST, "localhost:" + server.getPort());
        try {
            Object result = route(request, query, host);
            if (result instanceof Answer) {
                Answer answer = (Answer) result;
                FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, answer.status, Unpooled.wrappedBuffer(answer.body));
                response.headers().set(HttpHeaderNames.CONTENT_TYPE, answer.contentType);
                if (answer.location != null) {
                    response.headers().set(HttpHeaderNames.LOCATION, answer.location);
                }
                return response;
            }
            JsonObject envelope = new JsonObject();
            envelope.add("data", (JsonElement) result);
            if (result instanceof JsonArray) {
                envelope.addProperty("count", ((JsonArray) result).size());
            }
            return json(HttpResponseStatus.OK, envelope);
        } catch (ApiError e) {
            return error(e.status, e.getMessage(), e.code);
        } catch (Exception e) {
            e.printStackTrace();
            return error(HttpResponseStatus.INTERNAL_SERVER_ERROR, String.valueOf(e.getMessage()), "error.server");
        }
    }

    private static FullHttpResponse json(HttpResponseStatus status, JsonObject body) {
        FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, status,
                Unpooled.wrappedBuffer(body.toString().getBytes(StandardCharsets.UTF_8)));
        response.headers().set(HttpHeaderNames.CONTENT_TYPE, "application/json; charset=utf-8");
        return response;
    }

    private static FullHttpResponse error(HttpResponseStatus status, String message, String code) {
        JsonObject body = new JsonObject();
        body.addProperty("message", message);
        body.addProperty("code", code);
        return json(status, body);
    }

    private Object route(FullHttpRequest request, QueryStringDecoder query, String host) throws Exception {
        HttpMethod method = request.method();
        List<String> p = new ArrayList<>();
        for (String s : query.path().split("/")) {
            if (!s.isEmpty()) {
                p.add(QueryStringDecoder.decodeComponent(s));
            }
        }
        String body = request.content().toString(StandardCharsets.UTF_8);

        // no sign-in needed: token endpoint, SAML flow, version check, files and pages
        if (is(p, "api", "oauth", "token") && method == HttpMethod.POST) {
            return token(jsonBody(body));
        }
        if (is(p, "api", "v1", "saml", "lookup") && method == HttpMethod.POST) {
            return samlLookup(str(jsonBody(body), "domain"), host);
        }
        if (is(p, "api", "v1", "saml", "auth") && method == HttpMethod.POST) {
            return store.newAuthToken(2 * 60 * 1000);
        }
        if (p.size() == 5 && is(p.subList(0, 4), "api", "v1", "saml", "auth") && method == HttpMethod.POST) {
            return samlAuth(p.get(4));
        }
        if (is(p, "api", "v1", "versions", "last")) {
            JsonObject version = store.readObject("version.json");
            if (version == null) {
                throw new ApiError(HttpResponseStatus.NOT_FOUND, "No version.", "error.notFound");
            }
            return version;
        }
        if (p.size() >= 3 && p.get(0).equals("blobs")) {
            return blob(p.get(1), p.subList(2, p.size()));
        }
        if (p.size() == 4 && p.get(0).equals("brandbooks") && p.get(2).equals("fonts")) {
            return file(new File(store.getDir(), "brandbooks/" + name(p.get(1)) + "/fonts/" + name(p.get(3))), "application/octet-stream");
        }
        if (p.size() == 2 && p.get(0).equals("downloads")) {
            return file(new File(store.getDir(), "downloads/" + name(p.get(1))), "application/octet-stream");
        }
        if (p.size() == 4 && p.get(0).equals("saml") && p.get(2).equals("sso")) {
            return samlPage(p.get(1), p.get(3));
        }
        if (p.size() == 2 && p.get(0).equals("auth")) {
            String url = query.parameters().containsKey("url") ? query.parameters().get("url").get(0) : host;
            return new Answer(HttpResponseStatus.FOUND, "text/plain", new byte[0], url);
        }
        if (p.isEmpty() || !p.get(0).equals("api")) {
            return page("Midemex stand-in", "This page is not part of the stand-in server.");
        }

        // the rest needs a valid bearer token
        String auth = request.headers().get(HttpHeaderNames.AUTHORIZATION);
        String userId = auth != null && auth.startsWith("Bearer ") ? store.userForToken(auth.substring(7).trim()) : null;
        if (userId == null) {
            throw new ApiError(HttpResponseStatus.UNAUTHORIZED, "Unauthorized.", "error.unauthorized");
        }
        Map<String, List<String>> params = query.parameters();

        if (is(p, "api", "v1", "account")) {
            return store.account(userId);
        }
        if (is(p, "api", "v1", "auths") && method == HttpMethod.POST) {
            return store.newAuthToken(60 * 1000);
        }
        if (is(p, "api", "v1", "event") || is(p, "api", "v1", "errors")) {
            return new JsonObject();
        }
        if (p.size() == 4 && is(p.subList(0, 3), "api", "v1", "brandbooks")) {
            return brandbook(p.get(3), host);
        }
        if (is(p, "api", "v1", "projects")) {
            JsonArray array = new JsonArray();
            for (String id : store.projectIds()) {
                JsonObject raw = store.rawProject(id);
                if (store.canSee(userId, id) && !DataStore.archived(raw) && (!params.containsKey("type") || params.get("type").get(0).equals(DataStore.str(raw, "type")))) {
                    array.add(store.project(id, !params.containsKey("select")));
                }
            }
            return array;
        }
        if (p.size() >= 4 && is(p.subList(0, 3), "api", "v1", "projects")) {
            String projectId = p.get(3);
            checkProject(userId, projectId);
            if (p.size() == 4) {
                return store.project(projectId, true);
            }
            if (p.size() == 5 && p.get(4).equals("users")) {
                return store.projectUsers(projectId);
            }
        }
        if (p.size() == 5 && is(p.subList(0, 3), "api", "v1", "project") && p.get(4).equals("order") && method == HttpMethod.PUT) {
            checkProject(userId, p.get(3));
            store.setOrder(p.get(3), jsonBody(body).getAsJsonArray("order"));
            server.emit(new DataStore.Event("project:update", p.get(3), idObject(p.get(3))));
            return new JsonObject();
        }
        if (is(p, "api", "v1", "bundles")) {
            String projectId = first(params, "project");
            checkProject(userId, projectId);
            JsonArray array = new JsonArray();
            for (JsonObject d : store.bundles(projectId)) {
                array.add(bundle(d, host));
            }
            return array;
        }
        if (p.size() >= 4 && is(p.subList(0, 3), "api", "v1", "bundles")) {
            JsonObject design = store.design(p.get(3));
            if (design == null) {
                throw new ApiError(HttpResponseStatus.NOT_FOUND, "Design not found.", "error.bundle.notFound");
            }
            checkProject(userId, DataStore.str(design, "project"));
            if (p.size() == 4) {
                return bundle(design, host);
            }
            if (p.size() == 5 && p.get(4).equals("versions")) {
                JsonArray array = new JsonArray();
                for (JsonObject d : store.versions(p.get(3))) {
                    array.add(bundle(d, host));
                }
                return array;
            }
            if (p.size() == 6 && p.get(4).equals("versions")) {
                if (p.get(5).equals(DataStore.str(design, "version"))) {
                    return bundle(design, host);
                }
                for (JsonObject d : store.versions(p.get(3))) {
                    if (p.get(5).equals(DataStore.str(d, "version"))) {
                        return bundle(d, host);
                    }
                }
                throw new ApiError(HttpResponseStatus.NOT_FOUND, "Version not found.", "error.bundle.notFound");
            }
        }
        if (p.size() == 5 && is(p.subList(0, 3), "api", "v1", "invites") && p.get(4).equals("apply") && method == HttpMethod.POST) {
            JsonObject invite = store.applyInvite(userId, p.get(3), str(jsonBody(body), "token"));
            if (invite == null) {
                throw new ApiError(HttpResponseStatus.NOT_FOUND, "The invitation is not valid.", "error.invite.notFound");
            }
            server.emit(new DataStore.Event("project:create", DataStore.str(invite, "project"), idObject(DataStore.str(invite, "project"))));
            return invite;
        }
        if (is(p, "api", "v1", "messages")) {
            String bundleId = first(params, "bundle");
            checkDesign(userId, bundleId);
            JsonArray array = new JsonArray();
            for (JsonObject m : store.messages(bundleId)) {
                array.add(m);
            }
            return array;
        }
        if (is(p, "api", "v1", "spots") && method == HttpMethod.GET) {
            String bundleId = first(params, "bundle");
            checkDesign(userId, bundleId);
            JsonArray array = new JsonArray();
            for (JsonObject s : store.spots(bundleId)) {
                array.add(s);
            }
            return array;
        }
        if (is(p, "api", "v1", "spots") && method == HttpMethod.POST) {
            Map<String, List<String>> form = new QueryStringDecoder(body, false).parameters();
            String bundleId = first(form, "bundle");
            String projectId = checkDesign(userId, bundleId);
            JsonObject spot = store.addSpot(userId, bundleId, first(form, "hex"),
                    Float.parseFloat(first(form, "position[left]")), Float.parseFloat(first(form, "position[top]")));
            server.emit(new DataStore.Event("bundleSpot:create", projectId, spot));
            String text = first(form, "message");
            if (text != null && !text.trim().isEmpty()) {
                server.emit(new DataStore.Event("message:create", projectId, store.addMessage(userId, spot, text)));
            }
            return spot;
        }
        if (p.size() == 4 && is(p.subList(0, 3), "api", "v1", "spots")) {
            JsonObject spot = store.spot(p.get(3));
            if (spot == null) {
                throw new ApiError(HttpResponseStatus.NOT_FOUND, "Spot not found.", "error.spot.notFound");
            }
            String projectId = checkDesign(userId, DataStore.str(spot, "bundle"));
            if (method == HttpMethod.PUT) {
                Map<String, List<String>> form = new QueryStringDecoder(body, false).parameters();
                JsonObject updated = store.updateSpot(p.get(3), first(form, "hex"),
                        Float.parseFloat(first(form, "position[left]")), Float.parseFloat(first(form, "position[top]")));
                server.emit(new DataStore.Event("bundleSpot:update", projectId, updated));
                return updated;
            }
            if (method == HttpMethod.DELETE) {
                JsonObject removed = spot.deepCopy();
                for (JsonObject m : store.deleteSpot(p.get(3))) {
                    server.emit(new DataStore.Event("message:delete", projectId, m));
                }
                server.emit(new DataStore.Event("bundleSpot:delete", projectId, removed));
                return removed;
            }
        }
        throw new ApiError(HttpResponseStatus.NOT_FOUND, "Not found: " + method + " " + query.path(), "error.notFound");
    }

    // ---------------------------------------------------------------- sign-in

    private JsonObject token(JsonObject body) throws ApiError {
        String refreshToken = str(body, "refreshToken") != null ? str(body, "refreshToken") : str(body, "refresh_token");
        if (refreshToken != null) {
            JsonObject tokens = store.refresh(refreshToken);
            if (tokens == null) {
                throw new ApiError(HttpResponseStatus.BAD_REQUEST, "The refresh token is not valid.", "error.auth.invalidToken");
            }
            return tokens;
        }
        JsonObject user = store.findUserByEmail(str(body, "username"));
        if (user == null || !DataStore.str(user, "password").equals(str(body, "password"))) {
            throw new ApiError(HttpResponseStatus.BAD_REQUEST, "The email or password is not valid.", "error.auth.invalidCredentials");
        }
        if (user.has("activated") && !user.get("activated").getAsBoolean()) {
            throw new ApiError(HttpResponseStatus.BAD_REQUEST, "The account is not activated.", "error.auth.notActivated");
        }
        return store.issueTokens(DataStore.str(user, "id"));
    }

    private JsonObject samlLookup(String domain, String host) throws ApiError {
        // the settings page sends the company URL as typed, e.g. https://acme.midemex.io
        if (domain != null && domain.contains("://")) {
            try {
                domain = new URI(domain.trim()).getHost();
            } catch (URISyntaxException e) {
                domain = null;
            }
        }
        if (domain == null || !domain.trim().matches("[A-Za-z0-9.-]+")) {
            throw new ApiError(HttpResponseStatus.BAD_REQUEST, "The domain name is not valid.", "error.saml.invalidDomain");
        }
        JsonObject company = store.findSamlCompany(domain);
        if (company == null) {
            throw new ApiError(HttpResponseStatus.NOT_FOUND, "No company has this domain.", "error.saml.notFound");
        }
        JsonObject saml = new JsonObject();
        saml.addProperty("domain", DataStore.str(company.getAsJsonObject("saml"), "domain"));
        saml.addProperty("ssoEnabled", true);
        saml.addProperty("ssoUrl", host + "/saml/" + DataStore.str(company, "id") + "/sso");
        saml.addProperty("sloEnabled", false);
        saml.addProperty("sandboxEnabled", false);
        JsonObject settings = new JsonObject();
        settings.add("saml", saml);
        JsonObject o = new JsonObject();
        o.addProperty("name", DataStore.str(company, "name"));
        o.addProperty("baseUrl", host);
        o.add("settings", settings);
        return o;
    }

    private JsonObject samlAuth(String token) throws ApiError {
        JsonObject authToken = store.authToken(token);
        if (authToken == null) {
            throw new ApiError(HttpResponseStatus.NOT_FOUND, "The sign-in token is unknown or expired.", "error.saml.expired");
        }
        if (!authToken.has("user")) {
            throw new ApiError(HttpResponseStatus.UNAUTHORIZED, "The sign-in is not finished yet.", "error.saml.pending");
        }
        store.removeAuthToken(token);
        return store.issueTokens(DataStore.str(authToken, "user"));
    }

    /** The browser step of SAML: signs the token in as the company's SAML user. */
    private Answer samlPage(String companyId, String token) {
        JsonObject company = store.rawCompany(companyId);
        if (company == null || !company.has("saml") || store.authToken(token) == null) {
            return page("Sign-in failed", "The sign-in link is unknown or expired.");
        }
        String userId = DataStore.str(company.getAsJsonObject("saml"), "user");
        store.signInAuthToken(token, userId);
        JsonObject user = store.findUser(userId);
        return page("Signed in", "Signed in to " + DataStore.str(company, "name") + " as "
                + (user != null ? DataStore.str(user, "email") : userId) + ". You can go back to the IDE.");
    }

    // ---------------------------------------------------------------- objects

    private JsonObject bundle(JsonObject design, String host) {
        JsonObject b = design.deepCopy();
        b.remove("data");
        b.addProperty("blobUrlPrefix", host + "/blobs/" + DataStore.str(design, "id"));
        return b;
    }

    private JsonObject brandbook(String id, String host) throws Exception {
        JsonObject b = store.readObject("brandbooks/" + name(id) + "/brandbook.json");
        if (b == null) {
            throw new ApiError(HttpResponseStatus.NOT_FOUND, "Brandbook not found.", "error.brandbook.notFound");
        }
        b.addProperty("id", id);
        if (!b.has("fonts")) {
            b.add("fonts", new JsonArray());
        }
        for (JsonElement e : b.getAsJsonArray("fonts")) {
            JsonObject font = e.getAsJsonObject();
            if (!font.has("url")) {
                font.addProperty("url", host + "/brandbooks/" + id + "/fonts/" + DataStore.str(font, "fileName"));
            }
        }
        return b;
    }

    private Answer blob(String designId, List<String> rest) throws Exception {
        File root = new File(store.designDir(name(designId)), "bundle");
        if (store.design(designId) == null || !root.isDirectory()) {
            throw new ApiError(HttpResponseStatus.NOT_FOUND, "Design not found.", "error.bundle.notFound");
        }
        if (rest.size() == 1 && rest.get(0).equals("bundle.tar.gz")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (TarArchiveOutputStream tar = new TarArchiveOutputStream(new GZIPOutputStream(bytes))) {
                tar.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX);
                addToTar(tar, root, "bundle/");
            }
            return new Answer(HttpResponseStatus.OK, "application/gzip", bytes.toByteArray(), null);
        }
        if (rest.size() >= 2 && rest.get(0).equals("bundle")) {
            File file = root;
            for (String s : rest.subList(1, rest.size())) {
                file = new File(file, name(s));
            }
            return file(file, file.getName().endsWith(".json") ? "application/json; charset=utf-8"
                    : file.getName().endsWith(".png") ? "image/png" : "application/octet-stream");
        }
        throw new ApiError(HttpResponseStatus.NOT_FOUND, "Not found.", "error.notFound");
    }

    private static void addToTar(TarArchiveOutputStream tar, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File f : files) {
            TarArchiveEntry entry = new TarArchiveEntry(f, prefix + f.getName() + (f.isDirectory() ? "/" : ""));
            tar.putArchiveEntry(entry);
            if (f.isFile()) {
                Files.copy(f.toPath(), tar);
            }
            tar.closeArchiveEntry();
            if (f.isDirectory()) {
                addToTar(tar, f, prefix + f.getName() + "/");
            }
        }
    }

    private static Answer file(File file, String contentType) throws Exception {
        if (!file.isFile()) {
            throw new ApiError(HttpResponseStatus.NOT_FOUND, "File not found.", "error.notFound");
        }
        return new Answer(HttpResponseStatus.OK, contentType, Files.readAllBytes(file.toPath()), null);
    }

    private static Answer page(String title, String text) {
        String html = "<html><head><title>" + title + "</title></head><body><h2>" + title + "</h2><p>" + text + "</p></body></html>";
        return new Answer(HttpResponseStatus.OK, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8), null);
    }

    // ---------------------------------------------------------------- checks and helpers

    private void checkProject(String userId, String projectId) throws ApiError {
        JsonObject raw = projectId != null ? store.rawProject(projectId) : null;
        if (raw == null) {
            throw new ApiError(HttpResponseStatus.NOT_FOUND, "Project not found.", "error.project.notFound");
        }
        if (!store.canSee(userId, projectId)) {
            throw new ApiError(HttpResponseStatus.FORBIDDEN, "No access to this project.", "error.project.forbidden");
        }
        if (raw.has("archived") && raw.get("archived").getAsBoolean()) {
            throw new ApiError(HttpResponseStatus.BAD_REQUEST, "The project is archived.", "error.project.archived");
        }
    }

    /** Checks the user's access to a design's project and returns the project id. */
    private String checkDesign(String userId, String bundleId) throws ApiError {
        JsonObject design = bundleId != null ? store.design(bundleId) : null;
        if (design == null) {
            throw new ApiError(HttpResponseStatus.NOT_FOUND, "Design not found.", "error.bundle.notFound");
        }
        checkProject(userId, DataStore.str(design, "project"));
        return DataStore.str(design, "project");
    }

    private static JsonObject idObject(String id) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        return o;
    }

    private static JsonObject jsonBody(String body) {
        try {
            return JsonParser.parseString(body).getAsJsonObject();
        } catch (Exception e) {
            return new JsonObject();
        }
    }

    private static String str(JsonObject o, String key) {
        return DataStore.str(o, key);
    }

    private static String first(Map<String, List<String>> params, String key) {
        return params.containsKey(key) ? params.get(key).get(0) : null;
    }

    /** A single path segment, never one that climbs out of its folder. */
    private static String name(String segment) throws ApiError {
        if (segment.contains("/") || segment.contains("\\") || segment.startsWith(".")) {
            throw new ApiError(HttpResponseStatus.NOT_FOUND, "Not found.", "error.notFound");
        }
        return segment;
    }

    private static boolean is(List<String> path, String... segments) {
        return path.equals(Arrays.asList(segments));
    }
}
