/*
 * Holds the persisted login session for the plugin server and drives password, refresh-token and
 * SAML sign-in through ApiService. Each successful authentication goes through updateAuthData,
 * which stores the host, the access and refresh tokens and the day of year. It then goes through
 * onSuccessfullLogin, which loads the account, logs a login event and posts UserLoggedIn. The
 * service also reacts to application events: an unauthorized response or a failed refresh clears
 * the session, an auth settings change logs out on a pooled thread, and a socket connection
 * refreshes the token and reloads the account. A user counts as logged in while both host and
 * token are set, and request URIs are built against that stored host, falling back to the
 * configured host URL.
 */
package io.midemex.idea.plugin.service;

import com.google.common.eventbus.Subscribe;
import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;

import io.midemex.idea.plugin.PluginUtil;
import io.midemex.idea.plugin.Midemex;
import io.midemex.idea.plugin.common.PersistentBean;
import io.midemex.idea.plugin.common.schedule.LogEventTask;
import io.midemex.idea.plugin.common.schedule.PooledTask;
import io.midemex.idea.plugin.event.application.AccountStateChanged;
import io.midemex.idea.plugin.event.application.SettingsChanged;
import io.midemex.idea.plugin.event.application.SocketConnected;
import io.midemex.idea.plugin.event.application.UnauthorizedResponseEvent;
import io.midemex.idea.plugin.event.application.UserLoggedIn;
import io.midemex.idea.plugin.event.application.UserLoggedOut;
import io.midemex.idea.plugin.http.HTTPException;
import io.midemex.idea.plugin.model.api.Account;
import io.midemex.idea.plugin.model.api.AccountAccess;
import io.midemex.idea.plugin.model.api.Auth;
import io.midemex.idea.plugin.model.api.AuthResponse;
import io.midemex.idea.plugin.model.api.AuthsResponse;
import io.midemex.idea.plugin.model.api.Event;
import io.midemex.idea.plugin.model.api.RefreshToken;
import io.midemex.idea.plugin.model.api.SamlLookupResponse;
import io.midemex.idea.plugin.model.api.UserProfile;

import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

@com.intellij.openapi.components.State(name = "AuthorizationService", storages = {@Storage("midemex.xml") })
public class AuthorizationService extends PersistentBean<AuthorizationService.State> {

    // Persisted session data; reset clears every field except username, so the last username
    // survives a logout or an expired session.
    public static class State {
        private String host;
        private String token;
        private String refreshToken;

        private String username;
        private String id;
        private String role;
        private UserProfile profile;
        private List<AccountAccess> accesses = new ArrayList<AccountAccess>();
        /**
         * Day of year of the last token update, compared without the year; refreshToken skips the
         * server call when it equals today's value.
         */
        private int updateDay;

        private void reset() {
            host = null;
            token = null;
            refreshToken = null;
            id = null;
            role = null;
            profile = null;
            // A new empty list rather than null, so getAccesses still returns a list after a
            // reset.
            accesses = new ArrayList<AccountAccess>();
            updateDay = 0;
        }

        /**
         * Overwrites username with the account email, so the stored name can differ from the one
         * typed at login.
         */
        private void setAccount(Account account) {
            username = account.getEmail();
            id = account.getId();
            role = account.getRole();
            profile = account.getProfile();
            accesses = account.getAccesses();
        }

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getRefreshToken() {
            return refreshToken;
        }

        public void setRefreshToken(String refreshToken) {
            this.refreshToken = refreshToken;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getRole() {
            return role;
        }

        public void setRole(String role) {
            this.role = role;
        }

        public UserProfile getProfile() {
            return profile;
        }

        public void setProfile(UserProfile profile) {
            this.profile = profile;
        }

        public List<AccountAccess> getAccesses() {
            return accesses;
        }

        public void setAccesses(List<AccountAccess> accesses) {
            this.accesses = accesses;
        }

        public int getUpdateDay() {
            return updateDay;
        }

        public void setUpdateDay(int updateDay) {
            this.updateDay = updateDay;
        }
    }

    private static final Logger LOG = Logger.getInstance(AuthorizationService.class);
    // Static and volatile because event handlers write it and the static isSessionExpired reads
    // it; true after an unauthorized response until the next successful login or an auth settings
    // change.
    private static volatile boolean sessionExpired = false;

    public AuthorizationService() {
        // Registers on the event bus so the @Subscribe handlers below receive
        // UnauthorizedResponseEvent, SettingsChanged and SocketConnected.
        Midemex.registerEventListener(this);
    }

    public static AuthorizationService getInstance() {
        return ServiceManager.getService(AuthorizationService.class);
    }

    public static boolean isSessionExpired() {
        return sessionExpired;
    }

    public String getCurrentUrl() {
        // A blank stored host counts as absent: "  " trims to null and the configured host URL is
        // returned instead.
        final String host = StringUtils.trimToNull(getState().host);
        if (host != null) {
            return host;
        }

        return Settings.getInstance().getHostUrl();
    }

    public URI createURI(Object... path) {
        return PluginUtil.createURI(getCurrentUrl(), path);
    }

