/*
 * Builds preconfigured HTTP requests and runs them, turning transport and status failures into
 * subclass-defined exceptions. Every request overload funnels into request(URI, boolean), which
 * sets the JSON accept headers, the cached user agent, the lazily read timeouts and, when asked, a
 * bearer token. The JSON and form overloads then add the content type, method and body. connect
 * hands the finished builder to a processor, StringProcessor by default, and maps what it throws
 * through the abstract createException methods.
 */
package io.midemex.idea.plugin.http;

import com.intellij.openapi.application.ex.ApplicationInfoEx;
import com.intellij.openapi.application.impl.ApplicationInfoImpl;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.util.io.sympli.HttpRequests;
import com.intellij.util.io.sympli.RequestBuilder;
import com.intellij.util.net.HTTPMethod;

import io.midemex.idea.plugin.PluginUtil;
import io.midemex.idea.plugin.service.AuthorizationService;

import java.io.IOException;
import java.net.URI;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

public abstract class AbstractHttpClient {

    private String userAgent;
    /**
     * Integer.MIN_VALUE marks a timeout not yet read; each getter replaces it on its first call
     * and keeps the result for this instance.
     */
    private int socketTimeout = Integer.MIN_VALUE;
    private int connectionTimeout = Integer.MIN_VALUE;

    public String getUserAgent() {
        // The header is built once and cached. Its shape is plugin name/version, then the OS name,
        // version and architecture in parentheses, then the IDE name/version, then the build
        // number in parentheses with underscores turned into hyphens.
        if(userAgent == null) {
            ApplicationInfoImpl appInfo = (ApplicationInfoImpl) ApplicationInfoEx.getInstanceEx();
            StringBuilder sb = new StringBuilder();
            sb.append("MidemexAndroidStudioPlugin/").append(PluginUtil.getPluginDescriptor().getVersion()).append(" (")
                    .append(SystemInfo.OS_NAME).append("; ").append(SystemInfo.OS_VERSION).append("; ")
                    .append(SystemInfo.OS_ARCH).append(") ");
            sb.append("AndroidStudio");
            sb.append('/');
            PluginUtil.getIdeVersion(appInfo, sb);
            sb.append(" (").append(appInfo.getBuild().asString().replace('_', '-')).append(')');
            userAgent = sb.toString();
        }
        return userAgent;
    }

    protected RequestBuilder request(URI url, String data) {
        return request(url, data, true);
    }

    protected RequestBuilder request(URI url, String data, boolean auth) {
        return request(url, HTTPMethod.POST, data, auth);
    }

    /**
     * String bodies go out as UTF-8 JSON; the shorter overloads default to POST and to
     * authentication on.
     */
    protected RequestBuilder request(URI url, HTTPMethod method, String data, boolean auth) {
        RequestBuilder rb = request(url, auth);
        rb.contentType("application/json; charset=utf-8");
        rb.method(method);
        rb.data(data);
        return rb;
    }

    protected RequestBuilder request(URI url, Map<String, Object> params) {
        return request(url, HTTPMethod.POST, params);
    }

    /**
     * Form bodies go through request(url), so they always carry the stored token when there is
     * one.
     */
    protected RequestBuilder request(URI url, HTTPMethod method, Map<String, Object> params) {
        RequestBuilder rb = request(url);
        rb.contentType("application/x-www-form-urlencoded");
        rb.method(method);
        rb.data(PluginUtil.encodeParams(params));
        return rb;
    }

    protected RequestBuilder request(URI url) {
        return request(url, true);
    }

    protected RequestBuilder request(URI url, boolean auth) {
        RequestBuilder rb = HttpRequests.request(url.toString());
        rb.accept("application/json");
        rb.acceptCharset("UTF-8");
        rb.userAgent(getUserAgent());
        rb.redirectLimit(1);
        rb.connectTimeout(getConnectionTimeout());
        rb.readTimeout(getSocketTimeout());

        if(auth) {
            String token = AuthorizationService.getInstance().getState().getToken();
            // Without a stored token, the request is sent with no Authorization header.
            if(token != null) {
                rb.authorization("Bearer " + token);
            }
        }

        return rb;
    }

    protected abstract HTTPException createException(String msg, int code);

    protected abstract HTTPException createException(Exception e);

    protected String connect(RequestBuilder rb) throws HTTPException {
        return connect(rb, new StringProcessor());
    }

    /**
     * A non-200 HTTPException from the processor is rebuilt via createException with its message
     * and code, so subclasses can map statuses. Other IOExceptions, SSL handshake failures
     * included, are passed whole to the other createException.
     */
    protected <T> T connect(RequestBuilder rb, HttpRequests.RequestProcessor<T> processor) throws HTTPException {
        try {
            return rb.connect(processor);
        } catch (HTTPException he) {
            throw createException(he.getMessage(), he.getCode());
        } catch (SSLHandshakeException she) {
            throw createException(she);
        } catch (IOException e) {
            throw createException(e);
        }
    }

    public int getSocketTimeout() {
        if (socketTimeout == Integer.MIN_VALUE)
            socketTimeout = PluginUtil.getIntProperty("http.socket.timeout", 30000);

        return socketTimeout;
    }

    public int getConnectionTimeout() {
        if (connectionTimeout == Integer.MIN_VALUE)
            connectionTimeout = PluginUtil.getIntProperty("http.connection.timeout", 30000);

        return connectionTimeout;
    }
}
