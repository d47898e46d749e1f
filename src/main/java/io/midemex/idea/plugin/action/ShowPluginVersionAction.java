/*
 * Menu entry that shows the installed plugin version prefixed with "v." and hides itself when the
 * version is unknown.
 */
package io.midemex.idea.plugin.action;

import com.intellij.openapi.actionSystem.AnActionEvent;

import io.midemex.idea.plugin.Midemex;
import io.midemex.idea.plugin.common.ui.TextAction;

public class ShowPluginVersionAction extends TextAction {

    public ShowPluginVersionAction() {
        super("Plugin Version", "Plugin Version", null);
    }

    @Override
    public void actionPerformed(AnActionEvent e) {}

    @Override
    public void update(AnActionEvent e) {
        // Always disabled, so the entry only informs and clicking it does nothing.
        e.getPresentation().setEnabled(false);
        if (Midemex.getInstance().getInstalledPluginVersion() != null) {
            e.getPresentation().setVisible(true);
            e.getPresentation().setText("v." + Midemex.getInstance().getInstalledPluginVersion());
        } else {
            e.getPresentation().setVisible(false);
        }
    }
}