    public URI createURIWithParams(Object[] path, Map<String, Object> queryParams) {
        return PluginUtil.createURIWithParams(getCurrentUrl(), path, queryParams);
    }

    @Override
    protected AuthorizationService.State createState() {
        return new AuthorizationService.State();
    }

    // Turns any failure into a SamlException: HTTP 400 names the domain as invalid, 404 reports
    // the SAML URL as invalid, and other HTTP codes keep the exception message. Non-HTTP errors,
    // or an HTTP exception with a null message, get the generic "Cannot verify domain" text.
    public SamlLookupResponse lookupSamlDomain(String domain) throws SamlException {
        try {
            return ApiService.get().lookupSamlDomain(domain);
        } catch (Exception e) {
            String message = null;

            if (e instanceof HTTPException) {
                final HTTPException httpException = (HTTPException)e;

                if (httpException.getCode() == 400) {
                    message = String.format("Domain name %s is invalid.", domain);
                } else if(httpException.getCode() == 404) {
                    message = String.format("SAML URL is invalid.", domain);
                } else {
                    message = httpException.getMessage();
                }
            }

            if (message == null) {
                message = String.format("Cannot verify domain %s.", domain);
            }

            throw new SamlException(message);
        }
    }

    // Looks up the domain, gets a short-lived token, opens the SSO page in the browser, then polls
    // authSaml every five seconds until the user finishes or the token's expiry passes. Cancelling
    // through the indicator returns with no error and no login.
    public void samlLogin(ProgressIndicator indicator) throws SamlException {
        final String domain = Settings.getInstance().getState().getSamlDomain();

        try {
            final SamlLookupResponse samlLookupResponse = lookupSamlDomain(domain);
            if (samlLookupResponse == null) {
                throw new SamlException("Domain " + domain + " does not exist.");
            }

            if (indicator.isCanceled()) {
                return;
            }

            // Stores the company name before the token request, so it is kept even if a later step
            // fails.
            Settings.getInstance().getState().setSamlCompanyName(samlLookupResponse.getName());

            final AuthsResponse resp = ApiService.get().getSamlToken();
            final String token = StringUtils.trimToNull(resp.getToken());

            // Both a non-blank token and an expiry are required, because the expiry bounds the
            // polling loop below.
            if (token == null || resp.getExpiredAt() == null) {
                LOG.warn("The saml/auth request returned invalid response.");
                throw new SamlException("The authentication at " + domain + " is not available.");
            }

            if (indicator.isCanceled()) {
                return;
            }

            final URI ssoUrl = PluginUtil.createURI(samlLookupResponse.getSettings().getSaml().getSsoUrl(), token);

            BrowserUtil.browse(ssoUrl);

            // Polls until expiredAt; for example, an expiry 60 s ahead allows roughly twelve
            // attempts spaced 5 s apart.
            while(resp.getExpiredAt().getTime() > System.currentTimeMillis()) {
                try {
                    if (indicator.isCanceled()) {
                        return;
                    }

                    final AuthResponse authResp = ApiService.get().authSaml(token);
                    updateAuthData(authResp);
                    onSuccessfullLogin();

                    break;
                } catch(HTTPException he) {
                    if (he.getCode() == 401) {
                        // still waiting for login on the web-site
                    } else if (he.getCode() == 404) {
                        throw new SamlException("External authentication timed out.");
                    }
                }

                // An interrupt during the sleep reaches the outer catch and becomes a
                // SamlException with the interrupt's message.
                Thread.sleep(5000);
            }

            // Reached either after a successful poll or when the expiry passed first; only the
            // second case still lacks host and token.
            if (!isUserLoggedIn()) {
                throw new SamlException("External authentication timed out.");
            }
        } catch (SamlException se) {
            throw se;
        } catch (ProcessCanceledException e) {
            return;
        } catch (Exception e) {
            throw new SamlException(e.getMessage());
        }
    }

    public void login(String username, String password) throws Exception {
        Auth auth = new Auth();
        auth.setUsername(username);
        auth.setPassword(password);

        // If authentication throws, nothing is stored and no login events are posted.
        makeAuthCall(auth);

        getState().username = username;
        onSuccessfullLogin();
    }

    // Clears the expired flag and then fetches the account; a failed fetch is only logged, so
    // UserLoggedIn is still posted with the stored username and token.
    private void onSuccessfullLogin() {
        sessionExpired = false;
        updateAccountSafely();
        new LogEventTask(new Event(Event.Name.LOGGED_IN)).execute();

        Midemex.postEvent(new UserLoggedIn((this.getState()).username, (this.getState()).token));
    }

    // Makes no call when no refresh token is stored or a token was already obtained on the same
    // day of year. A failure posts UnauthorizedResponseEvent, whose handler clears the session,
    // before the exception is rethrown.
    public void refreshToken() throws Exception {
        if (getState().refreshToken == null) {
            return;
        }

        final Calendar cal = Calendar.getInstance();
        if (getState().updateDay == cal.get(Calendar.DAY_OF_YEAR)) {
            return;
        }

        RefreshToken refreshToken = new RefreshToken();
        refreshToken.setRefreshToken(getState().refreshToken);

        try {
            makeAuthCall(refreshToken);
        } catch(Exception e) {
            Midemex.postEvent(new UnauthorizedResponseEvent());
            throw e;
        }
    }

