package io.midemex.idea.plugin.workbench.ui.layerinfo;

import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import icons.MidemexIcons;

import io.midemex.idea.plugin.Theme;
import io.midemex.idea.plugin.asset.ui.AssetsImportDialog;
import io.midemex.idea.plugin.common.ui.DisposableForm;
import io.midemex.idea.plugin.common.ui.UIUtils;
import io.midemex.idea.plugin.common.ui.model.BundleModel;
import io.midemex.idea.plugin.common.util.ActionUtil;
import io.midemex.idea.plugin.model.api.Layer;
import io.midemex.idea.plugin.service.UIController;
import io.midemex.idea.plugin.service.VectorGraphicsService;
import io.midemex.idea.plugin.service.vd.VectorDrawable;
import io.midemex.idea.plugin.toolwindow.MidemexManager;
import io.midemex.idea.plugin.workbench.WorkbenchInfo;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.image.BufferedImage;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class InfoTopForm extends DisposableForm {
    private JPanel mainPanel;
    private JPanel controlsPanel;
    private LayerImagePanel imagePanel;
    private JPanel imgPanel;

    private VectorDrawable vd;
    private BundleModel bundleModel;
    private List<Layer> selection;

    private ActionToolbar controlsToolbar;

    public InfoTopForm() {
        $$$setupUI$$$();
        imgPanel.setBorder(null);

        mainPanel.setBorder(BorderFactory.createMatteBorder(0, 0, UIUtils.sysScale(1), 0, Theme.getSeparatorColor()));
        createControlButtons();
    }

    private void createControlButtons() {
        DefaultActionGroup actionGroup = new DefaultActionGroup("Midemex.GenerateVectorDrawable", false);
        actionGroup.add(
                new AnAction("  Generate Vector Drawable ", "Generate Vector Drawable", MidemexIcons.XML_TAG) {
                    @Override
                    public void update(AnActionEvent e) {
                        e.getPresentation().setVisible(vd != null);
                        super.update(e);
                    }

                    @Override
                    public boolean displayTextInToolbar() {
                        return true;
                    }

                    @Override
                    public void actionPerformed(AnActionEvent e) {
                        WorkbenchInfo info = MidemexManager.getInstance(e.getProject()).getWorkbenchInfo();
                        UIController.getInstance(info.getProject()).createVdrawable(vd);
                    }
                });
        actionGroup.add(
                new AnAction("  Import Selected Asset ", "Import Assets", MidemexIcons.IMPORT) {
                    @Override
                    public void update(AnActionEvent e) {
                        e.getPresentation().setVisible(isAssetsImportVisible());
                        e.getPresentation().setText(selection != null && selection.size() > 1 ? "  Import Selected Assets " : "  Import Selected Asset");
                        super.update(e);
                    }

                    @Override
                    public boolean displayTextInToolbar() {
                        return true;
                    }

                    @Override
                    public void actionPerformed(AnActionEvent e) {
                        WorkbenchInfo info = MidemexManager.getInstance(e.getProject()).getWorkbenchInfo();
                        AssetsImportDialog.showDialog(info.getProject(), bundleModel.getBundle(), getSelectedAssetIds());
                    }
                });
        controlsToolbar = ActionUtil.createActionToolbar(controlsPanel, "Midemex.GenerateVectorDrawableToolbar", false, false, actionGroup);
        controlsToolbar.getComponent().setBorder(BorderFactory.createEmptyBorder(0, UIUtils.sysScale(2), 0, 0));

        controlsPanel.add(controlsToolbar.getComponent(), BorderLayout.WEST);
        controlsPanel.setBorder(null);
    }

    @Override
    public JComponent getComponent() {
        return mainPanel;
    }

    public boolean update(BundleModel bundleModel, List<Layer> selection) {
        this.bundleModel = bundleModel;
        this.selection = selection;

        boolean hasInfo = updateImage(bundleModel, selection);
        controlsToolbar.updateActionsImmediately();
        controlsPanel.setVisible(vd != null || isAssetsImportVisible());
        return hasInfo;
    }

    private boolean updateImage(BundleModel bundleModel, List<Layer> selection) {
        if (selection.isEmpty()) {
            vd = null;
            updateImage(null);
            return false;
        }

        vd = VectorGraphicsService.getInstance().createVectorDrawable(bundleModel, selection, true);

        if (vd != null && vd.getCachedImage() != null) {
            updateImage(vd.getCachedImage());
            return true;
        }

        Layer layer = selection.get(selection.size() - 1);
        BundleModel.LayerInfo layerInfo = bundleModel.getLayerInfo(layer.getUid());
        if (layerInfo.getImage() != null) {
            updateImage(layerInfo.getImage().getImage());
            return true;
        }

        updateImage(null);
        return false;
    }

    private void updateImage(BufferedImage image) {
        imagePanel.setImage(image);
        imgPanel.setVisible(image != null);
    }

    private boolean isAssetsImportVisible() {
        if (selection == null || selection.isEmpty()) {
            return false;
        }
        for (Layer layer : selection) {
            if (layer.getType() == Layer.Type.asset) {
                return true;
            }
        }
        return false;
    }

    private Set<String> getSelectedAssetIds() {
        if (selection == null || selection.isEmpty()) {
            return Collections.emptySet();
        }
        Set<String> ids = new HashSet<>();

        for (Layer layer : selection) {
            if (layer.getType() == Layer.Type.asset) {
                ids.add(layer.getUid());
            }
        }
        return ids;
    }

    private void createUIComponents() {
        imagePanel = new LayerImagePanel();
        imgPanel = imagePanel.getComponent();
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        createUIComponents();
        mainPanel = new JPanel();
        mainPanel.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), 0, 0, false, false));
        mainPanel.add(imgPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        controlsPanel = new JPanel();
        controlsPanel.setLayout(new BorderLayout(0, 0));
        mainPanel.add(controlsPanel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }
}
