/*
 * Drives the workbench's asset import end to end through Swing, then checks what lands in the
 * project. The tests open a design with Designs, click through the import menu and its prompts,
 * and untick densities in the import dialog. They then check the files under the project's
 * src/main/res, the layer-to-resource name mapping in AssetNameMapping, and the default change
 * list. cleanRes empties every drawable* folder and the mapping before each test, and
 * copyDesignFile seeds res from the design's assets root to create project matches. The remaining
 * tests call AssetService.mergeAssets, AndroidProjectAssetsCollector.getProjectScales and
 * AssetUtil directly.
 */
package io.midemex.idea.plugin.workbench;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.vcs.changes.ChangeListManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.table.JBTable;
import io.midemex.idea.plugin.TestHost;
import io.midemex.idea.plugin.asset.ui.AssetTableModel;
import io.midemex.idea.plugin.asset.ui.AssetsImportDialog;
import io.midemex.idea.plugin.common.ui.ImageContainerPane;
import io.midemex.idea.plugin.common.ui.model.BundleModel;
import io.midemex.idea.plugin.model.api.Platform;
import io.midemex.idea.plugin.model.api.Scale;
import io.midemex.idea.plugin.model.merge.AssetMergeNode;
import io.midemex.idea.plugin.model.merge.AssetNameMapping;
import io.midemex.idea.plugin.model.merge.MergeType;
import io.midemex.idea.plugin.service.asset.AndroidProjectAssetsCollector;
import io.midemex.idea.plugin.service.asset.AssetService;
import io.midemex.idea.plugin.util.AssetUtil;
import org.intellij.images.ui.ImageComponent;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.ide.IdeMain;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Jobs: import the design's assets, compare one with the project's, import the selected asset layers. */
class AssetsImportTest {

    /**
     * The project's resource folder; cleanRes resets it before each test and the assertions read
     * files under it.
     */
    private File res;

    @BeforeEach
    void cleanRes() throws Exception {
        res = new File(TestHost.project().getBasePath(), "src/main/res");
        // The name filter matches plain drawable as well as qualified folders such as
        // drawable-mdpi or drawable-night-hdpi, so no density written by an earlier test survives.
        for (File dir : res.listFiles((d, name) -> name.startsWith("drawable"))) {
            for (File f : dir.listFiles()) {
                f.delete();
            }
            dir.delete();
        }
        // Synchronous refresh so the virtual file system drops the deleted files before
        // mergeAssets or findFileByIoFile look at res.
        LocalFileSystem.getInstance().refresh(false);
        // Mappings written by an import or put by the merge test would otherwise carry into the
        // next test's name checks.
        AssetNameMapping.getInstance(TestHost.project()).mapping.clear();
    }

    @AfterAll
    static void backToProjects() {
        Designs.close();
    }

    @Test
    void importWritesChosenDensitiesAndVectorsUnderValidNames() throws Exception {
        Designs.open("android-app", "home-screen");

        Designs.click(Designs.button(Designs.workbench(), "Import data"));
        Designs.clickMenuItem("Import Assets");
        // The assertions below expect the layer "Search Icon" written as searchicon, with that
        // mapping recorded after answering Yes.
        Designs.answer("names that are invalid for Android resources", "Yes");
        JDialog dialog = Designs.dialog("Import Assets into Project");
        TestHost.onEdt(() -> {
            // doClick toggles, so ldpi is clicked only when it starts ticked; a blind click would
            // tick an unticked box and drawable-ldpi would appear.
            for (Component c : TestHost.all(dialog, c -> c instanceof JCheckBox)) {
                if ("ldpi".equals(((JCheckBox) c).getText()) && ((JCheckBox) c).isSelected()) {
                    ((JCheckBox) c).doClick();
                }
            }
        });
        Designs.click(Designs.button(dialog, "Import"));
        Designs.answer("Assets are successfully imported.", "OK");

        // Each ticked density gets a PNG in its drawable-<density> folder, while the vector form
        // goes into plain drawable as an XML vector.
        assertTrue(new File(res, "drawable-mdpi/searchicon.png").isFile());
        assertTrue(new File(res, "drawable-xxhdpi/ic_menu.png").isFile());
        assertFalse(new File(res, "drawable-ldpi").exists());
        assertTrue(Files.readString(new File(res, "drawable/searchicon.xml").toPath()).contains("<vector"));
        assertEquals("searchicon", AssetNameMapping.getInstance(TestHost.project()).mapping.get("Search Icon"));
        // The hdpi file must be in the default change list, so the import registers its new files
        // there.
        VirtualFile added = LocalFileSystem.getInstance().findFileByIoFile(new File(res, "drawable-hdpi/searchicon.png"));
        assertTrue(ChangeListManager.getInstance(TestHost.project()).getDefaultChangeList().getFiles().contains(added));
    }

