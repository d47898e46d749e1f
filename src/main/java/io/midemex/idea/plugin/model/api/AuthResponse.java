/*
 * Holds an access token and a refresh token, exposed through getters only.
 */
package io.midemex.idea.plugin.model.api;

public class AuthResponse {
    private String accessToken;
    private String refreshToken;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
