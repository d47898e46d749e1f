/*
 * Opens a dialog that shows the preview images of two assets side by side, labelled as the project
 * copy and the design copy, with only an OK button. The static entry point stores both assets
 * before calling init(), because DialogWrapper.init() builds the content through
 * createCenterPanel(), which reads them. A side is left out when its asset is null or has no
 * preview.
 */
package io.midemex.idea.plugin.asset.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;

import io.midemex.idea.plugin.common.ui.UIUtils;
import io.midemex.idea.plugin.model.merge.Asset;

import java.awt.image.BufferedImage;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public class AssetsCompareDialog extends DialogWrapper {
    private Asset asset1;
    private Asset asset2;

    public AssetsCompareDialog(Project project) {
        super(project, false);
    }

    public static void showDialog(Project project, Asset asset1, Asset asset2) {
        AssetsCompareDialog dialog = new AssetsCompareDialog(project);
        dialog.setAsset1(asset1);
        dialog.setAsset2(asset2);
        // init() must follow the setters because it triggers createCenterPanel(), so assets set
        // after it would not appear.
        dialog.init();
        dialog.show();
    }

    public void setAsset1(Asset asset1) {
        this.asset1 = asset1;
    }

    public void setAsset2(Asset asset2) {
        this.asset2 = asset2;
    }

    @NotNull
    @Override
    protected Action[] createActions() {
        return new Action[] { getOKAction() };
    }

    @Override
    protected JComponent createCenterPanel() {
        JPanel southPanel = new JPanel();
        ScalableImagePanel imagePanel = createImagePanel(asset1, "In project");
        String assetName = null;
        if (imagePanel != null) {
            southPanel.add(imagePanel);
            // When both previews exist, the second block overwrites this, so the title uses
            // asset2's alias. With no preview on either side, the default title is kept.
            assetName = asset1.getAlias();
        }

        imagePanel = createImagePanel(asset2, "In design");
        if (imagePanel != null) {
            southPanel.add(imagePanel);
            assetName = asset2.getAlias();
        }

        if (assetName != null) {
            setTitle("Compare asset " + assetName);
        }

        return southPanel;
    }

    private ScalableImagePanel createImagePanel(Asset asset, String title) {
        if (asset == null) {
            return null;
        }
        BufferedImage image = asset.getPreview();
        if (image == null) {
            return null;
        }
        ScalableImagePanel imagePanel = new ScalableImagePanel(image, title, asset.getPreviewScale().name().toLowerCase());
        // The 300 by 300 size is scaled by sysScale, and ScalableImagePanel fits its image to it.
        imagePanel.setPreferredSize(UIUtils.sysScale(300, 300));
        return imagePanel;
    }
}