    @Test
    void compareShowsTheProjectAssetBesideTheDesignAsset() throws Exception {
        BundleModel bundleModel = Designs.open("android-app", "home-screen");
        // Seeds the project's mdpi ic_menu with the design's xhdpi file, so the project side
        // exists but differs from the design's mdpi image.
        copyDesignFile(bundleModel, "drawable-xhdpi/ic_menu.png", "drawable-mdpi/ic_menu.png");

        Designs.click(Designs.button(Designs.workbench(), "Import data"));
        Designs.clickMenuItem("Import Assets");
        Designs.answer("names that are invalid for Android resources", "No");
        JDialog dialog = Designs.dialog("Import Assets into Project");
        Component image = TestHost.onEdt(() -> {
            JBTable table = (JBTable) TestHost.all(dialog, c -> c instanceof JBTable).get(0);
            AssetTableModel model = (AssetTableModel) table.getModel();
            int row = 0;
            // getLeft is the project side of a merge node (getRight carries the design name in the
            // merge test), so this finds the first row with a project asset, here ic_menu.
            while (model.getNode(row).getLeft() == null) {
                row++;
            }
            // Editing the Android cell puts its editor into the table, so the ImageContainerPane
            // can be found; its parent takes the click.
            table.editCellAt(row, AssetTableModel.ANDROID_COLUMN);
            return TestHost.all(table, c -> c instanceof ImageContainerPane).get(0).getParent();
        });
        // invokeLater, because the click opens the compare dialog; Designs.dialog then waits for
        // it on the test thread.
        SwingUtilities.invokeLater(() -> image.dispatchEvent(new MouseEvent(image, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false)));

        JDialog compare = Designs.dialog("Compare asset ic_menu");
        List<String> texts = TestHost.onEdt(() -> TestHost.texts(compare));
        List<Component> images = TestHost.onEdt(() -> TestHost.all(compare, c -> c instanceof ImageComponent));
        // Two images: the first 48 pixels wide, the second 72, matching the two differing ic_menu
        // files.
        assertEquals(2, images.size());
        assertEquals(48, ((ImageComponent) images.get(0)).getDocument().getValue().getWidth());
        assertEquals(72, ((ImageComponent) images.get(1)).getDocument().getValue().getWidth());
        assertTrue(String.join(" ", texts).contains("In project"), texts.toString());
        Designs.click(Designs.button(compare, "OK"));
        Designs.click(Designs.button(dialog, "Close"));
        // Waits until both dialogs are gone, so a later Designs.dialog lookup cannot find them.
        TestHost.waitFor("the dialogs to close", () -> !dialog.isShowing() && !compare.isShowing());
    }

