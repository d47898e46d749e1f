/*
 * Resets a shared image zoom model to a factor of exactly 1.0 from a toolbar button, and disables
 * the button while the model is already at that factor.
 */
package io.midemex.idea.plugin.workbench.action;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

import org.intellij.images.editor.ImageZoomModel;

public class ActualSizeAction extends AnAction {

    private ImageZoomModel zoomModel;

    public ActualSizeAction(ImageZoomModel zoomModel) {
        super(AllIcons.Graph.ActualZoom);
        this.zoomModel = zoomModel;
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
        zoomModel.setZoomFactor(1.0d);
    }

    @Override
    public void update(AnActionEvent e) {
        // The comparison is exact, so a factor such as 0.9999 still leaves the button enabled.
        e.getPresentation().setEnabled(zoomModel.getZoomFactor() != 1.0d);
    }
}
