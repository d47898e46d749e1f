/*
 * Wraps a REST backend behind typed Java calls. Each call builds a URI, sends it through the
 * request and connect helpers inherited from AbstractHttpClient, and decodes the body with
 * GsonService into a ResponseEnvelope, usually handing back only its data. Subclasses fix the API
 * root ("apiPath") in their constructor and supply the two bundle-fetch methods. File downloads
 * pass a processor to connect, which turns the stream into a File or image. The createException
 * overrides turn failures into HTTPException and post application events for SSL handshake
 * failures and 401 responses.
 */
package io.midemex.idea.plugin.service;

import com.google.common.collect.Maps;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.util.io.sympli.RequestBuilder;
import com.intellij.util.net.HTTPMethod;

import io.midemex.idea.plugin.PluginUtil;
import io.midemex.idea.plugin.Midemex;
import io.midemex.idea.plugin.common.Sort;
import io.midemex.idea.plugin.common.io.ProgressListener;
import io.midemex.idea.plugin.event.application.SslHandshakeFailureEvent;
import io.midemex.idea.plugin.event.application.UnauthorizedResponseEvent;
import io.midemex.idea.plugin.http.AbstractHttpClient;
import io.midemex.idea.plugin.http.FileProcessor;
import io.midemex.idea.plugin.http.HTTPException;
import io.midemex.idea.plugin.http.ImageProcessor;
import io.midemex.idea.plugin.http.TarGZipProcessor;
import io.midemex.idea.plugin.model.BundleWithResponse;
import io.midemex.idea.plugin.model.InviteInfo;
import io.midemex.idea.plugin.model.ObjectWithResponse;
import io.midemex.idea.plugin.model.api.Account;
import io.midemex.idea.plugin.model.api.ApplyInviteForBundleRequest;
import io.midemex.idea.plugin.model.api.Auth;
import io.midemex.idea.plugin.model.api.AuthResponse;
import io.midemex.idea.plugin.model.api.AuthsResponse;
import io.midemex.idea.plugin.model.api.Brandbook;
import io.midemex.idea.plugin.model.api.Bundle;
import io.midemex.idea.plugin.model.api.BundleOrderRequest;
import io.midemex.idea.plugin.model.api.BundleSpot;
import io.midemex.idea.plugin.model.api.Event;
import io.midemex.idea.plugin.model.api.InviteResponse;
import io.midemex.idea.plugin.model.api.Message;
import io.midemex.idea.plugin.model.api.Platform;
import io.midemex.idea.plugin.model.api.Project;
import io.midemex.idea.plugin.model.api.ResponseEnvelope;
import io.midemex.idea.plugin.model.api.SamlLookupResponse;
import io.midemex.idea.plugin.model.api.User;
import io.midemex.idea.plugin.model.api.Version;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLHandshakeException;

import org.apache.commons.lang.StringUtils;

public abstract class AbstractApiService extends AbstractHttpClient {

    public static final String PATH_BRANDBOOKS = "brandbooks";
    public static final String PATH_BUNDLES = "bundles";
    public static final String PATH_PROJECTS = "projects";
    public static final String PATH_SPOTS = "spots";
    public static final String PATH_AUTHS = "auths";
    private static final Logger LOG = Logger.getInstance(AbstractApiService.class);
    /**
     * API root prefixed to most endpoint paths, such as "api/v1" or "api/me"; set once by the
     * subclass constructor.
     */
    private String apiPath;

    public AbstractApiService(String apiPath) {
        this.apiPath = apiPath;
    }


    /**
     * Builds a URI from the host held by the AuthorizationService singleton, with no API root, so
     * endpoints such as the OAuth token path can sit outside apiPath.
     */
    public URI getUri(Object... path) {
        return AuthorizationService.getInstance().createURI(path);
    }

    /**
     * The varargs array is passed to getUri as a single nested element after apiPath, not spread.
     * getApiUri(PATH_BUNDLES, "b1") hands createURI the array {apiPath, {"bundles", "b1"}}.
     */
    public URI getApiUri(Object... path) {
        return getUri(apiPath, path);
    }

    /**
     * Same nesting as getApiUri; the query map goes to createURIWithParams as given, so how null
     * values or a Sort object become query text is decided there.
     */
    public URI getApiUriWithParams(Object[] path, Map<String, Object> queryParams) {
        return AuthorizationService.getInstance().createURIWithParams(new Object[]{apiPath, path}, queryParams);
    }

