/*
 * Checks the new version card and the plug-in download. The card's texts were captured by TestHost
 * at the start, before "Later" closed it. The test then shows the card again, reads its release
 * notes, clicks Install Now, and takes the download path from the line the plug-in prints. It
 * compares the downloaded file byte for byte with the server's zip.
 */
package io.midemex.idea.plugin.account;

import io.midemex.idea.plugin.Midemex;
import io.midemex.idea.plugin.TestHost;
import io.midemex.idea.plugin.toolwindow.ui.MidemexToolWindowForm;

import org.junit.jupiter.api.Test;

import javax.swing.AbstractButton;
import javax.swing.JTextPane;
import java.io.File;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** At the start, a newer plug-in version on the server shows its card, and Install Now downloads it. */
class NewVersionTest {

    @Test
    void versionCheckShowsTheNewVersionCardAndInstallNowDownloadsThePlugin() throws Exception {
        // Logging in first gives the projects card that the flow must return to once the update is
        // done.
        TestHost.login();
        assertTrue(TestHost.startCard().contains("New version (1.0.1) of Midemex plugin is available!"), TestHost.startCard().toString());
        // the card again, with the version that the start's check fetched
        TestHost.onEdt(() -> TestHost.form().showNewVersionPanel(Midemex.getInstance().getPluginNewVersion()));
        AccountUi.waitForCard(MidemexToolWindowForm.NEWVERSION_PANEL_NAME);
        // The card's first text pane holds the release notes.
        String notes = TestHost.onEdt(() -> ((JTextPane) TestHost.all(TestHost.form().getComponent(), c -> c instanceof JTextPane).get(0)).getText());
        assertTrue(notes.contains("Sample release notes."), notes);

        String downloaded = AccountUi.printed("downloaded to ", () -> TestHost.onEdt(() -> ((AbstractButton) TestHost.all(TestHost.form().getComponent(),
                c -> c instanceof AbstractButton && "Install Now".equals(((AbstractButton) c).getText())).get(0)).doClick()));
        TestHost.closeDialog("Midemex plugin updated successfully");

        // The printed line holds the path up to its first ';', so the path itself must hold none;
        // without one, substring throws.
        File file = new File(downloaded.substring(0, downloaded.indexOf(';')));
        assertArrayEquals(Files.readAllBytes(new File(TestHost.server().getStore().getDir(), "downloads/midemex-plugin.zip").toPath()),
                Files.readAllBytes(file.toPath()));
        AccountUi.waitForCard(MidemexToolWindowForm.PROJECTS_PANEL_NAME);
    }
}
