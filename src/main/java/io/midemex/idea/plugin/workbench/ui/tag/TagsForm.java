package io.midemex.idea.plugin.workbench.ui.tag;

import com.google.common.eventbus.Subscribe;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import icons.MidemexIcons;

import io.midemex.idea.plugin.Midemex;
import io.midemex.idea.plugin.Theme;
import io.midemex.idea.plugin.common.thread.ConditionalLaterInvocator;
import io.midemex.idea.plugin.common.ui.DisposableForm;
import io.midemex.idea.plugin.common.ui.UIUtils;
import io.midemex.idea.plugin.common.ui.WrapLayout;
import io.midemex.idea.plugin.common.ui.model.BundleModel;
import io.midemex.idea.plugin.common.ui.model.ProjectModel;
import io.midemex.idea.plugin.common.ui.model.Tag;
import io.midemex.idea.plugin.event.ProjectEvent;
import io.midemex.idea.plugin.service.MessagingService;
import io.midemex.idea.plugin.service.UIController;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.jdesktop.swingx.prompt.PromptSupport;

public class TagsForm extends DisposableForm {
    private JTextField inputField;
    private JPanel designTagsPanel;
    private JPanel projectTagsPanel;
    private JPanel mainPanel;
    private JScrollPane projTagsScroll;
    private JLabel noTagsText;
    private JScrollPane designTagsScroll;
    private JLabel projTagsText;
    private JPanel bottomPanel;
    private JPanel topPanel;

    private Project project;
    private ProjectModel projectModel;
    private BundleModel bundleModel;

