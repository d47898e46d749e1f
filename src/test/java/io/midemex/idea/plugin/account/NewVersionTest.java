package io.midemex.idea.plugin.account;

import io.midemex.idea.plugin.TestHost;
import io.midemex.idea.plugin.common.schedule.VersionCheckScheduler;
import io.midemex.idea.plugin.toolwindow.ui.MidemexToolWindowForm;

import org.junit.jupiter.api.Test;

import javax.swing.AbstractButton;
import javax.swing.JTextPane;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job 12: a newer plug-in version on the server shows its card, and Install Now downloads it. */
class NewVersionTest {

    @Test
    void versionCheckShowsTheNewVersionCardAndInstallNowDownloadsThePlugin() throws Exception {
        TestHost.login();
        VersionCheckScheduler scheduler = new VersionCheckScheduler();
        scheduler.startAsync();
        try {
            AccountUi.waitForCard(MidemexToolWindowForm.NEWVERSION_PANEL_NAME);
        } finally {
            scheduler.stopAsync().awaitTerminated(10, TimeUnit.SECONDS);
        }
        assertTrue(TestHost.texts(TestHost.form().getComponent()).contains("New version (1.0.1) of Midemex plugin is available!"));
        String notes = TestHost.onEdt(() -> ((JTextPane) TestHost.all(TestHost.form().getComponent(), c -> c instanceof JTextPane).get(0)).getText());
        assertTrue(notes.contains("Sample release notes."), notes);

        String downloaded = AccountUi.printed("downloaded to ", () -> TestHost.onEdt(() -> ((AbstractButton) TestHost.all(TestHost.form().getComponent(),
                c -> c instanceof AbstractButton && "Install Now".equals(((AbstractButton) c).getText())).get(0)).doClick()));
        TestHost.closeDialog("Midemex plugin updated successfully");

        File file = new File(downloaded.substring(0, downloaded.indexOf(';')));
        assertArrayEquals(Files.readAllBytes(new File(TestHost.server().getStore().getDir(), "downloads/midemex-plugin.zip").toPath()),
                Files.readAllBytes(file.toPath()));
        AccountUi.waitForCard(MidemexToolWindowForm.PROJECTS_PANEL_NAME);
    }
}
