package io.midemex.idea.plugin.model;

import io.midemex.idea.plugin.model.api.Bundle;

/**
 * A downloaded bundle with its raw response, and the raw text of its data.json (null when not
 * fetched).
 */
public class BundleWithResponse {

    /**
     * The bundle travels together with its raw response.
     */
    private ObjectWithResponse<Bundle> bundle;
    /**
     * Null until set, and stays null when data.json was not fetched.
     */
    private String data;

    public ObjectWithResponse<Bundle> getBundle() {
        return bundle;
    }

    public void setBundle(ObjectWithResponse<Bundle> bundle) {
        this.bundle = bundle;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
