/*
 * Stacks the workbench drawing area and its overlay controls in one layered pane. The canvas pane
 * sits on the lowest layer. The background selector, design info, optional grid selector and
 * optional previous/next arrows sit on layers near Integer.MAX_VALUE. Every resize runs onResized,
 * which stretches the canvas pane to full size and pins the overlays to the bottom corners.
 */
package io.midemex.idea.plugin.workbench.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.ui.components.JBLayeredPane;

import io.midemex.idea.plugin.common.ui.UIUtils;
import io.midemex.idea.plugin.common.ui.model.BundleModel;
import io.midemex.idea.plugin.common.ui.model.ProjectModel;
import io.midemex.idea.plugin.service.UIController;
import io.midemex.idea.plugin.toolwindow.MidemexManager;
import io.midemex.idea.plugin.workbench.WorkbenchInfo;
import io.midemex.idea.plugin.workbench.ui.component.BgSelectorLayer;
import io.midemex.idea.plugin.workbench.ui.component.DesignInfoLayer;
import io.midemex.idea.plugin.workbench.ui.component.GridSelectionLayer;
import io.midemex.idea.plugin.workbench.ui.component.ProjectNavigationLayer;

import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

public class Canvas extends JBLayeredPane implements Disposable {

    /**
     * The margins are system-scaled once when the class loads; half of MARGIN_X is the inset of
     * most bottom overlays from the edges.
     */
    public static final int MARGIN_X = UIUtils.sysScale(40);
    public static final int MARGIN_TOP = UIUtils.sysScale(40);
    public static final int MARGIN_BOTTOM = UIUtils.sysScale(50);

    private Project project;
    private BundleModel bundleModel;

    private CanvasPane canvasPane;

    private ProjectNavigationLayer leftNavigationLayer;
    private ProjectNavigationLayer rightNavigationLayer;
    private BgSelectorLayer bgSelectorLayer;
    private DesignInfoLayer infoLayer;
    private GridSelectionLayer gridSelectionLayer;

    public Canvas(Project project, BundleModel bundleModel) {
        this.project = project;
        this.bundleModel = bundleModel;
        canvasPane = new CanvasPane(project);
        Disposer.register(this, canvasPane);

        // Integer.MIN_VALUE puts the canvas below every overlay, since a layered pane paints
        // higher layer numbers on top.
        add(canvasPane.getComponent(), Integer.valueOf(Integer.MIN_VALUE));

        addProjectNavigation();

        WorkbenchInfo info = MidemexManager.getInstance(project).getWorkbenchInfo();

        bgSelectorLayer = new BgSelectorLayer(info);
        add(bgSelectorLayer, Integer.valueOf(Integer.MAX_VALUE));

        infoLayer = new DesignInfoLayer(info);
        add(infoLayer, Integer.valueOf(Integer.MAX_VALUE - 1));

        // The grid selector exists only when the bundle data has a layout; otherwise the field
        // stays null and resizeGridLayer returns at once.
        if (bundleModel.getBundle().getData().getLayout() != null) {
            gridSelectionLayer = new GridSelectionLayer(bundleModel.isShowGrid(), info);
            add(gridSelectionLayer, Integer.valueOf(Integer.MAX_VALUE - 2));
        }

        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                onResized();
            }
        });
    }

    /**
     * Arrows are added only when there is a current project and this bundle is in its filtered
     * list. Each arrow is given whether UIController had a previous or next bundle when the canvas
     * was built.
     */
    private void addProjectNavigation() {
        ProjectModel projectModel = UIController.getInstance(project).getCurrentProject();
        if (projectModel == null) {
            return;
        }
        int index = projectModel.getFilteredBundleIndex(bundleModel);
        if (index < 0) {
            return;
        }

        leftNavigationLayer = ProjectNavigationLayer.Left(project, UIController.getInstance(project).getPrevBundle() != null);
        add(leftNavigationLayer, Integer.valueOf(Integer.MAX_VALUE - 10));
        rightNavigationLayer = ProjectNavigationLayer.Right(project, UIController.getInstance(project).getNextBundle() != null);
        add(rightNavigationLayer, Integer.valueOf(Integer.MAX_VALUE - 11));
    }

    private void onResized() {
        canvasPane.getComponent().setBounds(0, 0, getWidth(), getHeight());
        // The selector keeps its size and sits half of MARGIN_X in from the left and bottom. At
        // scale 1, a 600 px high canvas and a 30 px selector give y = 600 - 20 - 30 = 550.
        bgSelectorLayer.setBounds(
                MARGIN_X / 2,
                getHeight() - MARGIN_X / 2 - bgSelectorLayer.getHeight(),
                bgSelectorLayer.getWidth(),
                bgSelectorLayer.getHeight());

        Dimension infoPrefSize = infoLayer.getPreferredSize();
        if (infoPrefSize != null) {
            // Sits to the right of the selector, offset by its item height plus 10 scaled pixels,
            // and shares its bottom inset.
            infoLayer.setBounds(
                    MARGIN_X / 2 + BgSelectorLayer.ITEM_HEIGHT + UIUtils.sysScale(10),
                    getHeight() - MARGIN_X / 2 - infoPrefSize.height,
                    infoPrefSize.width, infoPrefSize.height);
        }

        // Runs after the selector is placed, because the grid's y is derived from the selector's
        // new y.
        resizeGridLayer();

        if (leftNavigationLayer != null) {
            // The right arrow sits at the right inset and the left arrow one WIDTH further left;
            // both are square and bottom-aligned.
            leftNavigationLayer.setBounds(
                    getWidth() - MARGIN_X / 2 - ProjectNavigationLayer.WIDTH * 2,
                    getHeight() - MARGIN_X / 2 - ProjectNavigationLayer.WIDTH,
                    ProjectNavigationLayer.WIDTH, ProjectNavigationLayer.WIDTH);
        }
        if (rightNavigationLayer != null) {
            rightNavigationLayer.setBounds(
                    getWidth() - MARGIN_X / 2 - ProjectNavigationLayer.WIDTH,
                    getHeight() - MARGIN_X / 2 - ProjectNavigationLayer.WIDTH,
                    ProjectNavigationLayer.WIDTH, ProjectNavigationLayer.WIDTH);
        }
    }

    private void resizeGridLayer() {
        if (gridSelectionLayer == null) {
            return;
        }

        Dimension gridPrefSize = gridSelectionLayer.getPreferredSize();
        if (gridPrefSize == null) {
            return;
        }
        gridSelectionLayer.setBounds(
                (MARGIN_X - UIUtils.sysScale(2)) / 2,
                bgSelectorLayer.getY() - UIUtils.sysScale(7) - gridPrefSize.height,
                gridPrefSize.width,
                gridPrefSize.height);
    }

    public CanvasPane getCanvasPane() {
        return canvasPane;
    }

    /**
     * Width drops half the horizontal margin. Height drops half the top margin plus the info
     * height, or the full bottom margin when the info layer has no preferred size. At scale 1, a
     * height of 600 and an info height of 24 give 600 - 20 - 24 = 556.
     */
    public Dimension getFreeAreaSize() {
        Dimension infoPrefSize = infoLayer.getPreferredSize();
        int height = infoPrefSize != null ?
                getHeight() - MARGIN_TOP / 2 - infoPrefSize.height :
                getHeight() - MARGIN_BOTTOM;
        return new Dimension(getWidth() - MARGIN_X / 2, height);
    }

    public void dispose() {
    }
}
