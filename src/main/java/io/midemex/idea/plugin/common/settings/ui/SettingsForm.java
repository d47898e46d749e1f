/*
 * Provides the IDE settings page for authentication mode, workbench display options and cache
 * clearing. reset copies the stored Settings state into the controls and clears the modified flag,
 * and each control's listener sets that flag again. apply builds a copy of the stored state and
 * fills in the auth mode. For SAML with a changed domain, it also adds company details fetched
 * under a blocking progress dialog. Only if that lookup succeeds is the copy loaded and a
 * SettingsChanged event, holding the old and new state, posted.
 */
package io.midemex.idea.plugin.common.settings.ui;

import com.intellij.openapi.options.BaseConfigurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.ui.Messages;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.IdeBorderFactory;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import io.midemex.idea.plugin.Midemex;
import io.midemex.idea.plugin.common.settings.Auth;
import io.midemex.idea.plugin.common.ui.UIUtils;
import io.midemex.idea.plugin.common.util.ActionUtil;
import io.midemex.idea.plugin.event.application.SettingsChanged;
import io.midemex.idea.plugin.model.api.SamlLookupResponse;
import io.midemex.idea.plugin.service.AuthorizationService;
import io.midemex.idea.plugin.service.CacheService;
import io.midemex.idea.plugin.service.Settings;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;

import org.jdesktop.swingx.prompt.PromptSupport;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.Nullable;

public class SettingsForm extends BaseConfigurable {
    private JPanel mainPanel;
    private JPanel authPanel;
    private JCheckBox samlCheckBox;
    private JTextField samlDomainField;
    private JPanel samlPanel;
    private JPanel otherPanel;
    private JButton clearCacheButton;
    private JPanel workbenchPanel;
    private JCheckBox roundUnitsCheckbox;
    private JCheckBox lowQualityCanvas;
    /**
     * The auth mode chosen in the form; reset sets it from the stored settings, the checkbox
     * changes it and apply writes it out.
     */
    private Auth currentAuth;
    /**
     * Exists only while getCompanySettings runs and is set back to null once its results are read.
     */
    private LookupTask lookupTask = null;

    public SettingsForm() {
        // Must run first, because it creates every panel and control that the listeners below are
        // attached to.
        $$$setupUI$$$();

        authPanel.setBorder(IdeBorderFactory.createTitledBorder("Authentication", false));
        // Toggling the checkbox switches between saml and midemex and marks the form modified.
        samlCheckBox.addActionListener(e -> setCurrentAuth(samlCheckBox.isSelected() ? Auth.saml : Auth.midemex));

        samlDomainField.getDocument().addDocumentListener(new DocumentAdapter() {
            @Override
            protected void textChanged(DocumentEvent e) {
                // Any edit of the domain text marks the form modified, including the text that
                // reset sets, which is why reset clears the flag last.
                SettingsForm.this.setModified(true);
            }
        });
        // Shows a hint in the domain field while it is empty.
        PromptSupport.setPrompt("https://mycompany.midemex.io", samlDomainField);

        workbenchPanel.setBorder(IdeBorderFactory.createTitledBorder("Workbench", false));
        roundUnitsCheckbox.addActionListener(e -> setModified(true));
        lowQualityCanvas.addActionListener(e -> setModified(true));

        otherPanel.setBorder(IdeBorderFactory.createTitledBorder("Other Settings", false));
        clearCacheButton.addActionListener(e -> processCacheClearing());
        // The button is enabled only while the cache service reports cached data.
        updateCacheButton();
    }

    /**
     * Asks for confirmation only when a user is logged in; otherwise the cache is cleared at once.
     * In both cases logout is called and the button state is refreshed, so it is disabled once the
     * cache is empty.
     */
    private void processCacheClearing() {
        if (AuthorizationService.getInstance().isUserLoggedIn()) {
            if (Messages.showOkCancelDialog(mainPanel, "Clearing the cache will log you out from Midemex as well. ", "Cache Clearing", null) != Messages.OK) {
                return;
            }
        }
        CacheService.getInstance().clearAllCache();
        AuthorizationService.getInstance().logout();
        updateCacheButton();
    }

    @Nls
    @Override
    public String getDisplayName() {
        return "Midemex";
    }

