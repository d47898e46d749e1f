/*
 * Builds one clickable card for a bundle in a thumbnail grid. The card has a fixed scaled 120x120
 * size and the bundle name, plus a centred preview image when one is available. A single left
 * click hands the bundle back to the owning thumbnails form to open. The card of the bundle that
 * is currently open gets the card background and a separator-coloured border.
 */
package io.midemex.idea.plugin.workbench.ui;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import io.midemex.idea.plugin.Theme;
import io.midemex.idea.plugin.common.ui.ImageContainerPane;
import io.midemex.idea.plugin.common.ui.UIUtils;
import io.midemex.idea.plugin.common.ui.model.BundleModel;
import io.midemex.idea.plugin.service.BundleService;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.intellij.images.ui.ImageComponent;

public class BundleThumbnailForm {
    private JPanel mainPanel;
    private JLabel bundleName;
    private JPanel imagePanel;

    public BundleThumbnailForm(BundleThumbnailsForm thumbsForm, BundleModel bundleModel, boolean currentlyOpened) {
        // Must run first, because it creates mainPanel, bundleName and imagePanel, which the rest
        // of the constructor uses.
        $$$setupUI$$$();
        bundleName.setText(bundleModel.getBundle().getName());
        // Minimum, preferred and maximum sizes are all set to the same scaled 120x120, so layout
        // can neither grow nor shrink the card.
        Dimension mainPanelSize = UIUtils.sysScale(120, 120);
        mainPanel.setMaximumSize(mainPanelSize);
        mainPanel.setMinimumSize(mainPanelSize);
        mainPanel.setPreferredSize(mainPanelSize);

        mainPanel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        mainPanel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (!UIUtils.isSingleLeftClick(e)) {
                    return;
                }
                thumbsForm.openBundle(bundleModel);
            }
        });

        if (currentlyOpened) {
            UIUtils.setBackgroundForComponent(mainPanel, Theme.COLOR_CARD_BACKGROUND);
            mainPanel.setBorder(BorderFactory.createLineBorder(Theme.getSeparatorColor()));
        }

        // The preview is requested at a scaled 100x70, smaller than the card. With no image the
        // constructor returns early and the card shows only the name, but the click handler and
        // highlight are already in place.
        BufferedImage image = BundleService.getInstance().getBundlePreviewImage(bundleModel, UIUtils.sysScale(100), UIUtils.sysScale(70));
        if (image == null) {
            return;
        }
        ImageComponent imageComp = new ImageComponent();
        imageComp.setTransparencyChessboardBlankColor(Theme.COLOR_TRANSPARENT);
        imageComp.setCanvasSize(image.getWidth(), image.getHeight());
        imageComp.getDocument().setValue(image);
        imagePanel.add(new ImageContainerPane(imageComp, ImageContainerPane.Location.CENTER, true), BorderLayout.CENTER);
    }

    public JComponent getComponent() {
        return mainPanel;
    }

    // Builds the layout of the form: preview image on top, bundle name below.
    private void $$$setupUI$$$() {
        JPanel panel = new JPanel();
        mainPanel = panel;
        panel.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        JPanel previewPanel = new JPanel();
        imagePanel = previewPanel;
        previewPanel.setLayout(new BorderLayout(0, 0));
        panel.add(previewPanel, new GridConstraints(0, 0, 1, 1, 0, 3, 3, 7, null, null, null));
        Container namePanel = new JPanel();
        // The bottom inset of 10 keeps the name label off the card's lower edge.
        namePanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 10, 0), -1, -1, false, false));
        panel.add(namePanel, new GridConstraints(1, 0, 1, 1, 2, 1, 3, 3, null, null, null));
        JLabel label = new JLabel();
        bundleName = label;
        label.setHorizontalAlignment(0);
        label.setHorizontalTextPosition(0);
        // Placeholder text, replaced with the bundle name in the constructor right after this
        // method returns.
        label.setText("Some Pretty Design");
        namePanel.add(label,
                new GridConstraints(0, 0, 1, 1, 0, 1, 0, 0, new Dimension(10, 10), new Dimension(10, -1), null));
    }

    /**
     * Returns the same panel as getComponent.
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }

}
