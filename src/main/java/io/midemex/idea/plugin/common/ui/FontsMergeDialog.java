/*
 * Modal dialog that copies local font files into an Android facet's fonts directory. Its centre
 * shows a FontsForm in dialog mode built from the project or bundle model, and that form's file
 * list is exactly what gets copied when the user presses Import. The copy runs inside a
 * WriteActionRunner, the copies are added to version control, and a result or error dialog
 * follows.
 */
package io.midemex.idea.plugin.common.ui;

import com.google.common.collect.Lists;
import com.google.common.io.ByteStreams;
import com.google.common.io.Closeables;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.components.JBLabel;

import io.midemex.idea.plugin.PluginUtil;
import io.midemex.idea.plugin.common.schedule.PooledTask;
import io.midemex.idea.plugin.common.thread.ConditionalLaterInvocator;
import io.midemex.idea.plugin.common.thread.WriteActionRunner;
import io.midemex.idea.plugin.common.ui.model.BundleModel;
import io.midemex.idea.plugin.common.ui.model.ProjectModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;

import org.jetbrains.android.facet.AndroidFacet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Add resources into the specified facet with the given model.
 */
public class FontsMergeDialog extends DialogWrapper {

    private static final Logger LOG = Logger.getInstance(FontsMergeDialog.class);

    private AndroidFacet facet;
    private FontsForm fontsForm;

    private ProjectModel projectModel;
    private BundleModel bundleModel;
    private String defaultPath;


    /**
     * init() must come after the model is stored, because DialogWrapper.init() builds the panels
     * and createCenterPanel reads the model.
     */
    public FontsMergeDialog(AndroidFacet facet, ProjectModel projectModel) {
        this(facet);
        this.projectModel = projectModel;
        init();
    }

    public FontsMergeDialog(AndroidFacet facet, BundleModel bundleModel) {
        this(facet);
        this.bundleModel = bundleModel;
        init();
    }

    /**
     * Shared setup only; init() is left to the public constructors. defaultPath feeds the north
     * panel text and the directory error message.
     */
    private FontsMergeDialog(AndroidFacet facet) {
        super(facet.getModule().getProject(), true);

        this.facet = facet;

        setTitle("Import Fonts into Project");
        getOKAction().putValue(Action.NAME, "Import");

        setModal(true);
        setAutoAdjustable(true);
        setResizable(true);

        defaultPath = PluginUtil.getFacetFontsDir(facet);
    }

    @Nullable
    @Override
    protected JComponent createNorthPanel() {
        return new JBLabel("<html>The following fonts will " + "be imported into<br>" + defaultPath + " directory:</html>");
    }

    @NotNull
    @Override
    protected Action[] createActions() {
        Action[] actions = {getOKAction(), getCancelAction()};
        return actions;
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        // Each public constructor sets exactly one model, so this picks whichever was given.
        if (projectModel != null) {
            fontsForm = new FontsForm(facet.getModule().getProject(), projectModel, true);
        } else {
            fontsForm = new FontsForm(facet.getModule().getProject(), bundleModel, true);
        }

        fontsForm.getComponent().setBorder(BorderFactory.createEmptyBorder(UIUtils.sysScale(5), 0, UIUtils.sysScale(3), 0));
        fontsForm.getComponent().revalidate();
        return fontsForm.getComponent();
    }

    @Override
    protected void doOKAction() {
        new WriteActionRunner() {
            @Override
            public void run() {
                String errorMessage = null;

                try {
                    // Creating the directory sits in the outer try, so a failure here skips every
                    // copy and reports the directory message.
                    VirtualFile fontsDir = PluginUtil.createFacetFontsDir(facet);

                    final List<VirtualFile> fontFiles = Lists.newLinkedList();
                    for (final File fontFile : fontsForm.getFontFiles()) {
                        try {
                            // Each file is copied under its own name; findOrCreateChildData reuses
                            // an existing child of that name, so its contents are overwritten.
                            VirtualFile outFontFile = fontsDir.findOrCreateChildData(this, fontFile.getName());
                            outFontFile.setWritable(true);
                            final OutputStream os = outFontFile.getOutputStream(this);
                            final FileInputStream fis = new FileInputStream(fontFile);
                            try {
                                ByteStreams.copy(fis, os);
                            } finally {
                                // A failure while closing the output stream lands in the per-file
                                // catch and keeps that file out of the VCS list; the input is
                                // closed quietly.
                                Closeables.close(os, false);
                                Closeables.closeQuietly(fis);
                            }
                            fontFiles.add(outFontFile);
                        } catch (Exception e) {
                            errorMessage = "Cannot merge font " + fontFile.getName();
                            LOG.warn(errorMessage, e);
                        }
                    }

                    // Only files copied without an exception are added to version control.
                    PluginUtil.addVFilesToVcs(facet.getModule().getProject(), fontFiles);
                } catch (Exception e) {
                    // Replaces any per-file message.
                    errorMessage = "Cannot create fonts directory " + defaultPath;
                }

                // Copied to a final local so the anonymous classes below can read it; null means
                // every step succeeded.
                final String message = errorMessage;
                // The result dialog is not shown from inside the write action; it is posted
                // through a PooledTask and then a ConditionalLaterInvocator.
                new PooledTask() {
                    @Override
                    public void run() {
                        new ConditionalLaterInvocator() {
                            @Override
                            public void execute() {
                                if (message != null) {
                                    Messages.showErrorDialog(message, "Fonts Import Error");
                                } else {
                                    Messages.showMessageDialog("Fonts are successfully imported.", "Fonts Import", null);
                                }
                            }
                        }.start();
                    }
                }.execute();
            }
        }.start();

        // The base OK action runs after the runner is started; the outcome is reported only
        // through the result dialog.
        super.doOKAction();
    }
}
