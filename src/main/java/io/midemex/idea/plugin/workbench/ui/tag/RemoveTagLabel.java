/*
 * Renders a tag pill with a delete cross that removes the tag from the current bundle, both on the
 * server and in the local project model. The press handler reads the current project and bundle
 * from UIController and deletes the tag for the parent bundle id. If the bundle's own id differs,
 * it deletes it there too. It then posts PROJECT_UPDATED so that subscribers such as TagsForm
 * rebuild their tag lists.
 */
package io.midemex.idea.plugin.workbench.ui.tag;

import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBLabel;

import icons.MidemexIcons;

import io.midemex.idea.plugin.Midemex;
import io.midemex.idea.plugin.common.ui.model.BundleModel;
import io.midemex.idea.plugin.common.ui.model.ProjectModel;
import io.midemex.idea.plugin.common.ui.model.Tag;
import io.midemex.idea.plugin.event.ProjectEvent;
import io.midemex.idea.plugin.service.MessagingService;
import io.midemex.idea.plugin.service.UIController;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

public class RemoveTagLabel extends TagLabel {
    private JLabel cross;

    public RemoveTagLabel(final Project project, final Tag tag) {
        super(project, tag);

        cross = new JBLabel(MidemexIcons.DELETE_CROSS);
        cross.setBorder(BorderFactory.createEmptyBorder(3, 0, 0, 4));

        // Replaces the padding TagLabel set, so that the cross on the left and the name both fit
        // inside the rounded outline.
        setBorder(BorderFactory.createEmptyBorder(3, 9, 4, 10));
        add(cross, BorderLayout.WEST);

        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(java.awt.event.MouseEvent e) {
                ProjectModel projectModel = UIController.getInstance(project).getCurrentProject();
                BundleModel bundleModel = UIController.getInstance(project).getCurrentBundle();
                // Nothing is sent unless there is both a current project and a current bundle, and
                // showNoConnectionError returns false.
                if (projectModel == null || bundleModel == null) {
                    return;
                }

                if (UIController.getInstance(project).showNoConnectionError()) {
                    return;
                }

                String parentBundleId = bundleModel.getParentBundleId();
                removeTag(projectModel, parentBundleId);

                // Skipped when the bundle has no id or is its own parent, so the same delete is
                // not sent twice.
                if (bundleModel.getId() != null && !bundleModel.getId().equals(parentBundleId)) {
                    removeTag(projectModel, bundleModel.getId());
                }

                Midemex.postEvent(new ProjectEvent(projectModel.getId(), ProjectEvent.Event.PROJECT_UPDATED));
            }

            // Sends the delete message first, then drops the tag from the local model under the
            // same bundle id.
            private void removeTag(ProjectModel projectModel, String bundleId) {
                MessagingService.getInstance().sendDeleteTag(projectModel.getId(), bundleId, tag.getName());
                projectModel.removeTagMetadata(bundleId, tag.getName());
            }
        });
    }

    /**
     * Always true, so this pill is always filled and, through TagLabel.isDrawBorder, also
     * outlined.
     */
    @Override
    public boolean isDrawBackground() {
        return true;
    }
}
