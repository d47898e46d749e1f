/*
 * Writes a Material Design theme into Android resource files, built from the colors of the project
 * model. The constructor maps material design attribute names to color strings and derives the
 * theme name from the project name. showDialog asks the user for a res directory, subdirectories
 * and two file names. For each subdirectory it saves the colors through ColorsManager and adds a
 * style element to the styles file, replacing any earlier style with the same name. The outcome is
 * then shown in a message dialog.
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
import io.midemex.idea.plugin.model.api.ColorItem;

import java.io.File;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;

public class StylesManager {

    private final static Logger LOG = Logger.getInstance(StylesManager.class);

    private Project project;
    private ProjectModel projectModel;

    /**
     * Maps a material design name to a color string. If two color items list the same name, the
     * later one wins because put overwrites.
     */
    private Map<String, String> mappedColors = Maps.newHashMap();
    private String themeName;

    public StylesManager(Project project, ProjectModel projectModel) {
        this.project = project;
        this.projectModel = projectModel;

        initMappedColors();
        // Only spaces are replaced, so a project "My App" yields "My.App.Theme".
        themeName = projectModel.getProject().getName().replace(" ", ".") + ".Theme";
    }

    private void initMappedColors() {
        // Without colors the map stays empty and the written style has no items.
        if (projectModel.getProject().getData().getColors() == null) {
            return;
        }
        for (ColorItem colorItem : projectModel.getProject().getData().getColors()) {
            List<String> mdNames = colorItem.getMaterialDesignNames();
            if (mdNames == null) {
                continue;
            }
            for (String mdName : mdNames) {
                mappedColors.put(mdName, colorItem.getColorString());
            }
        }
    }

    public void showDialog() {
        CreateXmlResourceDialog dialog = new CreateXmlResourceDialog(project, "Create Material Design Theme", ResourceType.COLOR, ResourceType.STYLE);
        dialog.setInfo("Choose resource files where Material Design theme will be created:");
        // Cancelling writes nothing.
        if (!dialog.showAndGet()) {
            return;
        }

        String mainResDirPath = dialog.getResDirecrotyPath();
        List<String> selectedDirs = dialog.getDirNames();
        String colorsFileName = dialog.getRes1FileName();
        String stylesFileName = dialog.getRes2FileName();

        new WriteActionRunner(){
            @Override
            public void run() {
                String errorMessage = null;
                try {
                    File mainResDirFile = new File(mainResDirPath);
                    FileUtil.createDirectory(mainResDirFile);
                    // A synchronous refresh lets findFileByIoFile see the directory that may have
                    // just been created on disk.
                    LocalFileSystem.getInstance().refresh(false);
                    VirtualFile mainResDir = LocalFileSystem.getInstance().findFileByIoFile(mainResDirFile);
                    saveTheme(mainResDir, selectedDirs, colorsFileName, stylesFileName);
                } catch (Exception e) {
                    // A failure stops the loop in saveTheme, and subdirectories already written
                    // keep their files.
                    errorMessage = "Cannot not save theme: " + e.getMessage();
                    LOG.warn(errorMessage, e);
                }

                final String message = errorMessage;

                // A pooled task hands off to ConditionalLaterInvocator to show either the error or
                // the success dialog.
                new PooledTask() {
                    @Override
                    public void run() {
                        new ConditionalLaterInvocator() {
                            @Override
                            public void execute() {
                                if (message != null) {
                                    Messages.showErrorDialog(message, "Style Creation Error");
                                } else {
                                    Messages.showMessageDialog("Style resource is successfully created.", "Style Creation", null);
                                }
                            }
                        }.start();
                    }
                }.execute();

            }
        }.start();
    }

    private void saveTheme(VirtualFile mainResDir, List<String> dirs, String colorsFileName, String stylesFileName) throws Exception {
        // One ColorsManager serves all the selected subdirectories.
        ColorsManager colorsManager = new ColorsManager(project, projectModel);

        for (String dir : dirs) {
            VirtualFile resDir = PluginUtil.findOrCreateRelativeDirectory(mainResDir, dir);
            // The returned map goes from color string to color resource name and is used to build
            // the item references.
            Map<String, String> colorsMap = colorsManager.saveColors(resDir, colorsFileName);

            Element styleElem = createStyleElement(colorsMap);
            // The loaded document already has the old theme removed, so running again replaces the
            // style instead of duplicating it.
            Document doc = initStylesDocument(resDir, stylesFileName);
            doc.getRootElement().addContent(styleElem);

            VirtualFile stylesFile = resDir.findOrCreateChildData(doc, stylesFileName);
            stylesFile.setWritable(true);
            OutputStream os = stylesFile.getOutputStream(doc);
            try {
                JDOMUtil.writeDocument(doc, os, "\n");
            } finally {
                // With false, an IOException thrown on close is rethrown.
                Closeables.close(os, false);
            }
        }
    }

    private Element createStyleElement(Map<String, String> colorsMap) {
        Element styleElem = new Element("style");
        styleElem.setAttribute("name", themeName);
        styleElem.setAttribute("parent", "@android:style/Theme.Material.Light");

        for (Map.Entry<String, String> mappedColor : mappedColors.entrySet()) {
            Element itemElem = new Element("item");
            itemElem.setAttribute("name", mappedColor.getKey());
            itemElem.setText("@color/" + colorsMap.get(mappedColor.getValue()));

            styleElem.addContent(itemElem);
        }
        return styleElem;
    }

    private Document initStylesDocument(VirtualFile outDir, String resName) throws Exception {
        VirtualFile stylesFile = outDir.findChild(resName);
        // A missing file starts a new document with an empty resources root.
        if (stylesFile == null) {
            return createNewDocument();
        }

        try {
            Document doc = JDOMUtil.loadDocument(stylesFile.getInputStream());
            if (!doc.hasRootElement()) {
                return createNewDocument();
            }
            Element resourcesElem = doc.getRootElement();
            Iterator<Element> it = resourcesElem.getChildren().iterator();
            while (it.hasNext()) {
                Element child = it.next();
                // Both the element name and the name attribute are compared case-insensitively.
                // Removing through the iterator keeps the loop over the live child list valid.
                if (child.getName().equalsIgnoreCase("style") && child.getAttributeValue("name").equalsIgnoreCase(themeName)) {
                    it.remove(); // Remove obsolete theme
                }
            }
            return doc;
        } catch (Exception e) {
            LOG.warn("Cannot parse " + stylesFile.getPath());
            // The exception is rethrown after logging so that showDialog reports it to the user.
            throw e;
        }
    }

    private Document createNewDocument() {
        return  new Document(new Element("resources"));
    }
}
