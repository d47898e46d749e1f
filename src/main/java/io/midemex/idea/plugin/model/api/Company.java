/*
 * Holds a company's id and name as the API's JSON gives them.
 */
package io.midemex.idea.plugin.model.api;

public class Company {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
