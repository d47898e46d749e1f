/*
 * Builds a bundle browser panel with a strip of tag toggle labels on top. Below the strip it shows
 * either a message label or a scrolling wrap-layout grid of cells that subclasses create.
 * setProjectModel must be called before the tag and list methods, because they read projectModel.
 * updateBundlesList rebuilds the grid only when the filtered list differs from bundleForms in
 * size, order, ID or update time; when the list is empty it shows text built from the active
 * filters. While no cells exist a spinner can fill the grid, and clear disposes each cell form
 * before dropping it.
 */
package io.midemex.idea.plugin.project.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.util.ui.AnimatedIcon;
import com.intellij.util.ui.AsyncProcessIcon;

import io.midemex.idea.plugin.PluginUtil;
import io.midemex.idea.plugin.Theme;
import io.midemex.idea.plugin.common.ui.DisposableForm;
import io.midemex.idea.plugin.common.ui.UIUtils;
import io.midemex.idea.plugin.common.ui.WrapLayout;
import io.midemex.idea.plugin.common.ui.model.BundleModel;
import io.midemex.idea.plugin.common.ui.model.ProjectModel;
import io.midemex.idea.plugin.common.ui.model.Tag;
import io.midemex.idea.plugin.service.MessagingService;
import io.midemex.idea.plugin.service.UIController;
import io.midemex.idea.plugin.workbench.ui.tag.ToggleTagLabel;
import io.midemex.idea.plugin.workbench.ui.tag.UnselectTagsLabel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public abstract class BaseBundlesForm extends DisposableForm {
    /**
     * Gaps between bundle cells, scaled for the display; the vertical gap is also the message
     * label's top inset.
     */
    public static final int BUNDLES_HGAP = UIUtils.sysScale(15);
    public static final int BUNDLES_VGAP = UIUtils.sysScale(30);

    protected JPanel mainPanel;
    protected JPanel tagsPanel;
    protected JPanel bundlesPanel;
    protected JScrollPane bundlesScrollPane;
    protected JPanel messagesPanel;
    protected JPanel contentPanel;
    /**
     * Cell forms currently shown, in the order of the last rendered list; compared index by index
     * in isBundlesChanged and disposed in clear.
     */
    protected List<BundlesCellForm> bundleForms;
    protected ProjectModel projectModel;
    protected Project project;

    private JLabel messageLabel;
    /**
     * Non-null while the unselect label exists; removing it in updateTags or unselectAllTags also
     * nulls this field.
     */
    private UnselectTagsLabel unselectTagsButton;
    private AnimatedIcon spinnerIcon;

    public BaseBundlesForm(Project project) {
        // Must run first, since it creates mainPanel, messageLabel and the panels configured
        // below.
        $$$setupUI$$$();

        bundleForms = new ArrayList<>();
        this.project = project;

        messageLabel.setBorder(BorderFactory.createEmptyBorder(BUNDLES_VGAP, BUNDLES_HGAP, 0, 0));
        UIUtils.setFontForComponent(messageLabel, UIUtils.FONT_DEFAULT);
        messagesPanel.add(messageLabel, BorderLayout.CENTER);

        tagsPanel.setLayout(new WrapLayout(FlowLayout.LEFT, UIUtils.sysScale(3), UIUtils.sysScale(5)));
        bundlesPanel.setLayout(new WrapLayout(FlowLayout.LEFT, BUNDLES_HGAP, BUNDLES_VGAP));

        tagsPanel.setBorder(BorderFactory.createMatteBorder(0, 0,
            UIUtils.sysScale(1), 0, Theme.getSeparatorColor()));
        UIUtils.setScrollIncrement(bundlesScrollPane, 16, 0);
        bundlesScrollPane.setBorder(null);

        // Created once and reused: showSpinnerIfEmpty adds and resumes it, and hideSpinner
        // suspends it.
        spinnerIcon = new AsyncProcessIcon.Big(getClass().getName());
        spinnerIcon.setOpaque(false);

        // Starts in message mode with the scroll pane hidden, showing the default text until a
        // model is set.
        setMessagesVisible(true);
    }

    @Override
    public JComponent getComponent() {
        return mainPanel;
    }

    public void setProjectModel(ProjectModel projectModel) {
        this.projectModel = projectModel;
        initTags();
        updateBundlesList();
    }

    /**
     * Deselects every tag and removes the unselect label at once. It then refreshes bundles on the
     * project fetched through UIController rather than on the projectModel field.
     */
    private void unselectAllTags() {
        for (Tag tag : projectModel.getProjectTags()) {
            tag.setSelected(false);
        }
        if (unselectTagsButton != null) {
            tagsPanel.remove(unselectTagsButton);
            unselectTagsButton = null;
            tagsPanel.revalidate();
            tagsPanel.repaint();
        }
        UIController.getInstance(project).getCurrentProject().refreshBundlesList();
    }

    public void initTags() {
        // removeAll also drops the unselect label while its field stays set; updateTags checks the
        // real children and adds the label back when enough tags are selected.
        tagsPanel.removeAll();
        for (Tag tag : projectModel.getProjectTags()) {
            tagsPanel.add(new ToggleTagLabel(project, tag));
        }
        // The strip is hidden when the project has no tags.
        tagsPanel.setVisible(tagsPanel.getComponentCount() > 0);
        updateTags();
    }

    public void updateTags() {
        int selCount = projectModel.getSelectedTagsCount();
        boolean unselectDisplayed = isUnselectTagsDisplayed();
        // The threshold is five selected tags: going from 4 to 5 adds the label, going back to 4
        // removes it, and counts above 5 leave it as it is.
        if (selCount >= 5 && !unselectDisplayed) {
            unselectTagsButton = new UnselectTagsLabel();
            unselectTagsButton.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    unselectAllTags();
                }

                @Override
                public void mouseEntered(MouseEvent e) {
                    unselectTagsButton.setDrawBackground(true);
                    tagsPanel.repaint();
                }

                @Override
                public void mouseExited(MouseEvent e) {
                    unselectTagsButton.setDrawBackground(false);
                    tagsPanel.repaint();
                }
            });
            tagsPanel.add(unselectTagsButton);
            tagsPanel.revalidate();
        } else if (selCount < 5 && unselectDisplayed) {
            tagsPanel.remove(unselectTagsButton);
            unselectTagsButton = null;
            tagsPanel.revalidate();
        }
        tagsPanel.repaint();
    }

    /**
     * Searches the actual children rather than testing the field for null, since initTags can
     * remove the label while the field still refers to it.
     */
    private boolean isUnselectTagsDisplayed() {
        for (Component c : tagsPanel.getComponents()) {
            if (c == unselectTagsButton) {
                return true;
            }
        }
        return false;
    }

    /**
     * Acts only when no cells are shown; clear removes any leftover component, and the message
     * area is hidden so the spinner in the scroll pane is visible.
     */
    public void showSpinnerIfEmpty() {
        if (bundleForms.isEmpty()) {
            clear();
            bundlesPanel.add(spinnerIcon);
            spinnerIcon.resume();
            setMessagesVisible(false);
            bundlesPanel.repaint();
        }
    }

    /**
     * The isRunning check guards the clear, so calling this with no active spinner keeps existing
     * cells in place.
     */
    public void hideSpinner() {
        if (spinnerIcon.isRunning()) {
            spinnerIcon.suspend();
            clear();
        }
    }

    public void updateBundlesList() {
        // Suspends a running spinner and empties the grid before the new list is rendered.
        hideSpinner();
        List<BundleModel> bundles = projectModel.getFilteredBundles();
        // Null and empty lists both take the message path.
        if (bundles == null || bundles.isEmpty()) {
            clear();
            String emptyMessage = getFilteredEmptyMessage();
            // Null means no name filter or tag is active, so the plain text is shown, with a note
            // added when MessagingService reports being offline.
            if (emptyMessage == null) {
                messageLabel.setForeground(Theme.COLOR_TEXT_TERTIARY);
                String text;
                if (MessagingService.getInstance().isOffline()) {
                    text = "<html>No designs yet. Network connection seems to be unavailable.</html>";
                } else {
                    text = "<html>No designs yet</html>";
                }
                messageLabel.setText(text);
            } else {
                messageLabel.setForeground(Theme.getTextPrimaryColor());
                messageLabel.setText(emptyMessage);
            }
            setMessagesVisible(true);
            messagesPanel.revalidate();
            messagesPanel.repaint();
            return;
        }

        setMessagesVisible(false);

        // A JLabel at the front is not a tracked cell form, so the grid is cleared; clear also
        // empties bundleForms, which forces the rebuild below.
        if (bundlesPanel.getComponentCount() > 0) {
            Component firstComponent = bundlesPanel.getComponent(0);
            if (firstComponent instanceof JLabel) {
                clear();
            }
        }

        // All or nothing: any difference rebuilds every cell, while an identical list keeps the
        // existing cell forms.
        if (isBundlesChanged(bundles)) {
            clear();
            for (BundleModel bundle : bundles) {
                createBundleItem(bundle);
            }
        }
        contentPanel.revalidate();
        contentPanel.repaint();
    }

    /**
     * Example: name filter "logo" with selected tags A, B, C, D gives: Seems like you don't have
     * any design with "logo" in its name and tagged with "A" and "B" and "C" (and 1 more), with
     * names possibly shortened by the trim helpers.
     */
    private String getFilteredEmptyMessage() {
        List<Tag> tags = projectModel.getSelectedTags();
        String nameFilter = projectModel.getBundlesNameFilter();
        if (tags.isEmpty() && StringUtil.isEmpty(nameFilter)) {
            return null;
        }
        StringBuilder sb = new StringBuilder("Seems like you don't have any design ");
        if (!StringUtil.isEmpty(nameFilter)) {
            sb.append("with \"").append(PluginUtil.trimName(nameFilter, 28)).append("\" in its name");
        }
        if (!tags.isEmpty()) {
            if (!StringUtil.isEmpty(nameFilter)) {
                sb.append(" and ");
            }
            sb.append("tagged with ");
            int limit = Math.min(3, tags.size());
            for (int i = 0; i < limit; i++) {
                Tag tag = tags.get(i);
                if (i > 0) {
                    sb.append(" and ");
                }
                sb.append('"').append(PluginUtil.trimTagName(tag.getName())).append('"');
            }
            if (tags.size() > 3) {
                sb.append(" (and ").append(tags.size() - 3).append(" more)");
            }
        }
        // The whole text is escaped before the html wrapper is added, so quotes and angle brackets
        // in names appear literally.
        return "<html>" + StringUtil.escapeXml(sb.toString()) + "</html>";
    }

    /**
     * The message area and the scroll pane are never visible together.
     */
    private void setMessagesVisible(boolean visible) {
        messagesPanel.setVisible(visible);
        bundlesScrollPane.setVisible(!visible);
    }

    /**
     * Equal-length lists are compared position by position; for example, the same two bundles in
     * swapped order count as changed.
     */
    private boolean isBundlesChanged(List<BundleModel> bundles) {
        if (bundleForms.size() != bundles.size()) {
            return true;
        }
        int i = 0;
        for (BundleModel bundle : bundles) {
            BundlesCellForm form = getBundleForm(i, bundle);
            if (form == null) {
                return true;
            }
            i++;
        }
        return false;
    }

    /**
     * Returns null when the index is out of range, the slot is null, the IDs differ, or the
     * underlying bundle's updatedAt differs, so an edited bundle is rebuilt even at the same
     * position.
     */
    private BundlesCellForm getBundleForm(int idx, BundleModel newBundle) {
        if (idx >= bundleForms.size()) {
            return null;
        }
        BundlesCellForm form = bundleForms.get(idx);
        if (form == null || !StringUtil.equals(form.getBundle().getId(), newBundle.getId())) {
            return null;
        }
        if (!form.getBundle().getBundle().getUpdatedAt().equals(newBundle.getBundle().getUpdatedAt())) {
            return null;
        }
        return form;
    }

    /**
     * Called once per bundle in list order, always right after clear.
     */
    protected abstract void createBundleItem(BundleModel bundle);

    /**
     * Removes the components first, then disposes each cell form through Disposer before emptying
     * the list.
     */
    public void clear() {
        if (bundlesPanel.getComponentCount() > 0) {
            bundlesPanel.removeAll();
        }
        if (!bundleForms.isEmpty()) {
            for (BundlesCellForm bundleForm : bundleForms) {
                Disposer.dispose(bundleForm);
            }
            bundleForms.clear();
        }
    }

    /**
     * Places tags in grid row 0 and content in row 1; the content panel holds messages at NORTH
     * and the scroll pane wrapping bundlesPanel in CENTER. The constructor later replaces the grid
     * layouts of tagsPanel and bundlesPanel with WrapLayout.
     */
    private void $$$setupUI$$$() {
        mainPanel = new JPanel();
        mainPanel.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), 0, 0, false, false));
        tagsPanel = new JPanel();
        tagsPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), 0, 0, false, false));
        mainPanel.add(tagsPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_NORTH, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        contentPanel = new JPanel();
        contentPanel.setLayout(new BorderLayout(0, 0));
        mainPanel.add(contentPanel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_NORTH, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        messagesPanel = new JPanel();
        messagesPanel.setLayout(new BorderLayout(0, 0));
        contentPanel.add(messagesPanel, BorderLayout.NORTH);
        messageLabel = new JLabel();
        messageLabel.setText("No designs yet");
        messagesPanel.add(messageLabel, BorderLayout.CENTER);
        bundlesScrollPane = new JScrollPane();
        bundlesScrollPane.setHorizontalScrollBarPolicy(31);
        contentPanel.add(bundlesScrollPane, BorderLayout.CENTER);
        bundlesPanel = new JPanel();
        bundlesPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), 0, 0, false, false));
        bundlesScrollPane.setViewportView(bundlesPanel);
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }
}
