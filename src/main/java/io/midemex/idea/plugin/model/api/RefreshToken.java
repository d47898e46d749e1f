package io.midemex.idea.plugin.model.api;

/**
 * Token refresh request, sent to the same endpoint as the password login.
 */
public class RefreshToken {
    private String refreshToken;

    /**
     * Only a setter: the object is written to JSON and never read.
     */
    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
