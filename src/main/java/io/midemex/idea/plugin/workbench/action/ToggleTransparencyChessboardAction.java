/*
 * Toolbar toggle that shows or hides the transparency chessboard behind an image component. Its
 * selected state is read straight from the component, so no separate flag can drift out of step.
 * The label switches between show and hide text.
 */
package io.midemex.idea.plugin.workbench.action;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.ToggleAction;

import icons.MidemexIcons;

import org.intellij.images.ui.ImageComponent;

public final class ToggleTransparencyChessboardAction extends ToggleAction {

    private ImageComponent imageComponent;

    public ToggleTransparencyChessboardAction(ImageComponent imageComponent) {
        super("Show Chessboard", "Show Chessboard", MidemexIcons.COLOR_PICKER);
        this.imageComponent = imageComponent;
    }

    public boolean isSelected(AnActionEvent e) {
        return imageComponent.isTransparencyChessboardVisible();
    }

    public void setSelected(AnActionEvent e, boolean state) {
        imageComponent.setTransparencyChessboardVisible(state);
        // Repaint so the new chessboard setting is drawn at once rather than on the next unrelated
        // paint.
        imageComponent.repaint();
    }

    @Override
    public void update(AnActionEvent e) {
        super.update(e);

        // Runs after super.update, so the text always reflects the state just read from the
        // component.
        e.getPresentation().setText(isSelected(e) ? "Hide Chessboard" : "Show Chessboard");
    }


}
