/*
 * Lists the fonts of either a design bundle or a project, marking each font as available or not by
 * whether the current project can supply a local file for it. updateList rebuilds the list model
 * and fontFiles together, so fontFiles holds exactly the files of the available rows, in row
 * order. In dialog mode rows without a file are left out, which is how FontsMergeDialog previews
 * what it will copy. The form listens for ProjectEvent from construction until dispose, and
 * importAction opens FontsMergeDialog for the same model.
 */
package io.midemex.idea.plugin.common.ui;

import com.google.common.collect.Lists;
import com.google.common.eventbus.Subscribe;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Pair;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBList;
import com.intellij.util.ui.UIUtil;

import io.midemex.idea.plugin.PluginUtil;
import io.midemex.idea.plugin.Midemex;
import io.midemex.idea.plugin.Theme;
import io.midemex.idea.plugin.common.thread.ConditionalLaterInvocator;
import io.midemex.idea.plugin.common.ui.model.BundleModel;
import io.midemex.idea.plugin.common.ui.model.ProjectModel;
import io.midemex.idea.plugin.event.ProjectEvent;
import io.midemex.idea.plugin.model.api.BundleData;
import io.midemex.idea.plugin.model.api.FontItem;
import io.midemex.idea.plugin.model.api.ProjectData;
import io.midemex.idea.plugin.service.UIController;
import io.midemex.idea.plugin.toolwindow.MidemexManager;
import io.midemex.idea.plugin.util.AssetUtil;
import io.midemex.idea.plugin.workbench.WorkbenchInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.io.File;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.android.facet.AndroidFacet;

public class FontsForm extends DisposableForm {

    private JPanel mainPanel;
    private JScrollPane scrollPane;

    private JBList fontsList;
    private Project project;
    private BundleModel bundleModel;
    private ProjectModel projectModel;
    private WorkbenchInfo info;
    /**
     * One label is shared by every row: the renderer overwrites its text and colour on each call,
     * and setListFont changes the font of all rows at once.
     */
    private JLabel cellRenderLabel = new JBLabel();
    /**
     * When true, fonts with no local file are not listed at all, instead of being shown greyed
     * out.
     */
    private boolean dialogMode;

    private List<File> fontFiles = Lists.newArrayList();
    /**
     * Holds Pair<String, Boolean> entries: the display name and whether a local font file was
     * found.
     */
    private DefaultListModel model = JBList.createDefaultListModel();


    public FontsForm(Project project, BundleModel bundleModel, boolean dialogMode) {
        this(project, bundleModel, null, dialogMode);
    }

    public FontsForm(Project project, ProjectModel projectModel, boolean dialogMode) {
        this(project, null, projectModel, dialogMode);
    }

