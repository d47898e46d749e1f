/*
 * Toolbar button that asks the shared image zoom model to zoom out. It is enabled only while the
 * model reports that another zoom-out step is possible.
 */
package io.midemex.idea.plugin.workbench.action;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

import org.intellij.images.editor.ImageZoomModel;

public class ZoomOutAction extends AnAction {

    private ImageZoomModel zoomModel;

    public ZoomOutAction(ImageZoomModel zoomModel) {
        super(AllIcons.Graph.ZoomOut);
        this.zoomModel = zoomModel;
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
        zoomModel.zoomOut();
    }

    @Override
    public void update(AnActionEvent e) {
        e.getPresentation().setEnabled(zoomModel.canZoomOut());
    }
}
