package io.midemex.idea.plugin.model.api;

/**
 * The account's role in one company, e.g. "company-owner".
 */
public class AccountAccess {
    private Company company;
    /**
     * A plain string rather than an enum, so any role value is kept.
     */
    private String role;

    public Company getCompany() {
        return company;
    }

    public String getRole() {
        return role;
    }
}