    @Test
    void importOfTheSelectedAssetLayerOffersOnlyThatAsset() throws Exception {
        BundleModel bundleModel = Designs.open("android-app", "home-screen");
        Designs.select(Designs.layer(bundleModel, "ic-menu"));

        // The button label starts with two spaces and is matched exactly as written.
        Designs.click(Designs.button(Designs.workbench(), "  Import Selected Asset"));
        JDialog dialog = Designs.dialog("Import Assets into Project");
        JBTable table = TestHost.onEdt(() -> (JBTable) TestHost.all(dialog, c -> c instanceof JBTable).get(0));
        // Only the selected layer's asset is offered, so the table has a single row.
        assertEquals(1, table.getRowCount());
        Designs.click(Designs.button(dialog, "Import"));
        Designs.answer("Assets are successfully imported.", "OK");

        assertTrue(new File(res, "drawable-xhdpi/ic_menu.png").isFile());
        assertTrue(new File(res, "drawable/ic_menu.xml").isFile());
        // searchicon belongs to another layer, so nothing is written for it.
        assertFalse(new File(res, "drawable-xhdpi/searchicon.png").exists());
        // Called with no layers once the checks pass; an assertion failure skips it.
        Designs.select();
    }

    @Test
    void webDesignIsImportedIntoTheChosenFolder() throws Exception {
        BundleModel landing = Designs.open("web-site", "landing-page");
        // A temporary folder with an img subfolder, opened as a separate project, gives an import
        // target with no Android module.
        File folder = Files.createTempDirectory("web").toFile();
        File target = new File(folder, "img");
        target.mkdirs();
        Project web = IdeMain.start(folder);
        try {
            // The Import button of the assets tab calls this in a project without an Android module.
            SwingUtilities.invokeLater(() -> AssetsImportDialog.showDialog(web, landing.getBundle(), Collections.emptySet()));
            JDialog chooser = Designs.dialog("Import Directory");
            TestHost.onEdt(() -> {
                JFileChooser fileChooser = (JFileChooser) TestHost.all(chooser, c -> c instanceof JFileChooser).get(0);
                // Selecting and approving img makes it the folder the assets are written to.
                fileChooser.setSelectedFile(target);
                fileChooser.approveSelection();
            });
            JDialog dialog = Designs.dialog("Import Assets into Project");
            Designs.click(Designs.button(dialog, "Import"));
            Designs.answer("Assets are successfully imported.", "OK");
        } finally {
            // Closes the extra project even when a dialog step fails.
            TestHost.onEdt(() -> ProjectManager.getInstance().closeProject(web));
        }

        // The web import writes a base PNG, -2x and -3x variants and an SVG for the logo asset.
        for (String name : new String[]{"logo.png", "logo-2x.png", "logo-3x.png", "logo.svg"}) {
            assertTrue(new File(target, name).isFile(), name);
        }
    }

    @Test
    void designWithoutAssetsSaysSo() throws Exception {
        Designs.open("web-site", "pricing-page");

        Designs.click(Designs.button(Designs.workbench(), "Import data"));
        Designs.clickMenuItem("Import Assets");

        // With no assets, the flow stops at this message instead of opening the import dialog.
        TestHost.closeDialog("The design does not contain any assets to import.");
    }

