/*
 * Builds a two-column panel for browsing older versions of a bundle: a scrollable list of version
 * rows on the left, and on the right an image preview with previous/next buttons. The constructor
 * lays out the components, shrinks sizes when the main tool panel is short, shows a spinner, and
 * fetches versions on a pooled thread. The result is handed to setVersions, which puts the parent
 * bundle first and builds one row per version. selectItem keeps selectedVersions sorted, sets
 * currentlyViewing and loads previews into the images cache before updatePreviewPanel redraws, and
 * the Browse Changes link turns the selection into a version range for a web diff page.
 */
package io.midemex.idea.plugin.workbench.ui;

import com.google.common.collect.Lists;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBLabel;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.ui.AnimatedIcon;
import com.intellij.util.ui.AsyncProcessIcon;

import io.midemex.idea.plugin.Theme;
import io.midemex.idea.plugin.common.thread.ConditionalLaterInvocator;
import io.midemex.idea.plugin.common.ui.ImageContainerPane;
import io.midemex.idea.plugin.common.ui.UIUtils;
import io.midemex.idea.plugin.common.ui.model.BundleModel;
import io.midemex.idea.plugin.model.api.Bundle;
import io.midemex.idea.plugin.service.AuthorizationService;
import io.midemex.idea.plugin.service.BundleService;
import io.midemex.idea.plugin.service.CacheService;
import io.midemex.idea.plugin.service.UIController;
import io.midemex.idea.plugin.toolwindow.MidemexManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.net.URI;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.intellij.images.ui.ImageComponent;

public class VersionsForm {
    /**
     * Base dialog size in unscaled pixels; the constructor multiplies it by panelScale and passes
     * it through UIUtils.sysScale.
     */
    private final int WIDTH = 630;
    private final int HEIGHT = 500;

    private final int LIST_WIDTH = 260;
    /**
     * Unscaled preview size; every use multiplies it by panelScale first, so these values are
     * never written.
     */
    private int PREVIEW_WIDTH = 350;
    private int PREVIEW_HEIGHT = 400;
    /**
     * Either 1 or 0.7, chosen once in the constructor before any size is computed from it.
     */
    private float panelScale = 1f;

    private JPanel mainPanel;
    private JPanel listPanel;
    private JScrollPane scrollPane;
    private JButton scrollLeftButton;
    private JButton scrollRightButton;
    private JPanel previewControlsPanel;
    private JLabel currentPreviewLabel;
    private JPanel imagePanel;
    private JPanel previewPanel;
    private JLabel browseDiffsLabel;
    private JPanel topPanel;
    private Project project;

    private BundleModel currentBundle;
    private AnimatedIcon spinnerIcon;

    /**
     * Index 0 is always the parent bundle, followed by the versions numbered below it, in the
     * order the service returned them.
     */
    private List<BundleModel> bundleVersions = Lists.newArrayList();
    /**
     * Kept sorted by ascending version number by selectItem; currentlyViewing is either null or
     * one of these entries.
     */
    private List<BundleModel> selectedVersions = Lists.newArrayList();

    /**
     * Preview images keyed by BundleModel id; pooled download threads write to it while the UI
     * reads it, hence the concurrent map.
     */
    private Map<String, BufferedImage> images = new ConcurrentHashMap<String, BufferedImage>();

    private BundleModel currentlyViewing;

    /**
     * Applies the panel scale, then the system scale, and rounds. For example, with panelScale
     * 0.7, 350 becomes 245 before sysScale.
     */
    private int getPreviewWidth() {
        return Math.round(UIUtils.sysScale(panelScale * PREVIEW_WIDTH));
    }

    private int getPreviewHeight() {
        return Math.round(UIUtils.sysScale(panelScale * PREVIEW_HEIGHT));
    }