    @Nullable
    @Override
    public String getHelpTopic() {
        return null;
    }

    @Nullable
    @Override
    public JComponent createComponent() {
        return mainPanel;
    }

    @Override
    public void apply() throws ConfigurationException {
        // Works on a copy, so the stored state stays unchanged if the SAML lookup throws and the
        // previous state can still go into the event.
        Settings.State newSettings = Settings.getInstance().copySettings();
        newSettings.setAuthorization(currentAuth.toString());
        switch(currentAuth) {
            case saml:
                // A ConfigurationException here leaves apply before anything is loaded or posted,
                // so the stored settings keep their values and the form stays modified.
                applySamlSettings(newSettings);
                break;
            case midemex:
                break;
        }
        // The checkbox asks for rounding while the setting stores the opposite: checked means
        // displayPreciseUnits is false.
        newSettings.setDisplayPreciseUnits(!roundUnitsCheckbox.isSelected());
        newSettings.setLowQualityCanvas(lowQualityCanvas.isSelected());
        // Built before loadState so it takes the state that was current before the new one
        // replaces it.
        SettingsChanged event = new SettingsChanged(Settings.getInstance().getState(), newSettings);
        Settings.getInstance().loadState(newSettings);
        setModified(false);
        Midemex.postEvent(event);
    }

    private void applySamlSettings(Settings.State settings) throws ConfigurationException {
        try {
            // The trimmed field is compared with the stored domain; when they match, no lookup is
            // made and the stored company name and sandbox flag are kept. For example, a stored
            // "dom" and a field holding " dom " match after trimming.
            String samlDomain = samlDomainField.getText().trim();
            String oldDomain = settings.getSamlDomain();
            if (!samlDomain.equals(oldDomain)) {
                SamlLookupResponse companySettings = getCompanySettings(samlDomain);
                settings.setSamlCompanyName(companySettings.getName());
                settings.setSamlSandbox(companySettings.getSettings().getSaml().isSandboxEnabled());
                settings.setSamlDomain(samlDomain);
            }
        } catch(ConfigurationException ce) {
            // Rethrown unchanged so its message is not wrapped again; any other failure, including
            // a missing part of the response, becomes a ConfigurationException with that failure's
            // message.
            throw ce;
        } catch(Exception e) {
            throw new ConfigurationException(e.getMessage());
        }
    }

    /**
     * Runs the lookup under a modal progress dialog and returns once the task has set a message.
     */
    private SamlLookupResponse getCompanySettings(String domain) throws ConfigurationException {
        lookupTask = new LookupTask(domain);
        // Blocks until the runnable returns and shows a modal dialog that cannot be cancelled. run
        // is called directly with the dialog's indicator instead of queueing the task.
        ProgressManager.getInstance().runProcessWithProgressSynchronously(
                () -> lookupTask.run(ProgressManager.getInstance().getProgressIndicator()),
                "Verifying SAML domain...", false, ActionUtil.getProject(mainPanel));
        // The task has set message by now, either to "OK" or to an error text.
        String message = lookupTask.message;
        SamlLookupResponse response = lookupTask.response;
        lookupTask = null;

        // Example: if the lookup throws with the message "Not found", the error shown reads "Not
        // found Please contact your company's administrator."
        if (!"OK".equals(message) || response == null) {
            throw new ConfigurationException(message + " Please contact your company's administrator.");
        }
        return response;
    }

    @Override
    public void reset() {
        Settings.State settings = Settings.getInstance().getState();
        Auth auth = settings.getAuth();

        samlCheckBox.setSelected(Auth.saml == auth);
        setCurrentAuth(auth);
        samlDomainField.setText(Settings.getInstance().getState().getSamlDomain());
        roundUnitsCheckbox.setSelected(!settings.isDisplayPreciseUnits());
        lowQualityCanvas.setSelected(settings.isLowQualityCanvas());

        // Cleared last, because setCurrentAuth and setting the domain text both set the modified
        // flag.
        setModified(false);
    }

    private void setCurrentAuth(Auth auth) {
        currentAuth = auth;
        authChanged();
        setModified(true);
    }

    private void authChanged() {
        // The SAML domain panel is enabled only when SAML is the current mode.
        UIUtils.enableComponents(Auth.saml == currentAuth, new Component[]{samlPanel});
    }