    public TagsForm(final Project project, final ProjectModel projectModel, final BundleModel bundleModel) {
        this.project = project;
        this.projectModel = projectModel;
        this.bundleModel = bundleModel;

        $$$setupUI$$$();

        designTagsPanel.setLayout(new WrapLayout(FlowLayout.LEFT, UIUtils.sysScale(3), UIUtils.sysScale(5)));
        projectTagsPanel.setLayout(new WrapLayout(FlowLayout.LEFT, UIUtils.sysScale(12), UIUtils.sysScale(5)));

        noTagsText.setFont(UIUtils.FONT_DEFAULT);
        noTagsText.setBorder(BorderFactory.createEmptyBorder(0, UIUtils.sysScale(5), 0, 0));
        projTagsText.setFont(UIUtils.FONT_DEFAULT);
        projTagsText.setBorder(BorderFactory.createEmptyBorder(0, UIUtils.sysScale(5), 0, 0));

        UIUtils.setDefaultScrollIncrement(projTagsScroll);
        projTagsScroll.setBorder(null);
        UIUtils.setDefaultScrollIncrement(designTagsScroll);
        designTagsScroll.setBorder(null);

        bottomPanel.setBorder(BorderFactory.createMatteBorder(UIUtils.sysScale(1), 0, 0, 0, Theme.getSeparatorColor()));

        PromptSupport.setPrompt("Type a tag name here", inputField);
        inputField.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                addTags(inputField.getText());
                inputField.setText(null);
            }
        });

        updateTags();

        Midemex.registerEventListener(this);
    }

    @Override
    public JComponent getComponent() {
        return mainPanel;
    }

    @Subscribe
    public void onProjectEvent(ProjectEvent event) {
        if (event == null) return;

        if (projectModel == null || !projectModel.getId().equals(event.getProjectId())) {
            return;
        }

        switch (event.getEvent()) {
            case PROJECT_UPDATED:
                new ConditionalLaterInvocator() {
                    @Override
                    public void execute() {
                        updateTags();
                    }
                }.start();
                break;
            default:
                break;
        }
    }

    private void updateTags() {
        if (project == null) return;

        designTagsPanel.removeAll();
        projectTagsPanel.removeAll();

        for (Tag tag : projectModel.getProjectTags()) {

            if (tag.getBundleIds().contains(bundleModel.getParentBundleId())) {
                designTagsPanel.add(new RemoveTagLabel(project, tag));
            } else {
                addProjectTag(tag);
            }
        }

        if (designTagsPanel.getComponentCount() == 0) {
            designTagsScroll.setVisible(false);
            noTagsText.setVisible(true);
        } else {
            designTagsScroll.setVisible(true);
            noTagsText.setVisible(false);
        }

        if (projectTagsPanel.getComponentCount() == 0) {
            projTagsScroll.setVisible(false);
            projTagsText.setVisible(true);
        } else {
            projTagsScroll.setVisible(true);
            projTagsText.setVisible(false);
        }

        mainPanel.revalidate();
        mainPanel.repaint();
    }

    private void addProjectTag(final Tag tag) {
        JLabel label = new JLabel(tag.getName(), MidemexIcons.TAG_SMALL, SwingConstants.TRAILING);
        label.setIconTextGap(5);
        label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        label.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(java.awt.event.MouseEvent e) {
                addTag(tag.getName());
            }
        });
        projectTagsPanel.add(label);
    }

    private void addTags(String tags) {
        if (UIController.getInstance(project).showNoConnectionError()) {
            return;
        }

        tags = StringUtil.trim(tags);

        if (StringUtil.isEmpty(tags)) {
            return;
        }

        List<String> names = new ArrayList<>();
        for (String name : tags.split(",")) {
            name = StringUtil.trim(name);
            if (!name.isEmpty()) {
                names.add(name);
                projectModel.addTagMetadata(bundleModel.getParentBundleId(), name);
            }
        }

        MessagingService.getInstance().sendAddTag(projectModel.getId(), bundleModel.getParentBundleId(), names.toArray(new String[0]));
        updateTags();
    }

    private void addTag(String tagName) {
        if (UIController.getInstance(project).showNoConnectionError()) {
            return;
        }

        MessagingService.getInstance().sendAddTag(projectModel.getId(), bundleModel.getParentBundleId(), new String[]{tagName});
        projectModel.addTagMetadata(bundleModel.getParentBundleId(), tagName);

        updateTags();
    }

    @Override
    public void dispose() {
        if (isDisposed()) return;

        Midemex.unregisterEventListener(this);

        super.dispose();
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        mainPanel = new JPanel();
        mainPanel.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), 0, -1, false, true));
        topPanel = new JPanel();
        topPanel.setLayout(new GridLayoutManager(3, 1, new Insets(8, 8, 0, 8), 0, 10));
        mainPanel.add(topPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JTextField textField;
        textField = new JTextField();
        inputField = textField;
        topPanel.add(textField, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final JLabel noTagsLabel;
        noTagsLabel = new JLabel();
        noTagsText = noTagsLabel;
        noTagsLabel.setFocusable(false);
        noTagsLabel.setOpaque(false);
        noTagsLabel.setText("<html>This design doesn't have any tags. Choose tags from the list below or type a new one.</html>");
        topPanel.add(noTagsLabel, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_NORTH, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JScrollPane designScrollPane;
        designScrollPane = new JScrollPane();
        designTagsScroll = designScrollPane;
        topPanel.add(designScrollPane, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        final JPanel designPanel;
        designPanel = new JPanel();
        designTagsPanel = designPanel;
        designPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        designScrollPane.setViewportView(designPanel);
        bottomPanel = new JPanel();
        bottomPanel.setLayout(new GridLayoutManager(2, 1, new Insets(8, 0, 0, 0), 0, 10));
        mainPanel.add(bottomPanel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JScrollPane projectScrollPane;
        projectScrollPane = new JScrollPane();
        projTagsScroll = projectScrollPane;
        bottomPanel.add(projectScrollPane, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        final JPanel projectPanel;
        projectPanel = new JPanel();
        projectTagsPanel = projectPanel;
        projectPanel.setLayout(new GridBagLayout());
        projectScrollPane.setViewportView(projectPanel);
        final JLabel allSelectedLabel;
        allSelectedLabel = new JLabel();
        projTagsText = allSelectedLabel;
        allSelectedLabel.setFocusable(false);
        allSelectedLabel.setOpaque(false);
        allSelectedLabel.setText("<html>You've selected all tags. Well done!</html>");
        bottomPanel.add(allSelectedLabel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_NORTH, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 1));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }
}