    // Sends either an Auth or a RefreshToken body, and stores the returned tokens only if the call
    // returns without throwing.
    private void makeAuthCall(Object authObject) throws Exception {
        AuthResponse response = ApiService.get().authenticate(authObject);
        updateAuthData(response);
    }

    private void updateAuthData(AuthResponse response) {
        // Saves the configured host with the tokens, so later requests keep using this host
        // through getCurrentUrl.
        getState().host = Settings.getInstance().getHostUrl();
        getState().token = response.getAccessToken();
        getState().refreshToken = response.getRefreshToken();

        final Calendar cal = Calendar.getInstance();
        getState().updateDay = cal.get(Calendar.DAY_OF_YEAR);
    }

    public boolean isUserLoggedIn() {
        return getState().host != null && getState().token != null;
    }

    // In SAML mode the identity provider's logout page is opened before local tokens are cleared;
    // UserLoggedOut is posted only when a session existed.
    public void logout() {
        if (!isUserLoggedIn()) {
            return;
        }

        if (Settings.getInstance().getState().getAuth() == io.midemex.idea.plugin.common.settings.Auth.saml) {
            samlLogOut();
        }

        removeToken();

        Midemex.postEvent(new UserLoggedOut());
    }

    // Opens the SLO URL only when SLO is enabled and the URL is not blank; lookup and browse
    // errors are caught so logout continues.
    private void samlLogOut() {
        try {
            final String domain = Settings.getInstance().getState().getSamlDomain();
            final SamlLookupResponse response = lookupSamlDomain(domain);

            if (response != null && response.getSettings().getSaml().isSloEnabled()) {
                final String sloUrl = StringUtils.trimToNull(response.getSettings().getSaml().getSloUrl());
                if (sloUrl != null) {
                    BrowserUtil.browse(sloUrl);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // An unauthorized response ends the session locally and marks it expired, without posting
    // UserLoggedOut.
    @Subscribe
    public void onUnauthorizedAccess(UnauthorizedResponseEvent event) {
        sessionExpired = true;
        removeToken();
    }

    @Subscribe
    public void onSettingsChanged(SettingsChanged event) {
        // Only a change of auth settings logs the user out; the logout runs on a pooled thread and
        // its errors are ignored.
        if (!event.isAuthChanged()) {
            return;
        }

        sessionExpired = false;
        new PooledTask() {
            @Override
            public void run() {
                try {
                    logout();
                } catch (Exception ignored) {
                }
            }
        }.execute();
    }

    // Fetches the account only for a logged-in user, then posts AccountStateChanged from a pooled
    // thread after the state is updated.
    private void updateAccount() throws Exception {
        if (!isUserLoggedIn()) {
            return;
        }

        final Account account = ApiService.get().getAccount();
        getState().setAccount(account);

        new PooledTask() {
            @Override
            public void run() {
                Midemex.postEvent(new AccountStateChanged());
            }
        }.execute();
    }

    private void updateAccountSafely() {
        try {
            updateAccount();
        } catch(Exception e) {
            LOG.info("Cannot get user account", e);
        }
    }

    // On each socket connection the token is refreshed at most once per day of year; a failed
    // refresh clears the session, so the following updateAccountSafely returns without a request.
    @Subscribe
    public void onSocketConnected(SocketConnected event) {
        try {
            refreshToken();
        } catch(Exception e) {
            removeToken();
        }

        updateAccountSafely();
    }

    private void removeToken() {
        getState().reset();
        PluginUtil.resetProperties();
    }

    public String getUsername() {
        return getState().getUsername();
    }

    // Returns null when logged out or when the request fails, and callers treat null as no SSO
    // available.
    public String getSSOToken() {
        if (!isUserLoggedIn()) {
            return null;
        }

        try {
            return ApiService.get().getSsoToken().getToken();
        } catch(Exception e) {
            LOG.warn("Cannot get SSO token", e);
            return null;
        }
    }

    public void openSSOLink(final String urlString, boolean tryAnonymously) {
        // Falls back to opening the plain URL without SSO only when no SSO token was obtained and
        // tryAnonymously is true.
        if (!openSSOLink(urlString) && tryAnonymously) {
            BrowserUtil.browse(urlString);
        }
    }

    // Builds the link on the stored host from the path segments "auth" and the SSO token, with the
    // target passed as the url query parameter; returns false and opens nothing when no token can
    // be obtained.
    public boolean openSSOLink(final String urlString) {
        final String ssoToken = getSSOToken();

        if (ssoToken == null) {
            return false;
        }

        final Map<String, Object> params = Collections.<String, Object>singletonMap("url", urlString);
        final String url = createURIWithParams(new Object[]{"auth", ssoToken}, params).toString();

        BrowserUtil.browse(url);

        return true;
    }
}