    private void updateCacheButton() {
        clearCacheButton.setEnabled(CacheService.getInstance().hasCache());
    }

    @Override
    public void disposeUIResources() {
    }

    // Builds the layout of the designer form
    private void $$$setupUI$$$() {
        mainPanel = new JPanel();
        // mainPanel has four rows: authentication, workbench, other settings and a final spacer;
        // the first two GridConstraints arguments give the row and column.
        mainPanel.setLayout(new GridLayoutManager(4, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));

        authPanel = new JPanel();
        authPanel.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), 3, 3, false, false));
        mainPanel.add(authPanel, new GridConstraints(0, 0, 1, 1, 0, 3, 3, 3, null, null, null));

        samlCheckBox = new JCheckBox();
        samlCheckBox.setText("SAML Authentication");
        authPanel.add(samlCheckBox, new GridConstraints(0, 0, 1, 1, 8, 0, 3, 0, null, null, null, 2));

        samlPanel = new JPanel();
        samlPanel.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        authPanel.add(samlPanel, new GridConstraints(1, 0, 1, 1, 0, 3, 3, 3, null, null, null, 4));

        JLabel urlLabel = new JLabel();
        urlLabel.setText("URL");
        samlPanel.add(urlLabel, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));

        samlDomainField = new JTextField();
        samlDomainField.setColumns(5);
        samlPanel.add(samlDomainField, new GridConstraints(0, 1, 1, 1, 8, 1, 6, 0, null, new Dimension(150, -1), null));

        mainPanel.add(new Spacer(), new GridConstraints(3, 0, 1, 1, 0, 2, 1, 6, null, null, null));

        otherPanel = new JPanel();
        otherPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        mainPanel.add(otherPanel, new GridConstraints(2, 0, 1, 1, 0, 3, 3, 3, null, null, null));

        clearCacheButton = new JButton();
        clearCacheButton.setText("Clear Cache");
        otherPanel.add(clearCacheButton, new GridConstraints(0, 0, 1, 1, 8, 0, 3, 0, null, null, null, 2));

        workbenchPanel = new JPanel();
        workbenchPanel.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        mainPanel.add(workbenchPanel, new GridConstraints(1, 0, 1, 1, 0, 3, 3, 3, null, null, null));

        roundUnitsCheckbox = new JCheckBox();
        roundUnitsCheckbox.setText("Round measurement units");
        workbenchPanel.add(roundUnitsCheckbox, new GridConstraints(0, 0, 1, 1, 8, 0, 3, 0, null, null, null, 2));

        lowQualityCanvas = new JCheckBox();
        lowQualityCanvas.setText("Low-quality images on canvas (for faster drawing)");
        workbenchPanel.add(lowQualityCanvas, new GridConstraints(1, 0, 1, 1, 8, 0, 3, 0, null, null, null, 2));
    }

    /**
     * Returns the same panel as createComponent.
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }

    /**
     * Looks up the company settings for a SAML domain. Although it is a Backgroundable,
     * getCompanySettings runs it synchronously, so run itself calls onSuccess to leave a final
     * message.
     */
    private class LookupTask extends Task.Backgroundable {
        private String domain;

        /**
         * Set on the thread that runs the lookup and read by getCompanySettings once it has ended;
         * it stays null until the task ends.
         */
        volatile String message = null;
        /**
         * Stays null when the lookup threw.
         */
        SamlLookupResponse response;

        private LookupTask(String domain) {
            super(ActionUtil.getProject(mainPanel), "Verifying SAML domain...", false);
            this.domain = domain;
        }

        @Override
        public void run(ProgressIndicator indicator) {
            indicator.setIndeterminate(true);
            try {
                // Any exception is caught and only its message kept, so a failure reaches
                // getCompanySettings as message instead of as a thrown exception.
                response = AuthorizationService.getInstance().lookupSamlDomain(domain);
            } catch (Exception e) {
                message = e.getMessage();
            }
            onSuccess();
        }

        /**
         * Delegates to onSuccess, so a cancelled task also ends with a message.
         */
        @Override
        public void onCancel() { onSuccess(); }

        @Override
        public void onSuccess() {
            // Only an unset message is replaced; an error text stored by run is left as it is.
            if (message == null) {
                message = "OK";
            }
        }
    }
}
