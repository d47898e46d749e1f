package io.midemex.idea.plugin.model.api;

import java.util.List;

/**
 * JSON wrapper of the form {"items": [...]}, used for fills, borders and shadows.
 */
public class ItemContainer<T> {
    private List<T> items;

    public List<T> getItems() {
        return items;
    }

    /**
     * Also true for a missing list, so callers need no null check.
     */
    public boolean isEmpty() {
        return items == null || items.isEmpty();
    }
}
