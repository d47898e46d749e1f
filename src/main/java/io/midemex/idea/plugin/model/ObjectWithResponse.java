package io.midemex.idea.plugin.model;

/**
 * Common container class to pass both response object and raw response in one goal
 * @param <T> - object T type
 */
public class ObjectWithResponse<T> {

    private T object;
    private String rawResponse;

    /**
     * Either part may be null; nothing here checks them.
     */
    public ObjectWithResponse(T object, String rawResponse) {
        this.object = object;
        this.rawResponse = rawResponse;
    }

    public T getObject() {
        return object;
    }

    public String getRawResponse() {
        return rawResponse;
    }
}
