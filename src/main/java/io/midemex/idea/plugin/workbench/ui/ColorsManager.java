/*
 * Imports a list of design colors into Android color resource XML files inside a resource
 * directory the user picks. One of the two constructors supplies the color list and the dialog
 * text. showDialog then asks for a res directory, subdirectories and a file name, and inside a
 * write action calls saveColors once per subdirectory. saveColors loads or creates the file
 * through initColorsDocument, which fills the shared existingColors map from entries already
 * there. It then appends an element for each color value not yet in the map and writes the file
 * only when something was added. The outcome is reported in a message dialog.
 */
package io.midemex.idea.plugin.workbench.ui;

import com.android.resources.ResourceType;
import com.google.common.collect.Maps;
import com.google.common.io.Closeables;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.JDOMUtil;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import io.midemex.idea.plugin.PluginUtil;
import io.midemex.idea.plugin.common.schedule.PooledTask;
import io.midemex.idea.plugin.common.thread.ConditionalLaterInvocator;
import io.midemex.idea.plugin.common.thread.WriteActionRunner;
import io.midemex.idea.plugin.common.ui.CreateXmlResourceDialog;
import io.midemex.idea.plugin.common.ui.model.ProjectModel;
import io.midemex.idea.plugin.model.api.Bundle;
import io.midemex.idea.plugin.model.api.ColorItem;
import io.midemex.idea.plugin.service.UIController;
import io.midemex.idea.plugin.util.AssetUtil;

import java.io.File;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;

public class ColorsManager {

    private static final Logger LOG = Logger.getInstance(ColorsManager.class);

    private Project project;
    private ProjectModel projectModel;
    private List<ColorItem> midemexColors;

    /**
     * Shared by initColorsDocument and saveColors: filled from the file's existing children, then
     * extended with each new color, and cleared at the start of every saveColors call; the
     * returned map is this same instance, so the next call empties it.
     */
    private Map<String, String> existingColors = Maps.newHashMap(); // color value -> resource name

    private String dialogInfo;

    public ColorsManager(Project project, ProjectModel projectModel) {
        this.project = project;
        this.projectModel = projectModel;
        // With no project data, midemexColors stays null and saveColors throws a
        // NullPointerException, which showDialog's catch reports as an import error.
        if (projectModel.getProject().hasData()) {
            this.midemexColors = projectModel.getProject().getData().getColors();
        }
        dialogInfo = "Choose resource file the project's colors will be imported into:";
    }

    /**
     * Takes colors from the bundle and uses the controller's current project model, which
     * saveColors passes to AssetUtil.getColorName when naming colors.
     */
    public ColorsManager(Project project, Bundle bundle) {
        this.project = project;
        projectModel = UIController.getInstance(project).getCurrentProject();
        if (bundle.getData() != null) {
            this.midemexColors = bundle.getData().getColors();
        }
        dialogInfo = "Choose resource file the design's colors will be imported into:";
    }

    public void showDialog() {
        CreateXmlResourceDialog dialog = new CreateXmlResourceDialog(project, "Import Design Colors", ResourceType.COLOR);
        dialog.setInfo(dialogInfo);
        if (!dialog.showAndGet()) {
            return;
        }

        // Dialog results are copied into finals before the write action so the anonymous runner
        // can capture them.
        final String mainResDirPath = dialog.getResDirecrotyPath();
        final List<String> selectedDirs = dialog.getDirNames();
        final String colorsFileName = dialog.getRes1FileName();

        new WriteActionRunner() {

            @Override
            public void run() {
                String message = null;
                try {
                    File mainResDirFile = new File(mainResDirPath);
                    FileUtil.createDirectory(mainResDirFile);
                    // A synchronous refresh lets the directory just created on disk be found as a
                    // VirtualFile on the next line.
                    LocalFileSystem.getInstance().refresh(false);
                    VirtualFile mainResDir = LocalFileSystem.getInstance().findFileByIoFile(mainResDirFile);
                    // Each selected name is resolved under the main res directory and gets its own
                    // colors file; an exception stops the loop, and directories already handled
                    // keep their written files.
                    for (String dir : selectedDirs) {
                        VirtualFile resDir = PluginUtil.findOrCreateRelativeDirectory(mainResDir, dir);
                        saveColors(resDir, colorsFileName);
                    }

                } catch (Exception e) {
                    // The exception text goes into the user-visible error message, while the full
                    // stack trace is only logged.
                    message = "Cannot save colors: " + e.getMessage();
                    LOG.warn(message, e);
                }

                final String finalMessage = message;
                // The result dialog is shown from a pooled task through ConditionalLaterInvocator,
                // not directly inside the write action.
                new PooledTask() {
                    @Override
                    public void run() {
                        new ConditionalLaterInvocator() {
                            @Override
                            public void execute() {
                                if (finalMessage != null) {
                                    Messages.showErrorDialog(finalMessage, "Colors Import Error");
                                } else {
                                    Messages.showMessageDialog("Colors are successfully imported.", "Colors Import", null);
                                }
                            }
                        }.start();
                    }
                }.execute();
            }
        }.start();
    }

