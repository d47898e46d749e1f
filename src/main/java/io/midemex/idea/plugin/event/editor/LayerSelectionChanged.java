/*
 * Carries a list of selected Layer objects, kept by reference, and derives from it whether
 * anything is selected and which layer counts as the selected one.
 */
package io.midemex.idea.plugin.event.editor;

import io.midemex.idea.plugin.model.api.Layer;

import java.util.List;

public class LayerSelectionChanged {
    private List<Layer> selection;

    public LayerSelectionChanged(List<Layer> selection) {
        this.selection = selection;
    }

    public List<Layer> getSelection() {
        return selection;
    }

    public boolean isSelectionEmpty() {
        // Treats a null list the same as an empty one, so neither case throws.
        return selection == null || selection.isEmpty();
    }

    /**
     * The last list element counts as the selected layer; e.g. a selection of A, B, C yields C,
     * while null or empty yields null.
     */
    public Layer getSelectedLayer() {
        return isSelectionEmpty() ? null : selection.get(selection.size() - 1);
    }
}
