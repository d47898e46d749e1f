/*
 * Account record holding an id, email, role, profile and a list of per-company accesses, with
 * getters only, so nothing in this class sets them.
 */
package io.midemex.idea.plugin.model.api;

import java.util.List;

public class Account {
    private String id;
    private String email;
    private String role;
    private UserProfile profile;
    private List<AccountAccess> accesses;

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getRole() {
        return role;
    }

    public UserProfile getProfile() {
        return profile;
    }

    public List<AccountAccess> getAccesses() {
        return accesses;
    }
}