    @Test
    void mergeMatchesProjectFilesByAliasAndComparesTheirContent() throws Exception {
        BundleModel bundleModel = Designs.open("android-app", "home-screen");
        // With this mapping, the project's searchicon.png is matched to the design asset "Search
        // Icon" even though the names differ.
        AssetNameMapping.getInstance(TestHost.project()).mapping.put("Search Icon", "searchicon");
        copyDesignFile(bundleModel, "drawable-mdpi/Search Icon.png", "drawable-mdpi/searchicon.png");
        copyDesignFile(bundleModel, "drawable-mdpi/ic_menu.png", "drawable-mdpi/ic_menu.png");
        VirtualFile resDir = LocalFileSystem.getInstance().findFileByIoFile(res);

        // An empty set is passed as the last argument, as in the dialog call above.
        List<AssetMergeNode> nodes = AssetService.getInstance().mergeAssets(TestHost.project(), resDir, bundleModel.getBundle(), Collections.emptySet());

        // Nodes are keyed by project name, ic_menu before searchicon, while getRight keeps the
        // design's own name.
        assertEquals(2, nodes.size());
        assertEquals("ic_menu", nodes.get(0).getName());
        assertEquals("searchicon", nodes.get(1).getName());
        assertEquals("Search Icon", nodes.get(1).getRight().getName());
        // The project has one density of each, the design five.
        assertEquals(MergeType.MODIFIED, nodes.get(0).getType());
        // Copying the four other densities gives the project all five of the design's files with
        // the same bytes, so the node becomes EQUAL.
        for (Scale scale : EnumSet.of(Scale.ldpi, Scale.hdpi, Scale.xhdpi, Scale.xxhdpi)) {
            copyDesignFile(bundleModel, "drawable-" + scale.getName() + "/ic_menu.png", "drawable-" + scale.getName() + "/ic_menu.png");
        }
        nodes = AssetService.getInstance().mergeAssets(TestHost.project(), resDir, bundleModel.getBundle(), Collections.emptySet());
        assertEquals(MergeType.EQUAL, nodes.get(0).getType());
        // With no project side, compareAssets reports NEW.
        assertEquals(MergeType.NEW, AssetUtil.compareAssets(null, nodes.get(0).getRight()));
        // Overwriting hdpi with the xhdpi bytes keeps all five densities present but changes one
        // file's content, so the type goes back to MODIFIED; content is compared, not only which
        // files exist.
        copyDesignFile(bundleModel, "drawable-xhdpi/ic_menu.png", "drawable-hdpi/ic_menu.png");
        nodes = AssetService.getInstance().mergeAssets(TestHost.project(), resDir, bundleModel.getBundle(), Collections.emptySet());
        assertEquals(MergeType.MODIFIED, nodes.get(0).getType());
    }

    @Test
    void densitiesOfferedFirstAreThoseTheProjectHas() throws Exception {
        new File(res, "drawable-mdpi").mkdirs();
        new File(res, "drawable-xhdpi").mkdirs();
        // A folder with an extra qualifier such as night is not counted, so only mdpi and xhdpi
        // come back.
        new File(res, "drawable-night-hdpi").mkdirs();
        // getProjectScales reads through the virtual file system, which must see the new folders.
        LocalFileSystem.getInstance().refresh(false);

        assertEquals(EnumSet.of(Scale.mdpi, Scale.xhdpi),
                AndroidProjectAssetsCollector.getProjectScales(Scale.byPlatform(Platform.android), LocalFileSystem.getInstance().findFileByIoFile(res)));
    }

    @Test
    void androidNamesAreMadeFromLowerCaseLettersDigitsAndUnderscores() {
        // Examples: "Search Icon" drops the space and lowercases to searchicon; "Ic-Back.9.PNG"
        // turns the hyphen into an underscore and lowercases, keeping ".9.png" when the flag is
        // true and dropping it when false; an empty name becomes "resource".
        assertEquals("searchicon", AssetUtil.normalizeAndroidResourceName("Search Icon", true));
        assertEquals("ic_back.9.png", AssetUtil.normalizeAndroidResourceName("Ic-Back.9.PNG", true));
        assertEquals("ic_back", AssetUtil.normalizeAndroidResourceName("Ic-Back.9.PNG", false));
        assertEquals("resource", AssetUtil.normalizeAndroidResourceName("", true));
        // A name containing a space or upper case is not valid, while "ic_back.9" is.
        assertTrue(new AssetMergeNode("ic_back.9", null, null).isValid());
        assertFalse(new AssetMergeNode("Search Icon", null, null).isValid());
    }

    /**
     * Copies a file from the design's assets root into res, creating folders and replacing an
     * existing file, then refreshes so the virtual file system sees it.
     */
    private void copyDesignFile(BundleModel bundleModel, String designPath, String resPath) throws Exception {
        File target = new File(res, resPath);
        target.getParentFile().mkdirs();
        Files.copy(new File(bundleModel.getBundle().getAssetsRoot(), designPath).toPath(), target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        LocalFileSystem.getInstance().refresh(false);
    }
}
