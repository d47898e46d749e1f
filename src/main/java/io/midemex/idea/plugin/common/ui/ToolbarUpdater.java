/*
 * A contract for a component that owns a toolbar: showing it with a caption, toggling its
 * visibility, and swapping its search field.
 */
package io.midemex.idea.plugin.common.ui;

import com.intellij.ui.SearchTextField;

/**
 * Sub-component, that is included in Toolbar
 *
 */
public interface ToolbarUpdater {
    void showToolbar(String caption);
    void setToolbarVisible(boolean visible);
    SearchTextField getSearchField();
    void setSearchField(SearchTextField searchSettings);
}
