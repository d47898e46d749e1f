/*
 * Holds one ViewMode in a final field, set by the constructor and returned by getViewMode.
 */
package io.midemex.idea.plugin.event.editor;

import io.midemex.idea.plugin.model.ViewMode;

public class ViewModeChanged {
    private final ViewMode viewMode;

    public ViewModeChanged(ViewMode viewMode) {
        this.viewMode = viewMode;
    }

    public ViewMode getViewMode() {
        return viewMode;
    }
}