    public VersionsForm(final Project project, BundleModel currentBundle) {
        // Must run first, because every component field used below is created here.
        $$$setupUI$$$();
        this.currentBundle = currentBundle;
        this.project = project;

        scrollPane.getViewport().setBorder(null);
        scrollPane.setBorder(null);

        UIUtils.setScrollIncrement(scrollPane, 16, 0);

        previewPanel.setBorder(BorderFactory.createMatteBorder(
                0, UIUtils.sysScale(1), 0, 0, Theme.getSeparatorColor()));


        scrollLeftButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                scrollButtonPressed(true);
            }
        });
        scrollRightButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                scrollButtonPressed(false);
            }
        });

        spinnerIcon = new AsyncProcessIcon.Big(getClass().getName());
        spinnerIcon.setOpaque(false);

        UIUtils.setAsLink(browseDiffsLabel, new Runnable() {
            @Override
            public void run() {
                openVersionsInWeb();
            }
        });

        // Reads the current size of the main tool-window form to decide whether the full-size
        // layout fits.
        Dimension mainSize = MidemexManager.getInstance(project).getMainPanel().getForm().getComponent().getSize();
        // reduce components size when the main panel is too small for the full-size dialog
        if (mainSize.height - UIUtils.sysScale(HEIGHT) < 100) {
            panelScale = 0.7f;
        }

        // The list column keeps one fixed scaled width, so only the preview column changes with
        // panelScale.
        Dimension scrollPaneSize = UIUtils.sysScale(LIST_WIDTH, -1);
        scrollPane.setMinimumSize(scrollPaneSize);
        scrollPane.setMaximumSize(scrollPaneSize);
        scrollPane.setPreferredSize(scrollPaneSize);

        // Width is the scaled preview width plus the remaining fixed 280 pixels (630 − 350). With
        // panelScale 0.7 that gives 245 + 280 = 525 by a height of 350, before sysScale.
        mainPanel.setPreferredSize(UIUtils.sysScale(
                Math.round(panelScale * PREVIEW_WIDTH) + WIDTH - PREVIEW_WIDTH,
                Math.round(panelScale * HEIGHT)));

        // With nothing selected yet, this shows the placeholder text and hides the preview
        // controls; it also leaves imagePanel non-empty, which later calls to getComponent(0)
        // depend on.
        updatePreviewPanel();
        // The spinner occupies the list until the background fetch reaches createVersionItems,
        // which removes it.
        showListSpinner();
        initVersionsList();
    }

    /**
     * Builds the diff range from the selection. Nothing selected passes null bounds. One selection
     * runs from it to bundleVersions.size(). For example, rows for parent 5 and versions 1–4 give
     * a size of 5, so selecting 2 yields 2..5, and selecting 5 itself lowers the start to 4.
     * Several selections use the lowest and highest, because the list is sorted.
     */
    private void openVersionsInWeb() {
        Integer fromVersion;
        Integer toVersion;
        if (selectedVersions.isEmpty()) {
            fromVersion = null;
            toVersion = null;
        } else if (selectedVersions.size() == 1) {
            fromVersion = selectedVersions.get(0).getBundle().getVersion();
            toVersion = bundleVersions.size(); // list size is higher by one (including parent item)
            if (toVersion.equals(fromVersion)) {
                fromVersion--;
            }
        } else {
            fromVersion = selectedVersions.get(0).getBundle().getVersion();
            toVersion = selectedVersions.get(selectedVersions.size() - 1).getBundle().getVersion();
        }

        // The range and the parent bundle id go into a URI for the design-diff page, which
        // UIController opens through its SSO link handling with a progress message.
        URI uri = AuthorizationService.getInstance().createURI(
                "app#!/design-diff", currentBundle.getParentBundleId(), fromVersion, toVersion);
        UIController.getInstance(project).openSSOLink(uri.toString(), "Opening changes page...", false);
    }

    /**
     * Runs the version lookup on a pooled thread and hands the result to setVersions through
     * ConditionalLaterInvocator. If the lookup throws, the exception is discarded and the list
     * keeps showing its spinner.
     */
    private void initVersionsList() {
        ApplicationManager.getApplication().executeOnPooledThread(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<Bundle> versions = BundleService.getInstance().getBundleVersions(currentBundle);
                    new ConditionalLaterInvocator() {
                        @Override
                        public void execute() {
                            setVersions(versions);
                        }
                    }.start();
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * decrease is true for the left button. The new index is clamped to the list bounds. For
     * example, with selection [2, 4, 7] and 4 in view, pressing right shows 7, and pressing right
     * again stays on 7.
     */
    private void scrollButtonPressed(boolean decrease) {
        if (selectedVersions.isEmpty()) {
            return;
        }
        // With nothing in view, a press only picks the lowest selected version and does not
        // redraw.
        if (currentlyViewing == null) {
            currentlyViewing = selectedVersions.get(0);
            return;
        }
        int currIndex = selectedVersions.indexOf(currentlyViewing);
        int newIndex;
        if (decrease) {
            newIndex = Math.max(currIndex - 1, 0);
        } else {
            newIndex = Math.min(currIndex + 1, selectedVersions.size() - 1);
        }
        currentlyViewing = selectedVersions.get(newIndex);
        updatePreviewPanel();
    }

    /**
     * Replaces the list layout with a grid sized for the current versions plus one row, and places
     * the animated spinner in row 0 with scaled 10-pixel top and left insets.
     */
    private void showListSpinner() {
        listPanel.setLayout(new GridLayoutManager(bundleVersions.size() + 1,
                1, new Insets(UIUtils.sysScale(10), UIUtils.sysScale(10), 0, 0), 0, 0));

        GridConstraints gridConstraints = new GridConstraints(0, 0, 1, 1, 9, GridConstraints.FILL_NONE,
                6, 3, null, null, null);
        listPanel.add(spinnerIcon, gridConstraints);
        spinnerIcon.resume();
    }

    /**
     * Stops the animation and empties the list, so createVersionItems starts from a clean panel.
     */
    private void hideListSpinner() {
        spinnerIcon.suspend();
        listPanel.removeAll();
        listPanel.repaint();
    }

    public Project getProject() {
        return project;
    }

    /**
     * A null or empty result returns without touching the list, so the spinner stays.
     */
    private void setVersions(List<Bundle> versions) {
        if (versions == null || versions.isEmpty()) {
            return;
        }
        bundleVersions.clear();

        // put the parent bundle in the first item of list
        BundleModel mainBundle = new BundleModel(CacheService.getInstance().getBundle(currentBundle.getParentBundleId()));
        bundleVersions.add(mainBundle);

        for (Bundle version : versions) {
            // Only versions strictly below the parent's number are kept, so the parent is not
            // listed twice. For example, parent 5 with fetched versions 3, 4, 5 gives the list [5,
            // 3, 4].
            if (version.getVersion() < mainBundle.getBundle().getVersion()) {
                bundleVersions.add(new BundleModel(version));
            }
        }
        createVersionItems();
    }

    /**
     * Updates the selection for one version. On removal, if the removed version was in view, the
     * view moves to the lowest remaining version, or to null when none remain. On addition, the
     * list is re-sorted and the new version comes into view.
     */
    protected void selectItem(BundleModel version, boolean selected) {
        if (!selected) {
            selectedVersions.remove(version);
            if (selectedVersions.isEmpty()) {
                currentlyViewing = null;
            } else if (currentlyViewing == version) {
                currentlyViewing = selectedVersions.get(0);
            }
            updatePreviewPanel();
        } else {
            selectedVersions.add(version);
            Collections.sort(selectedVersions, new Comparator<BundleModel>() {
                @Override
                public int compare(BundleModel o1, BundleModel o2) {
                    // Orders by ascending version number, so the first and last entries are the
                    // lowest and highest selected.
                    return o1.getBundle().getVersion() > o2.getBundle().getVersion() ? 1 : -1;
                }
            });
            currentlyViewing = version;
            // A cached image is shown at once; otherwise initImage fetches one and redraws when it
            // is ready.
            if (images.containsKey(version.getId())) {
                updatePreviewPanel();
            } else {
                initImage(version);
            }
        }
    }

    /**
     * Tries getBundlePreviewImage synchronously at the current preview size first. If that returns
     * null, the spinner and version label are shown in the preview area while the image is
     * downloaded on a pooled thread.
     */
    private void initImage(final BundleModel version) {
        BufferedImage image = BundleService.getInstance().getBundlePreviewImage(
                version, getPreviewWidth(), getPreviewHeight());
        if (image != null) {
            images.put(version.getId(), image);
            updatePreviewPanel();
            return;
        }

        imagePanel.removeAll();
        // The shared spinner instance is reused here; updatePreviewPanel later suspends it when it
        // swaps in an image component.
        imagePanel.add(spinnerIcon);
        imagePanel.revalidate();
        imagePanel.repaint();

        spinnerIcon.resume();
        updatePreviewLabel();

        ApplicationManager.getApplication().executeOnPooledThread(new Runnable() {
            @Override
            public void run() {
                try {
                    BufferedImage dImage = BundleService.getInstance().downloadBundlePreviewImage(version, null);
                    if (dImage != null) {
                        // The downloaded image is scaled to the preview size before caching, so
                        // later selections of this version skip the download.
                        images.put(version.getId(), UIUtils.scaleImage(
                                dImage, getPreviewWidth(), getPreviewHeight()));
                    }
                    // The redraw happens even when the download returned nothing; the spinner is
                    // then replaced by an empty image component.
                    new ConditionalLaterInvocator() {
                        @Override
                        public void execute() {
                            updatePreviewPanel();
                        }
                    }.start();
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Shows the chosen version through UIController, passing its id, and then calls close().
     */
    protected void openBundleVersion(BundleModel version) {
        UIController.getInstance(project).showBundle(version, version.getId());
        close();
    }

    private void updatePreviewLabel() {
        String text;
        // Clears the label text when nothing is in view.
        if (currentlyViewing == null) {
            text = null;
        } else {
            text = "Version #" + currentlyViewing.getBundle().getVersion();
        }
        currentPreviewLabel.setText(text);
    }

    /**
     * With no selection, shows the placeholder text and hides the controls. Otherwise, reuses an
     * ImageComponent already at index 0, or swaps whatever is there (placeholder or spinner) for a
     * new one. It then shows the cached image, if any, and enables each arrow button by position.
     * For example, at index 0 of 3, left is disabled and right is enabled.
     */
    private void updatePreviewPanel() {
        if (selectedVersions.isEmpty() || currentlyViewing == null) {
            imagePanel.removeAll();
            imagePanel.add(new JBLabel("Select versions to compare"));
            previewControlsPanel.setVisible(false);
        } else {
            Component comp = imagePanel.getComponent(0);

            ImageComponent imageComp;
            if (!(comp instanceof ImageComponent)) {
                imagePanel.removeAll();

                spinnerIcon.suspend();
                imageComp = new ImageComponent();
                imageComp.setTransparencyChessboardBlankColor(Theme.COLOR_TRANSPARENT);

                imagePanel.add(new ImageContainerPane(imageComp, ImageContainerPane.Location.CENTER, true));
            } else {
                imageComp = (ImageComponent) comp;
            }
            BufferedImage image = images.get(currentlyViewing.getId());
            if (image != null) {
                imageComp.getDocument().setValue(image);
                // The canvas is sized to the image's own pixel dimensions, which were already
                // scaled to the preview size when cached.
                imageComp.setCanvasSize(image.getWidth(), image.getHeight());
            }

            updatePreviewLabel();
            previewControlsPanel.setVisible(true);

            int currIndex = selectedVersions.indexOf(currentlyViewing);
            scrollLeftButton.setEnabled(currIndex > 0);
            scrollRightButton.setEnabled(currIndex < selectedVersions.size() - 1);

        }

        // Children may have been swapped above, so the panel must be laid out again before
        // repainting.
        imagePanel.revalidate();
        imagePanel.repaint();
    }

    /**
     * Removes the spinner, then rebuilds the grid with one row per version and a final spacer row
     * that grows, keeping the rows packed at the top.
     */
    private void createVersionItems() {
        hideListSpinner();
        if (bundleVersions.size() < 1) {
            return;
        }

        listPanel.setLayout(new GridLayoutManager(bundleVersions.size() + 1,
                1, new Insets(0, 0, 0, 0), 0, 0));

        int i = 0;
        for (BundleModel version : bundleVersions) {
            addVersionItem(version, i++);
        }
        listPanel.add(new Spacer(), new GridConstraints(i, 0, 1, 1, 0,
                GridConstraints.FILL_HORIZONTAL, 2, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
        mainPanel.revalidate();
    }

    private void addVersionItem(BundleModel version, int row) {
        // The third argument tells the row whether its version number matches that of the bundle
        // this form was opened for.
        VersionItemForm versionItemForm = new VersionItemForm(this, version,
                currentBundle.getBundle().getVersion() == version.getBundle().getVersion());
        GridConstraints gridConstraints = new GridConstraints(row, 0, 1, 1, 9, GridConstraints.FILL_HORIZONTAL,
                6, 3, null, null, null);
        listPanel.add(versionItemForm.getComponent(), gridConstraints);
    }

    public JComponent getComponent() {
        return mainPanel;
    }

    public void close() {
    }


    /**
     * Lays out mainPanel as one row of two columns: the fixed-width list in a scroll pane, and a
     * three-row preview column. The preview column holds the Browse Changes label on top, a
     * centered FlowLayout image panel in the middle, and a bottom bar of spacer, left button,
     * version label, right button, spacer.
     */
    private void $$$setupUI$$$() {
        JPanel mainContainer = new JPanel();
        mainPanel = mainContainer;
        mainContainer.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), 0, 0, false, false));
        final JScrollPane scrollContainer = new JScrollPane();
        scrollPane = scrollContainer;
        mainContainer.add(scrollContainer, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        final JPanel portContainer = new JPanel();
        listPanel = portContainer;
        portContainer.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), 0, 0, false, false));
        scrollContainer.setViewportView(portContainer);
        final JPanel previewContainer = new JPanel();
        previewPanel = previewContainer;
        previewContainer.setLayout(new GridLayoutManager(3, 1, new Insets(0, 0, 0, 0), 0, 0, false, false));
        mainContainer.add(previewContainer, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JPanel panel1 = new JPanel();
        previewControlsPanel = panel1;
        panel1.setLayout(new GridLayoutManager(1, 5, new Insets(0, 0, 20, 0), -1, -1, false, false));
        previewContainer.add(panel1, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_SOUTH, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JButton button1 = new JButton();
        scrollLeftButton = button1;
        button1.setText("<");
        panel1.add(button1, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JButton button2 = new JButton();
        scrollRightButton = button2;
        button2.setText(">");
        panel1.add(button2, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 1));
        final JLabel label1 = new JLabel();
        currentPreviewLabel = label1;
        label1.setText("Version #2");
        panel1.add(label1, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 1));
        panel1.add(new Spacer(), new GridConstraints(0, 4, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
        panel1.add(new Spacer(), new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
        final JPanel panel2 = new JPanel();
        imagePanel = panel2;
        panel2.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        panel2.setOpaque(false);
        previewContainer.add(panel2, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        final JPanel panel3 = new JPanel();
        topPanel = panel3;
        panel3.setLayout(new GridLayoutManager(1, 1, new Insets(10, 0, 0, 0), -1, -1, false, false));
        previewContainer.add(panel3, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JLabel label2 = new JLabel();
        browseDiffsLabel = label2;
        label2.setText("Browse Changes");
        panel3.add(label2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        // Returns the same panel as getComponent.
        return mainPanel;
    }
}
