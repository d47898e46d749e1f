/*
 * Holds a username and a token, set once in the constructor and only read after that.
 */
package io.midemex.idea.plugin.event.application;

public class UserLoggedIn {
    private String username;
    private String token;

    public UserLoggedIn(String username, String token) {
        this.username = username;
        this.token = token;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }
}