    /**
     * Unlike the other calls, the URI is built from PluginUtil's host URL rather than through
     * AuthorizationService. The body is a one-field JSON object, {"domain": ...}, built by hand
     * instead of from a model class.
     */
    public SamlLookupResponse lookupSamlDomain(String domain) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("domain", domain);
        String json = body.toString();
        RequestBuilder rb = request(PluginUtil.createURI(PluginUtil.getHostUrl(), apiPath, "saml/lookup"), json, false);
        String response = connect(rb);
        final Type type = new TypeToken<ResponseEnvelope<SamlLookupResponse>>() {
        }.getType();
        final ResponseEnvelope<SamlLookupResponse> resp = GsonService.getInstance().fromJson(response, type);
        return resp.getData();
    }


    /**
     * The domain is appended as the final path segment after "saml/settings", and the same
     * envelope type as the lookup call is reused for the reply.
     */
    public SamlLookupResponse getSamlSettings(String domain) throws Exception {
        RequestBuilder rb = request(getApiUri("saml/settings", domain));
        String response = connect(rb);
        final Type type = new TypeToken<ResponseEnvelope<SamlLookupResponse>>() {
        }.getType();
        final ResponseEnvelope<SamlLookupResponse> resp = GsonService.getInstance().fromJson(response, type);
        return resp.getData();
    }

    /**
     * Posts an empty Auth object; the reply is read as an AuthsResponse, unlike authSaml, which
     * exchanges a token for an AuthResponse.
     */
    public AuthsResponse getSamlToken() throws Exception {
        String json = GsonService.getInstance().toJson(new Auth());
        RequestBuilder rb = request(getApiUri("saml/auth"), json, false);
        String response = connect(rb);
        final Type type = new TypeToken<ResponseEnvelope<AuthsResponse>>() {
        }.getType();
        final ResponseEnvelope<AuthsResponse> resp = GsonService.getInstance().fromJson(response, type);
        return resp.getData();
    }

    /**
     * The token is the final path segment of the same "saml/auth" endpoint; the body is again a
     * serialized empty Auth.
     */
    public AuthResponse authSaml(String token) throws Exception {
        String json = GsonService.getInstance().toJson(new Auth());
        RequestBuilder rb = request(getApiUri("saml/auth", token), json, false);
        String response = connect(rb);
        final Type type = new TypeToken<ResponseEnvelope<AuthResponse>>() {
        }.getType();
        final ResponseEnvelope<AuthResponse> resp = GsonService.getInstance().fromJson(response, type);
        return resp.getData();
    }

    /**
     * The request object is serialized as given, so any model Gson can write is accepted. The
     * success line is logged only after connect returns without throwing.
     */
    public AuthResponse authenticate(Object authRequest) throws Exception {
        String json = GsonService.getInstance().toJson(authRequest);
        RequestBuilder rb = request(getUri("api/oauth/token"), json, false);
        String response = connect(rb);
        LOG.info("The login completed successfully");
        final Type type = new TypeToken<ResponseEnvelope<AuthResponse>>() {
        }.getType();
        final ResponseEnvelope<AuthResponse> resp = GsonService.getInstance().fromJson(response, type);
        return resp.getData();
    }

    public Account getAccount() throws Exception {
        RequestBuilder rb = request(getApiUri("account"));
        String response = connect(rb);
        final Type type = new TypeToken<ResponseEnvelope<Account>>() {
        }.getType();
        final ResponseEnvelope<Account> resp = GsonService.getInstance().fromJson(response, type);
        return resp.getData();
    }

    public void logout() throws HTTPException {
    }

    public AuthsResponse getSsoToken() throws Exception {
        // The cast picks the overload of request that takes a String body, since a null literal
        // would otherwise match both the String-body and Map-body overloads.
        RequestBuilder rb = request(getApiUri("auths"), (String) null);
        String response = connect(rb);
        final Type type = new TypeToken<ResponseEnvelope<AuthsResponse>>() {
        }.getType();
        final ResponseEnvelope<AuthsResponse> resp = GsonService.getInstance().fromJson(response, type);
        return resp.getData();
    }

    /**
     * ObjectWithResponse keeps the raw JSON next to the decoded Brandbook, so callers can reuse
     * the exact server payload.
     */
    public ObjectWithResponse<Brandbook> getBrandbook(String brandbookId) throws Exception {
        RequestBuilder rb = request(getApiUri(PATH_BRANDBOOKS, brandbookId));
        String response = connect(rb);
        final ResponseEnvelope<Brandbook> resp = GsonService.getInstance().fromJson(response, GsonService.BRANDBOOK_TYPE);
        return new ObjectWithResponse<>(resp.getData(), response);
    }

    public Version getVersion() throws Exception {
        // The query string is written into the path segment itself rather than passed through a
        // params map.
        RequestBuilder rb = request(getApiUri("versions/last?type=androidstudio"), false);
        String response = connect(rb);
        final Type type = new TypeToken<ResponseEnvelope<Version>>() {
        }.getType();
        final ResponseEnvelope<Version> resp = GsonService.getInstance().fromJson(response, type);
        return resp.getData();
    }

    /**
     * Requests up to 1000 projects of one platform with their company populated, excluding the
     * "data" field. A name that is blank or only whitespace becomes null through trimToNull, so "
     * " and "" are sent the same way.
     */
    public List<Project> getProjects(Platform platform, Sort sort, String name) throws Exception {
        final Map<String, Object> params = Maps.newHashMap();
        params.put("all", 1);
        params.put("type", platform.toString());
        params.put("populate", "company");
        params.put("limit", 1000);
        params.put("sort", sort);
        params.put("select", "-data");
        params.put("name", StringUtils.trimToNull(name));
        RequestBuilder rb = request(getApiUriWithParams(new Object[]{PATH_PROJECTS}, params));
        String response = connect(rb);
        final Type type = new TypeToken<ResponseEnvelope<List<Project>>>() {
        }.getType();
        final ResponseEnvelope<List<Project>> resp = GsonService.getInstance().fromJson(response, type);
        return resp.getData();
    }

    /**
     * Only the company is populated here; the full response text is kept alongside the decoded
     * Project.
     */
    public ObjectWithResponse<Project> getProject(String projectId) throws Exception {
        final Map<String, Object> params = Maps.newHashMap();
        params.put("populate", "company");
        RequestBuilder rb = request(getApiUriWithParams(new Object[]{PATH_PROJECTS, projectId}, params));
        String response = connect(rb);
        final ResponseEnvelope<Project> resp = GsonService.getInstance().fromJson(response, GsonService.PROJECT_TYPE);
        return new ObjectWithResponse<>(resp.getData(), response);
    }

    /**
     * Returns the whole envelope rather than just its data, so callers can read its other fields
     * as well as the list, which is capped at 500 bundles.
     */
    public ResponseEnvelope<List<Bundle>> getBundles(String projectId, Sort sort, String name) throws Exception {
        final Map<String, Object> params = Maps.newHashMap();
        params.put("project", projectId);
        params.put("limit", 500);
        params.put("sort", sort);
        params.put("name", StringUtils.trimToNull(name));
        RequestBuilder rb = request(getApiUriWithParams(new Object[]{PATH_BUNDLES}, params));
        String response = connect(rb);
        final Type type = new TypeToken<ResponseEnvelope<List<Bundle>>>() {
        }.getType();
        return GsonService.getInstance().fromJson(response, type);
    }

    /**
     * Subclasses decide how much of a bundle to fetch: metadata only, or metadata plus its data
     * file.
     */
    public abstract BundleWithResponse getBundle(Bundle bundle) throws Exception;

    /**
     * Lists up to 1000 versions of one bundle from the "versions" sub-path of the bundle.
     */
    public List<Bundle> getBundleVersions(String bundleId) throws Exception {
        final Map<String, Object> params = Maps.newHashMap();
        params.put("limit", 1000);
        RequestBuilder rb = request(getApiUriWithParams(new Object[]{PATH_BUNDLES, bundleId, "versions"}, params));
        String response = connect(rb);
        final Type type = new TypeToken<ResponseEnvelope<List<Bundle>>>() {
        }.getType();
        final ResponseEnvelope<List<Bundle>> resp = GsonService.getInstance().fromJson(response, type);
        return resp.getData();
    }

    public abstract BundleWithResponse getBundleVersion(String bundleId, int version) throws Exception;

    /**
     * Like getBundles, returns the full envelope; the users come back as a Set.
     */
    public ResponseEnvelope<Set<User>> getProjectUsers(String projectId) throws Exception {
        RequestBuilder rb = request(getApiUri(PATH_PROJECTS, projectId, "users"));
        String response = connect(rb);
        final Type type = new TypeToken<ResponseEnvelope<Set<User>>>() {
        }.getType();
        return GsonService.getInstance().fromJson(response, type);
    }

    /**
     * Only the invite token goes into the request body; the invite type chooses the path segment
     * between "invites" and "apply".
     */
    public InviteResponse applyInvite(InviteInfo inviteInfo) throws Exception {
        ApplyInviteForBundleRequest request = new ApplyInviteForBundleRequest();
        request.setToken(inviteInfo.getToken());
        String json = GsonService.getInstance().toJson(request);
        RequestBuilder rb = request(getApiUri("invites", inviteInfo.getType(), "apply"), json);
        String response = connect(rb);
        final Type type = new TypeToken<ResponseEnvelope<InviteResponse>>() {
        }.getType();
        ResponseEnvelope<InviteResponse> resp = GsonService.getInstance().fromJson(response, type);
        return resp.getData();
    }

    /**
     * Sends the new order with PUT to the singular "project" path, not PATH_PROJECTS; the response
     * body is read but ignored.
     */
    public void changeBundleOrder(String projectId, List<String> order) throws Exception {
        BundleOrderRequest request = new BundleOrderRequest();
        request.setOrder(order);
        String json = GsonService.getInstance().toJson(request);
        RequestBuilder rb = request(getApiUri("project", projectId, "order"), HTTPMethod.PUT, json, true);
        connect(rb);
    }

    /**
     * Fetches "bundle.tar.gz" under the bundle's blob URL prefix and unpacks it with
     * TarGZipProcessor into a directory named after the bundle id. For id "abc" that is the
     * bundles directory, then the separator, then "abc". The File returned is whatever the
     * processor produces.
     */
    public File downloadBundleArchive(Bundle bundle, ProgressListener progressListener) throws HTTPException {
        final RequestBuilder rb = request(PluginUtil.createURI(bundle.getBlobUrlPrefix(), "bundle.tar.gz"), false);
        final File outputDir = new File(PluginUtil.getBundlesDirectory() + File.separator + bundle.getId());
        return connect(rb, new TarGZipProcessor(outputDir, progressListener));
    }

    /**
     * Streams any absolute URL into the given file, reporting progress through the listener.
     */
    public File downloadBlob(String url, File toFile, ProgressListener progressListener) throws HTTPException {
        final RequestBuilder requestBuilder = request(PluginUtil.createURI(url), false);
        return connect(requestBuilder, new FileProcessor(toFile, progressListener));
    }

    /**
     * The preview is fetched from the static URL prefix, not the blob prefix used by the archive,
     * and decoded by ImageProcessor.
     */
    public BufferedImage downloadBundlePreviewImage(Bundle bundle, ProgressListener progressListener) throws HTTPException, IOException {
        final RequestBuilder requestBuilder = request(PluginUtil.createURI(bundle.getStaticUrlPrefix(), "bundle/preview.png"), false);
        return connect(requestBuilder, new ImageProcessor(progressListener));
    }

    /**
     * The fully qualified type is used because the simple name Error would mean java.lang.Error.
     * The server reply is only logged.
     */
    public void sendError(io.midemex.idea.plugin.model.api.Error error) throws HTTPException {
        RequestBuilder rb = request(getApiUri("errors"), GsonService.getInstance().toJson(error));
        String response = connect(rb);
        LOG.info("Error message sent, response: " + response);
    }

    @Override
    protected HTTPException createException(Exception throwable) {
        // A handshake failure posts an event before wrapping, so listeners can react to
        // certificate problems; every other exception is only wrapped.
        if (throwable instanceof SSLHandshakeException) {
            Midemex.postEvent(new SslHandshakeFailureEvent());
        }
        return new HTTPException(throwable);
    }

    @Override
    protected HTTPException createException(String responseString, int statusCode) {
        // A 401 posts an event but does not return early, so the exception is still built from the
        // body below.
        if (statusCode == 401) {
            LOG.info(String.format("Unauthorized request, response: %1$s", responseString));
            Midemex.postEvent(new UnauthorizedResponseEvent());
        }

        // With no body, only the status code is carried.
        if (responseString == null) {
            return new HTTPException(statusCode);
        }

        // The body is tried as an envelope so the server's message and code can be surfaced. A
        // non-JSON body such as "Bad Gateway" makes parsing throw, message stays null, and the
        // result is HTTPException("Bad Gateway", null, 502). A null envelope throws on getMessage
        // and ends the same way.
        String message = null, errCode = null;
        try {
            final Type type = new TypeToken<ResponseEnvelope<Object>>() {
            }.getType();
            final ResponseEnvelope<Object> resp = GsonService.getInstance().fromJson(responseString, type);
            message = resp.getMessage();
            errCode = resp.getCode();
        } catch (Exception e) {
            // not an envelope; the raw response is used as the message
        }
        return new HTTPException(message != null ? message : responseString, errCode, statusCode);
    }

    /**
     * The populate value names two relations, separated by a space; the limit of 9999 is meant to
     * return all messages of the bundle in one page.
     */
    public List<Message> getMessages(String bundleId) throws Exception {
        final Map<String, Object> params = Maps.newHashMap();
        params.put("populate", "sender mentionees");
        params.put("bundle", bundleId);
        params.put("limit", 9999);
        RequestBuilder rb = request(getApiUriWithParams(new Object[]{"messages"}, params));
        String response = connect(rb);
        final Type type = new TypeToken<ResponseEnvelope<List<Message>>>() {
        }.getType();
        final ResponseEnvelope<List<Message>> resp = GsonService.getInstance().fromJson(response, type);
        return resp.getData();
    }

    public List<BundleSpot> getBundleSpots(String bundleId) throws Exception {
        final Map<String, Object> params = Maps.newHashMap();
        params.put("bundle", bundleId);
        params.put("limit", 9999);
        RequestBuilder rb = request(getApiUriWithParams(new Object[]{PATH_SPOTS}, params));
        String response = connect(rb);
        final Type type = new TypeToken<ResponseEnvelope<List<BundleSpot>>>() {
        }.getType();
        final ResponseEnvelope<List<BundleSpot>> resp = GsonService.getInstance().fromJson(response, type);
        return resp.getData();
    }

    /**
     * Unlike the JSON calls, this one sends a map of parameters. Position keys use bracket
     * notation, and the floats are turned into strings with Float.toString. A message that is
     * blank after trimming is left out entirely, so "  " adds no "message" entry.
     */
    public BundleSpot createBundleSpot(BundleSpot spot, String message) throws Exception {
        message = StringUtils.trimToNull(message);
        Map<String, Object> params = new HashMap<>();
        params.put("bundle", spot.getBundle());
        params.put("hex", spot.getHex());
        params.put("position[left]", Float.toString(spot.getPosition().getLeft()));
        params.put("position[top]", Float.toString(spot.getPosition().getTop()));
        if (message != null) {
            params.put("message", message);
        }
        RequestBuilder rb = request(getApiUri(PATH_SPOTS), params);
        String response = connect(rb);
        final Type type = new TypeToken<ResponseEnvelope<BundleSpot>>() {
        }.getType();
        final ResponseEnvelope<BundleSpot> resp = GsonService.getInstance().fromJson(response, type);
        return resp.getData();
    }

    public void deleteBundleSpot(String spotId) throws Exception {
        // DELETE with a null body; only success or a thrown HTTPException matters.
        RequestBuilder rb = request(getApiUri(PATH_SPOTS, spotId), HTTPMethod.DELETE, null, true);
        connect(rb);
    }

    /**
     * Only color and position are sent; the bundle and message are not, and the spot id picks the
     * resource.
     */
    public BundleSpot updateBundleSpot(BundleSpot spot) throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("hex", spot.getHex());
        params.put("position[left]", Float.toString(spot.getPosition().getLeft()));
        params.put("position[top]", Float.toString(spot.getPosition().getTop()));
        RequestBuilder rb = request(getApiUri(PATH_SPOTS, spot.getId()), HTTPMethod.PUT, params);
        String response = connect(rb);
        final Type type = new TypeToken<ResponseEnvelope<BundleSpot>>() {
        }.getType();
        final ResponseEnvelope<BundleSpot> resp = GsonService.getInstance().fromJson(response, type);
        return resp.getData();
    }

    /**
     * Turns any failure of logEvent into an info log, so event tracking never breaks the caller;
     * event must still be non-null for the log line.
     */
    public void logEventQuietly(Event event) {
        try {
            logEvent(event);
        } catch (Exception e) {
            LOG.info("Cannot log event: " + event.getEventName(), e);
        }
    }

    /**
     * Posts the serialized event to "event" and discards the reply.
     */
    public void logEvent(Event event) throws Exception {
        String json = GsonService.getInstance().toJson(event);
        RequestBuilder rb = request(getApiUri("event"), json);
        connect(rb);
    }
}
