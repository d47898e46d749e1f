package io.midemex.idea.plugin.model.api;

import java.util.Date;

/**
 * One-time token, used for SAML login and for single sign-on links.
 */
public class AuthsResponse {
    private String token;
    /**
     * Null when the response carries no expiry.
     */
    private Date expiredAt;

    public String getToken() {
        return token;
    }

    public Date getExpiredAt() {
        return expiredAt;
    }
}
