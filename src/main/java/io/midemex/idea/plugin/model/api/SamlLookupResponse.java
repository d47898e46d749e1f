/*
 * Result of a SAML lookup: a name, a base URL and nested settings, reached as
 * getSettings().getSaml(). Each level starts null and may stay so, so every step of that chain
 * needs a check before descending; all fields have plain setters.
 */
package io.midemex.idea.plugin.model.api;

public class SamlLookupResponse {
    private String name;
    private Settings settings;
    private String baseUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Settings getSettings() {
        return settings;
    }

    public void setSettings(Settings settings) {
        this.settings = settings;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Wrapper level between the response and its SAML block.
     */
    public static class Settings {
        private SamlSettings saml;

        public SamlSettings getSaml() {
            return saml;
        }

        public void setSaml(SamlSettings saml) {
            this.saml = saml;
        }
    }

    /**
     * SSO and SLO settings, each enabled flag paired with its URL; booleans default to false when
     * unset.
     */
    public static class SamlSettings {
        private String domain;
        /**
         * Nothing here ties an enabled flag to a non-null URL; each is stored independently.
         */
        private boolean ssoEnabled;
        private String ssoUrl;
        private boolean sloEnabled;
        private String sloUrl;
        /**
         * Sandbox flag, false unless set.
         */
        private boolean sandboxEnabled;

        public String getDomain() {
            return domain;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }

        public boolean isSsoEnabled() {
            return ssoEnabled;
        }

        public void setSsoEnabled(boolean ssoEnabled) {
            this.ssoEnabled = ssoEnabled;
        }

        public String getSsoUrl() {
            return ssoUrl;
        }

        public void setSsoUrl(String ssoUrl) {
            this.ssoUrl = ssoUrl;
        }

        public boolean isSloEnabled() {
            return sloEnabled;
        }

        public void setSloEnabled(boolean sloEnabled) {
            this.sloEnabled = sloEnabled;
        }

        public String getSloUrl() {
            return sloUrl;
        }

        public void setSloUrl(String sloUrl) {
            this.sloUrl = sloUrl;
        }

        public boolean isSandboxEnabled() {
            return sandboxEnabled;
        }

        public void setSandboxEnabled(boolean sandboxEnabled) {
            this.sandboxEnabled = sandboxEnabled;
        }
    }

}
