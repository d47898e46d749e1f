/*
 * Request body holding one token, which can be set but not read back.
 */
package io.midemex.idea.plugin.model.api;

public class ApplyInviteForBundleRequest {
    private String token;

    public void setToken(String token) {
        this.token = token;
    }
}
