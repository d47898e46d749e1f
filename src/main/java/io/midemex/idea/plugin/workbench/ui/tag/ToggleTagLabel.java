/*
 * Renders a selectable tag pill with the number of bundles carrying the tag shown on its right. A
 * press flips the tag's selected flag, posts TagSelectionChanged for the current project and asks
 * the project model to refresh its bundle list.
 */
package io.midemex.idea.plugin.workbench.ui.tag;

import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBLabel;

import io.midemex.idea.plugin.Theme;
import io.midemex.idea.plugin.common.ui.UIUtils;
import io.midemex.idea.plugin.common.ui.model.ProjectModel;
import io.midemex.idea.plugin.common.ui.model.Tag;
import io.midemex.idea.plugin.event.TagSelectionChanged;
import io.midemex.idea.plugin.service.UIController;
import io.midemex.idea.plugin.toolwindow.MidemexManager;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

public class ToggleTagLabel extends TagLabel {
    private JLabel count;

    public ToggleTagLabel(final Project project, final Tag tag) {
        super(project, tag);

        // The count is the size of the tag's bundle id collection, read once here at construction.
        count = new JBLabel(String.valueOf(tag.getBundleIds().size()));
        count.setBorder(BorderFactory.createEmptyBorder(3, 3, 0, 0));
        count.setForeground(Theme.getTextSecondaryColor());
        count.setFont(UIUtils.FONT_MINI);
        add(count, BorderLayout.EAST);

        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(java.awt.event.MouseEvent e) {
                tag.setSelected(!tag.isSelected());

                ProjectModel projectModel = UIController.getInstance(project).getCurrentProject();
                MidemexManager.postEvent(project, new TagSelectionChanged(projectModel.getId()));
                projectModel.refreshBundlesList();
            }
        });
    }

    /**
     * Follows the tag's selection, so only selected tags are filled and, through
     * TagLabel.isDrawBorder, outlined.
     */
    @Override
    public boolean isDrawBackground() {
        return tag.isSelected();
    }
}
