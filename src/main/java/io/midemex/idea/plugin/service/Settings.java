/*
 * Persists plugin settings in midemex.xml and derives the server host URL from them. With SAML
 * auth in sandbox mode, the configured SAML domain is reduced by extractDomain to a single company
 * label and turned into an https midemex.io URL; otherwise PluginUtil.getHostUrl is used. State
 * holds the persisted values, and copySettings gives a separate copy of them.
 */
package io.midemex.idea.plugin.service;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.components.Storage;
import com.intellij.util.xmlb.XmlSerializerUtil;

import io.midemex.idea.plugin.PluginUtil;
import io.midemex.idea.plugin.common.PersistentBean;
import io.midemex.idea.plugin.common.settings.Auth;

import java.net.URI;

import org.apache.commons.lang.StringUtils;

@com.intellij.openapi.components.State(name="Settings", storages = {@Storage("midemex.xml")})
public class Settings extends PersistentBean<Settings.State> {

    public static Settings getInstance() {
        return ServiceManager.getService(Settings.class);
    }

    public static String extractDomain(String url) throws Exception {
        String samlDomain = StringUtils.trimToNull(url);
        if (samlDomain == null) {
            throw new Exception("Please specify host URL for SAML authentication.");
        }
        samlDomain = samlDomain.toLowerCase();
        try {
            URI samlUri = new URI(samlDomain);
            String host = samlUri.normalize().getHost();
            if (host != null) {
                samlDomain = host;
            }
        } catch (Exception e) {
            // invalid URI with schema or host
        }

        if (samlDomain.endsWith("/")) {
            samlDomain = samlDomain.substring(0, samlDomain.length() - 1);
        }
        String[] domains = samlDomain.split("\\.");
        // A host of two parts or four or more parts is rejected, for example "acme.io" or
        // "a.b.midemex.io".
        if (domains.length == 1) {
            samlDomain = domains[0];
        } else if (domains.length == 3) {
            if (!"midemex".equals(domains[1]) || !"io".equals(domains[2])) {
                throw new Exception("SAML host name should belong to midemex.io, e.g. https://mycompany.midemex.io.");
            }
            samlDomain = domains[0];
        } else {
            throw new Exception("SAML host URL should look like https://mycompany.midemex.io.");
        }
        // Catches an empty first label: ".midemex.io" splits into "", "midemex", "io" and is
        // rejected here.
        samlDomain = StringUtils.trimToNull(samlDomain);
        if (samlDomain == null) {
            throw new Exception("SAML host URL should look like https://mycompany.midemex.io.");
        }
        return samlDomain;
    }

    // Only SAML with sandbox enabled uses the derived URL; an invalid domain yields null there and
    // falls back to the default host.
    public String getHostUrl() {
        String domain = null;
        if (getState().getAuth() == Auth.saml && getState().isSamlSandbox()) {
            domain = getSamlBaseUrl();
        }
        return domain != null ? domain : PluginUtil.getHostUrl();
    }

    // Swallows extractDomain's validation errors and returns null, leaving the fallback to
    // getHostUrl.
    private String getSamlBaseUrl() {
        try {
            String domain = extractDomain(getState().getSamlDomain());
            return "https://" + domain + ".midemex.io";
        } catch (Exception e) {
            // invalid domain, ignore
        }
        return null;
    }

    @Override
    public State createState() {
        return new State();
    }

    // Copies the current state's bean properties into a new State; since all fields are strings or
    // booleans, edits to the copy leave the stored state unchanged.
    public State copySettings() {
        State newState = new State();
        XmlSerializerUtil.copyBean(getState(), newState);

        return newState;
    }

    // Serialized through its getters and setters; authorization is stored as a raw string and read
    // back through getAuth.
    public static class State {
        private String authorization;

        private String samlDomain;
        private String samlCompanyName;
        private boolean samlSandbox;

        private boolean displayPreciseUnits;
        private boolean lowQualityCanvas;

        public Auth getAuth() {
            // An unknown or unset authorization string falls back to standard midemex auth.
            Auth auth = Auth.findAuth(authorization);
            return auth != null ? auth : Auth.midemex;
        }

        public String getAuthorization() {
            return authorization;
        }

        public void setAuthorization(String authorization) {
            this.authorization = authorization;
        }

        public String getSamlDomain() {
            return samlDomain;
        }

        public void setSamlDomain(String samlDomain) {
            this.samlDomain = samlDomain;
        }

        public String getSamlCompanyName() {
            return samlCompanyName;
        }

        public void setSamlCompanyName(String samlCompanyName) {
            this.samlCompanyName = samlCompanyName;
        }

        public boolean isSamlSandbox() {
            return samlSandbox;
        }

        public void setSamlSandbox(boolean samlSandbox) {
            this.samlSandbox = samlSandbox;
        }

        public boolean isDisplayPreciseUnits() {
            return displayPreciseUnits;
        }

        public void setDisplayPreciseUnits(boolean displayPreciseUnits) {
            this.displayPreciseUnits = displayPreciseUnits;
        }

        public boolean isLowQualityCanvas() {
            return lowQualityCanvas;
        }

        public void setLowQualityCanvas(boolean lowQualityCanvas) {
            this.lowQualityCanvas = lowQualityCanvas;
        }
    }
}
