/*
 * Toolbar button that asks the shared image zoom model to zoom in. It is enabled on every update,
 * with no limit check against the model.
 */
package io.midemex.idea.plugin.workbench.action;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

import org.intellij.images.editor.ImageZoomModel;

public class ZoomInAction extends AnAction {

    private ImageZoomModel zoomModel;

    public ZoomInAction(ImageZoomModel zoomModel) {
        super(AllIcons.Graph.ZoomIn);
        this.zoomModel = zoomModel;
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
        zoomModel.zoomIn();
    }

    @Override
    public void update(AnActionEvent e) {
        e.getPresentation().setEnabled(true);
    }
}
