package io.midemex.idea.plugin.model.api;

import java.util.List;

/**
 * Manual order of a project's designs, as a list of bundle ids.
 */
public class BundleOrderRequest {
    /**
     * The list order is the manual order sent to the server.
     */
    private List<String> order;

    public void setOrder(List<String> order) {
        this.order = order;
    }
}
