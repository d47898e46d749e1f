package io.midemex.idea.plugin.model.api;

/**
 * Password login request. Unset fields are left out of the JSON.
 */
public class Auth {
    private String username;
    /**
     * Both fields can only be set, never read back; the object exists only to be sent.
     */
    private String password;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