    /**
     * Merges midemexColors into outDir/colorsFileName and returns the value-to-name map covering
     * both old and new entries of that file.
     */
    public Map<String, String> saveColors(VirtualFile outDir, String colorsFileName) throws Exception {
        existingColors.clear();
        Document doc = initColorsDocument(outDir, colorsFileName);
        Element resourcesElem = doc.getRootElement();
        boolean documentChanged = false;
        for (ColorItem colorToWrite : midemexColors) {
            String colorValue = colorToWrite.getColorString();
            // A value already in the file, or repeated earlier in the list, is skipped; for
            // example, two items with the same color string produce one element.
            if (existingColors.keySet().contains(colorValue)) {
                continue;
            }
            Element colorElem = new Element("color");
            colorElem.setText(colorValue);

            String colorName = AssetUtil.getColorName(projectModel.getProject(), colorToWrite.getColor());
            // The raw name is normalized for Android resources and then passed to getFreeName
            // together with every name already used in this file.
            colorName = PluginUtil.getFreeName(existingColors.values(), AssetUtil.normalizeAndroidResourceName(colorName, false));
            existingColors.put(colorValue, colorName);

            colorElem.setAttribute("name", colorName);
            resourcesElem.addContent(colorElem);
            documentChanged = true;
        }
        // An unchanged file is not rewritten, and a missing file is created only when at least one
        // color was added.
        if (documentChanged) {
            VirtualFile colorsFile = outDir.findOrCreateChildData(doc, colorsFileName);
            colorsFile.setWritable(true);
            OutputStream os = colorsFile.getOutputStream(doc);
            try {
                JDOMUtil.writeDocument(doc, os, "\n");
            } finally {
                // Runs even if writing fails; with false, an IOException thrown by close is
                // propagated rather than swallowed.
                Closeables.close(os, false);
            }
        }
        return existingColors;
    }

    /**
     * Returns the parsed file, or a fresh resources root when the file is absent or rootless. As a
     * side effect, it records every child of the root as text to name attribute in existingColors,
     * whatever the element's tag.
     */
    private Document initColorsDocument(VirtualFile outDir, String colorsFileName) throws Exception {
        VirtualFile colorsFile = outDir.findChild(colorsFileName);

        if (colorsFile == null) {
            return createNewDocument();
        }
        try {
            Document doc = JDOMUtil.loadDocument(colorsFile.getInputStream());
            if (!doc.hasRootElement()) {
                return createNewDocument();
            }
            Element resourcesElem = doc.getRootElement();
            List<Element> children = resourcesElem.getChildren();
            for (Element child : children) {
                existingColors.put(child.getText(), child.getAttributeValue("name"));
            }
            return doc;
        } catch (Exception e) {
            // Rethrows after logging, so a malformed file aborts saveColors for that directory
            // instead of being overwritten.
            LOG.warn("Cannot parse " + colorsFile.getPath());
            throw e;
        }
    }

    private Document createNewDocument() {
        return new Document(new Element("resources"));
    }

}
