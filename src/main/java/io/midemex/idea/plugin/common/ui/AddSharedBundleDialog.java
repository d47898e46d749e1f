package io.midemex.idea.plugin.common.ui;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.DocumentAdapter;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import io.midemex.idea.plugin.PluginUtil;
import io.midemex.idea.plugin.common.thread.ConditionalLaterInvocator;
import io.midemex.idea.plugin.common.ui.model.BundleModel;
import io.midemex.idea.plugin.common.ui.model.ProjectModel;
import io.midemex.idea.plugin.http.HTTPException;
import io.midemex.idea.plugin.model.InviteInfo;
import io.midemex.idea.plugin.model.api.Event;
import io.midemex.idea.plugin.model.api.InviteResponse;
import io.midemex.idea.plugin.service.ApiService;
import io.midemex.idea.plugin.service.AuthorizationService;
import io.midemex.idea.plugin.service.UIController;

import java.awt.Dimension;
import java.awt.Insets;
import java.net.URI;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AddSharedBundleDialog extends DialogWrapper {
    private static final Logger LOG = Logger.getInstance(AddSharedBundleDialog.class);
    private JTextField sharedBundleUrlText;
    private JPanel mainPanel;

    private InviteInfo inviteInfo;
    private Project project;

    public AddSharedBundleDialog(Project project) {
        super(project, false);
        this.project = project;

        $$$setupUI$$$();

        setTitle("Add Shared Project");
        setModal(true);
        getOKAction().putValue("Name", "Add");
        setOKActionEnabled(false);

        sharedBundleUrlText.getDocument().addDocumentListener(new DocumentAdapter() {
            @Override
            protected void textChanged(DocumentEvent e) {
                setOKActionEnabled(e.getDocument().getLength() > 0);
            }
        });

        init();
    }

    @NotNull
    @Override
    protected Action[] createActions() {
        return new Action[]{getOKAction(), getCancelAction()};
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        return mainPanel;
    }

    @Nullable
    @Override
    public JComponent getPreferredFocusedComponent() {
        return sharedBundleUrlText;
    }

    @Override
    protected void doOKAction() {
        UIUtils.enableComponents(getWindow(), false);

        new Task.Backgroundable(null, "Applying invite...", true) {
            @Override
            public void run(@NotNull ProgressIndicator indicator) {
                indicator.setIndeterminate(true);
                applyInvite();
            }
        }.queue();
    }


    private void applyInvite() {
        try {
            InviteResponse invite = ApiService.get().applyInvite(inviteInfo);
            logEvent(invite);

            UIController uiController = UIController.getInstance(project);
            ProjectModel sharedProject = uiController.getProject(invite.getProject());

            if (sharedProject == null) {
                // Shared project is not yet in user's projects list, updating the whole projects list
                uiController.updateProjectsList(null);
                // Getting the latest shared project
                sharedProject = uiController.getProject(invite.getProject());
            }

            if (sharedProject == null) {
                // Invite received is probably for a project which is not intended for the Android platform, inform the user about the fact
                new ConditionalLaterInvocator() {
                    @Override
                    public void execute() {
                        // Closing the dialog
                        AddSharedBundleDialog.super.doOKAction();

                        String name;
                        String path;
                        if (invite.isProjectType()) {
                            name = "project";
                            path = "projects";
                            String projectId = invite.getProject();
                        } else {
                            name = "design";
                            path = "designs";
                            String bundleId = invite.getBundle();
                        }
                        int choice = Messages.showDialog(
                                "The shared " + name + " is not meant for the Android platform. Open it in web browser?",
                                "Open Shared " + StringUtil.capitalize(name),
                                new String[]{"Sure", "No"},
                                0,
                                null
                        );
                        if (choice == 0) {
                            UIController.getInstance(project).openSSOLink(inviteInfo.getUrl(), "Opening shared " + name, false);
                        }
                    }
                }.start();
                return;
            }

            if (invite.isProjectType()) {
                // Remote project was shared to this User
                showDesigns(invite.getProject(), null);
            } else {
                // Remote design was shared to this User
                uiController.updateProject(sharedProject, null);
                BundleModel sharedBundle = sharedProject.getBundle(invite.getBundle());

                // User should be able to see the project and the bundle after the invite being applied, showing them
                showDesigns(invite.getProject(), sharedBundle);
            }
        } catch (Exception e) {
            LOG.info("Could not apply invite " + sharedBundleUrlText.getText(), e);
            String message = getErrorMessage(e);
            new ConditionalLaterInvocator() {
                @Override
                public void execute() {
                    Messages.showErrorDialog(message, "Shared Project Error");
                    UIUtils.enableComponents(getWindow(), true);
                }
            }.start();
        }
    }

    private void showDesigns(String projectId, BundleModel sharedBundle) {
        new ConditionalLaterInvocator() {
            @Override
            public void execute() {
                AddSharedBundleDialog.super.doOKAction();
                UIController uiController = UIController.getInstance(project);
                uiController.showProject(projectId);
                uiController.selectTagsByName(inviteInfo.getTagNames());
                if (sharedBundle != null) {
                    uiController.setupAndShowBundle(sharedBundle);
                }
            }
        }.start();
    }

    private String getErrorMessage(Exception e) {
        if (e instanceof HTTPException) {
            HTTPException httpException = (HTTPException) e;
            return httpException.getMessage();
        }
        return "Could not apply invite";
    }

    @Nullable
    @Override
    protected ValidationInfo doValidate() {
        String inviteUrl = sharedBundleUrlText.getText().trim().toLowerCase();
        String hostUrl = AuthorizationService.getInstance().getCurrentUrl().toLowerCase();
        if (!inviteUrl.startsWith(hostUrl)) {
            return new ValidationInfo("Invite URL should start with " + hostUrl, sharedBundleUrlText);
        } else {
            parseInviteUrl(inviteUrl);
            if (inviteInfo == null) {
                return new ValidationInfo("Specify a valid invite URL", sharedBundleUrlText);
            }
        }
        return null;
    }

    private void parseInviteUrl(String inviteUrl) {
        inviteInfo = null;
        String path;
        String paramFilterPath;
        String paramTags;
        try {
            URI url = new URI(inviteUrl);
            path = url.getPath();
            Map<String, String> queryParams = PluginUtil.parseQuery(url);
            paramFilterPath = queryParams.get("filterpath");
            paramTags = queryParams.get("tags");
        } catch (Exception e) {
            // It means that we have some other URL, inviteInfo stays null
            return;
        }
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        String[] segments = path.split("/");
        if (segments.length < 2) {
            return;
        }
        String id = segments[1];
        id = id.trim();
        if (id.isEmpty()) {
            return;
        }
        String type = segments[0];
        try {
            inviteInfo = new InviteInfo(inviteUrl, type, id);
            Set<String> tagNames = new HashSet<>();
            if (paramFilterPath != null && paramFilterPath.startsWith("/tags/[")) {
                String[] names = paramFilterPath.substring(7, paramFilterPath.length()-1).split(",");
                for (String name : names) {
                    tagNames.add(name.substring(1, name.length() - 1));
                }
            }
            if (paramTags != null) {
                String[] names = paramTags.split(",");
                for (String name : names) {
                    tagNames.add(name);
                }
            }
            if (!tagNames.isEmpty()) {
                inviteInfo.setTagNames(tagNames);
            }
        } catch (Exception e) {
            // ignoring, it means that we probably have incorrect id
        }
    }

    private void logEvent(InviteResponse inviteResponse) {
        Event event = new Event(Event.Name.USED_INVITE);
        event.addEntry("id", inviteResponse.getId());
        event.addEntry("bundle", inviteResponse.getBundle());
        event.addEntry("project", inviteResponse.getProject());
        event.addEntry("type", inviteResponse.getType());
        ApiService.get().logEventQuietly(event);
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
        mainPanel.setLayout(new GridLayoutManager(3, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        mainPanel.setPreferredSize(new Dimension(300, 10));
        sharedBundleUrlText = new JTextField();
        mainPanel.add(sharedBundleUrlText, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW + GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, new Dimension(300, -1), new Dimension(300, -1), null));
        final JLabel label1 = new JLabel();
        label1.setText("Shared project URL:");
        mainPanel.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer1 = new Spacer();
        mainPanel.add(spacer1, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW + GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        label1.setLabelFor(sharedBundleUrlText);
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }

}
