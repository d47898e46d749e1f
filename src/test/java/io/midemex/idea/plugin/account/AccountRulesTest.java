/*
 * Checks four rules of the account code, mostly without touching the UI: the error messages of a
 * SAML domain lookup, the host URL that Settings resolves, when Midemex reports a new plug-in
 * version to show, and the rights an unrecognised project role gives. Tests that need the server
 * or a logged-in user go through TestHost, which starts one server and one plug-in for the whole
 * run, so any shared state a test changes is put back.
 */
package io.midemex.idea.plugin.account;

import com.google.gson.Gson;
import io.midemex.idea.plugin.Midemex;
import io.midemex.idea.plugin.PluginUtil;
import io.midemex.idea.plugin.TestHost;
import io.midemex.idea.plugin.common.settings.Auth;
import io.midemex.idea.plugin.common.ui.model.ProjectModel;
import io.midemex.idea.plugin.model.api.Project;
import io.midemex.idea.plugin.model.api.Version;
import io.midemex.idea.plugin.service.AuthorizationService;
import io.midemex.idea.plugin.service.GsonService;
import io.midemex.idea.plugin.service.SamlException;
import io.midemex.idea.plugin.service.Settings;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The rules the account jobs rest on: SAML lookup errors, the SAML host, when a new version is shown, project roles. */
class AccountRulesTest {

    @Test
    void samlLookupTurnsServerErrorsIntoTheCodesMessages() {
        TestHost.server();
        assertEquals("Domain name bad domain is invalid.",
                assertThrows(SamlException.class, () -> AuthorizationService.getInstance().lookupSamlDomain("bad domain")).getMessage());
        assertEquals("SAML URL is invalid.",
                assertThrows(SamlException.class, () -> AuthorizationService.getInstance().lookupSamlDomain("nosuch")).getMessage());
    }

    @Test
    void samlSandboxAloneMovesTheHostToTheCompanysDomain() {
        // A fresh Settings rather than the shared instance, so these changes touch no other test.
        Settings settings = new Settings();
        settings.getState().setAuthorization(Auth.saml.toString());
        settings.getState().setSamlDomain("https://acme.midemex.io");
        // SAML with a company domain but no sandbox still resolves to the plug-in's default host.
        assertEquals(PluginUtil.getHostUrl(), settings.getHostUrl());

        settings.getState().setSamlSandbox(true);
        assertEquals("https://acme.midemex.io", settings.getHostUrl());

        // With the sandbox still on, a domain of another form falls back to the default host.
        settings.getState().setSamlDomain("https://acme.example.com");
        assertEquals(PluginUtil.getHostUrl(), settings.getHostUrl());
    }

    @Test
    void newVersionIsShownOnceAndNeverForTheInstalledOne() {
        // Starts the plug-in so the shared Midemex instance exists and knows the installed
        // version.
        TestHost.project();
        Midemex midemex = Midemex.getInstance();
        // Midemex is shared by the whole run, so the fetched version is put back in the finally
        // block.
        Version before = midemex.getPluginNewVersion();
        try {
            midemex.setPluginNewVersion(version(midemex.getInstalledPluginVersion()));
            assertFalse(midemex.hasPluginNewVersionToShow());

            // A higher version counts as new until setNewVersionShown marks it seen, then never
            // again.
            midemex.setPluginNewVersion(version("9.9.9"));
            assertTrue(midemex.hasPluginNewVersionToShow());
            midemex.setNewVersionShown();
            assertFalse(midemex.hasPluginNewVersionToShow());
        } finally {
            midemex.setPluginNewVersion(before);
        }
    }

    @Test
    void aProjectRoleTheCodeDoesNotKnowGivesTheFewestRights() throws Exception {
        // Logging in supplies the user id that the project's access entry must match for getRole
        // to read it.
        TestHost.login();
        String user = AuthorizationService.getInstance().getState().getId();
        ProjectModel model = new ProjectModel();
        model.setProject(GsonService.getInstance().fromJson(
                "{\"id\": \"p-role\", \"accesses\": [{\"user\": \"" + user + "\", \"role\": \"project-viewer\"}]}", Project.class));
        assertFalse(model.getRole().canAnnotate());
        assertFalse(model.getRole().canManageTags());
    }

    /**
     * Builds a Version from JSON with only its version field; the text goes in unescaped, so it
     * must hold no quote.
     */
    private static Version version(String text) {
        return new Gson().fromJson("{\"version\": \"" + text + "\"}", Version.class);
    }
}
