package io.midemex.idea.plugin.model.api;

/**
 * Body of every API answer: data on success (with count for lists), message and code on error.
 */
public class ResponseEnvelope<T> {
    private T data;
    /**
     * Stays 0 when the answer carries no count, so 0 also covers answers that are not lists.
     */
    private int count;
    private String message;
    private String code;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public int getCount() {
        return count;
    }

    public String getMessage() {
        return message;
    }

    public String getCode() {
        return code;
    }
}