    private FontsForm(Project project, BundleModel bundleModel, ProjectModel projectModel, boolean dialogMode) {
        this.project = project;
        this.bundleModel = bundleModel;
        this.projectModel = projectModel;
        this.dialogMode = dialogMode;

        info = MidemexManager.getInstance(project).getWorkbenchInfo();

        fontsList = new JBList();
        fontsList.setModel(model);

        fontsList.setForeground(Theme.getTextSecondaryColor());
        fontsList.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(
                    JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // Unchecked cast that holds because updateFonts adds only Pair<String, Boolean>
                // elements to the model.
                final Pair<String, Boolean> item = (Pair<String, Boolean>) value;
                cellRenderLabel.setText(item.first);
                cellRenderLabel.setForeground(item.second ? Theme.getTextPrimaryColor() : Theme.getTextDisabledColor());
                return cellRenderLabel;
            }
        });

        scrollPane = UIUtils.createScrollPane(fontsList, 20, 31, false);
        scrollPane.setBorder(null);

        mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(scrollPane, BorderLayout.CENTER);
        UIUtils.setBackgroundForComponent(mainPanel, UIUtil.getListBackground());

        // Fills the list before registering for events, so content shows right away without
        // waiting for a ProjectEvent.
        updateList();

        MidemexManager.registerEventListener(project, this);
        Midemex.registerEventListener(this);
    }

    public void setListFont(final Font font) {
        cellRenderLabel.setFont(font);
    }

    @Subscribe
    public void fontsUpdated(final ProjectEvent event) {
        // Only project-backed forms react; a form built with a BundleModel has projectModel null
        // and ignores these events. The refresh runs through a ConditionalLaterInvocator, not
        // inline in the handler.
        if (projectModel != null && StringUtils.equals(projectModel.getId(), event.getProjectId())) {
            new ConditionalLaterInvocator() {
                @Override
                public void execute() {
                    updateList();
                }
            }.start();
        }
    }

    public void updateList(final BundleModel bundleModel) {
        this.bundleModel = bundleModel;
        updateList();
    }

    public void updateList(final ProjectModel projectModel) {
        this.projectModel = projectModel;
        updateList();
    }

    /**
     * Clears the model and fontFiles together so they stay aligned. A bundle model wins when both
     * models are set; with neither, the list stays empty.
     */
    public void updateList() {
        model.clear();
        fontFiles.clear();

        if (bundleModel != null) {
            updateBundleFonts();
        } else if (projectModel != null) {
            updateProjectFonts();
        }
    }

    private void updateBundleFonts() {
        fontsList.setEmptyText("No fonts for design");

        List<FontItem> fonts = null;
        final BundleData bundleData = bundleModel.getBundle().getData();
        if (bundleData != null) {
            fonts = bundleData.getFonts();
        }
        if (fonts == null || fonts.isEmpty()) {
            return;
        }

        updateFonts(fonts);
    }

    private void updateProjectFonts() {
        fontsList.setEmptyText("No fonts for project");

        List<FontItem> fonts = null;
        final ProjectData projectData = projectModel.getProject().getData();
        if (projectData != null) {
            fonts = projectData.getFonts();
        }
        if (fonts == null || fonts.isEmpty()) {
            return;
        }

        updateFonts(fonts);
    }

    private void updateFonts(final List<FontItem> fonts) {

        // File lookup goes through the project currently selected in UIController, even for a
        // bundle's fonts; with no current project nothing is added.
        ProjectModel pm = UIController.getInstance(project).getCurrentProject();
        if (pm == null) {
            return;
        }
        String fontName;

        for (final FontItem fontItem : fonts) {
            // Prefers family plus style from the font info, e.g. family Roboto and style Bold give
            // "Roboto Bold"; without info the name comes from AssetUtil.
            if (fontItem.getInfo() != null) {
                fontName = fontItem.getInfo().getFamily() + " " + fontItem.getInfo().getStyle();
            } else {
                fontName = AssetUtil.getFontName(fontItem);
            }

            File fontFile = pm.getFontFile(AssetUtil.getFontId(fontItem));

            // A found file adds an available row plus its file; a missing file adds a disabled row
            // only outside dialog mode and never adds to fontFiles.
            if (fontFile != null) {
                model.addElement(Pair.create(fontName, true));
                fontFiles.add(fontFile);
            } else if (!dialogMode) {
                model.addElement(Pair.create(fontName, false));
            }
       }
    }

    /**
     * Checks run in order: the project needs an Android facet, this form needs at least one local
     * font file, and a facet must be chosen. Any failed check returns without opening the dialog.
     */
    public void importAction() {
        if (!PluginUtil.hasAndroidFacet(project)) {
            Midemex.notify("Import functionality is available for properly built Android projects", MessageType.WARNING);
            return;
        }

        if (fontFiles.isEmpty()) {
            final String message = (bundleModel != null)
                    ? "The design does not have font files to import."
                    : "The project does not have fonts to import.";
            Messages.showMessageDialog(message, "Import Fonts", null);
            return;
        }

        final AndroidFacet facet = UIUtils.chooseAndroidFacet(project);
        if (facet == null) {
            return;
        }

        if (bundleModel != null) {
            new FontsMergeDialog(facet, bundleModel).show();
        } else if (projectModel != null) {
            new FontsMergeDialog(facet, projectModel).show();
        }
    }

    /**
     * Returns the internal list itself, which the next updateList clears and refills.
     */
    public List<File> getFontFiles() {
        return fontFiles;
    }

    @Override
    public JComponent getComponent() {
        return mainPanel;
    }

    @Override
    public void dispose() {
        // Unregisters from both event sources the constructor registered with, before the base
        // class disposes.
        MidemexManager.unregisterEventListener(project, this);
        Midemex.unregisterEventListener(this);

        super.dispose();
    }
}
