/*
 * Builds the strip of toolbars above the workbench canvas: a zoom group on the left and a tool
 * group on the right, both acting on the shared CanvasPane and its info flags. Zoom actions change
 * the pane's scale and store a per-bundle zoom preset in user preferences. Toggle actions flip
 * atomic flags on the pane's info, post switch events through MidemexManager and refresh the right
 * toolbar. The panel subscribes to scale and toolbar events so that changes made elsewhere redraw
 * the matching toolbar. It is disposed together with the canvas pane, and disposal unregisters the
 * listener and clears the project, which many actions check before doing anything.
 */
package io.midemex.idea.plugin.workbench.ui;

import com.google.common.collect.Lists;
import com.google.common.eventbus.Subscribe;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionPopupMenu;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.actionSystem.ex.ComboBoxAction;
import com.intellij.openapi.ide.CopyPasteManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Disposer;
import com.intellij.ui.ColorPicker;
import com.intellij.ui.ColorUtil;

import icons.MidemexIcons;

import io.midemex.idea.plugin.PluginUtil;
import io.midemex.idea.plugin.Theme;
import io.midemex.idea.plugin.asset.ui.AssetsImportDialog;
import io.midemex.idea.plugin.common.ui.FontsMergeDialog;
import io.midemex.idea.plugin.common.ui.UIUtils;
import io.midemex.idea.plugin.common.ui.ZoomPreset;
import io.midemex.idea.plugin.common.ui.model.BundleModel;
import io.midemex.idea.plugin.common.ui.model.ProjectModel;
import io.midemex.idea.plugin.common.util.ActionUtil;
import io.midemex.idea.plugin.event.editor.MainToolbarEvent;
import io.midemex.idea.plugin.event.editor.RulerSwitchedEvent;
import io.midemex.idea.plugin.event.editor.ScaleChangedEvent;
import io.midemex.idea.plugin.event.editor.SpotsSwitchedEvent;
import io.midemex.idea.plugin.model.api.Platform;
import io.midemex.idea.plugin.service.UIController;
import io.midemex.idea.plugin.service.UserPreferences;
import io.midemex.idea.plugin.toolwindow.MidemexManager;
import io.midemex.idea.plugin.workbench.action.RulerPointAction;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.datatransfer.StringSelection;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.android.facet.AndroidFacet;
import org.jetbrains.annotations.NotNull;

/**
 * Both toolbars are built in the constructor before the panel is registered for events, so the
 * subscriber methods always find their toolbar fields set.
 */
public class CanvasToolbarPanel extends JPanel implements Disposable {
    /**
     * Set to null by dispose; actions that need it return early once it is null.
     */
    private Project project;
    private BundleModel bundleModel;
    private CanvasPane canvasPane;
    private ActionToolbar zoomToolbar;
    private ActionToolbar mainToolbar;

    public CanvasToolbarPanel(Project project, BundleModel bundleModel, CanvasPane canvasPane) {
        this.project = project;
        this.bundleModel = bundleModel;
        this.canvasPane = canvasPane;

        setLayout(new BorderLayout());

        createLeftToolbar();
        createRightToolbar();

        setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Theme.getSeparatorColor()));

        // Ties this panel's lifetime to the canvas pane, so disposing the pane also runs dispose
        // here and unregisters the event listener.
        Disposer.register(canvasPane, this);
        MidemexManager.registerEventListener(project, this);
    }

    /**
     * Called through the event bus when the canvas scale changes, so the zoom combo box re-runs
     * update and shows the new percentage.
     */
    @Subscribe
    public void onScaleChanged(ScaleChangedEvent event) {
        zoomToolbar.updateActionsImmediately();
    }

    /**
     * Lets other components ask for the right-hand toolbar to be refreshed, for example after
     * visibility conditions of its actions change.
     */
    @Subscribe
    public void onMainToolbarUpdate(MainToolbarEvent event) {
        mainToolbar.updateActionsImmediately();
    }

    private void createLeftToolbar() {

        // Manual zoom steps clear the stored zoom preset for this bundle, because the scale no
        // longer matches a fit mode; only the three fit actions store a preset.
        AnAction zoomInAction = new AnAction("Zoom In", "Zoom In", MidemexIcons.ZOOM_IN) {
            @Override
            public void actionPerformed(AnActionEvent e) {
                canvasPane.zoomIn(true);
                UserPreferences.getInstance().getPrefs().setCanvasZoomPreset(bundleModel.getId(), null);
            }
        };
        AnAction zoomOutAction = new AnAction("Zoom Out", "Zoom Out", MidemexIcons.ZOOM_OUT) {
            @Override
            public void actionPerformed(AnActionEvent e) {
                canvasPane.zoomOut(true);
                UserPreferences.getInstance().getPrefs().setCanvasZoomPreset(bundleModel.getId(), null);
            }
        };

        // Resets the scale to 1, shown as 100%, and clears the stored preset like the step zoom
        // actions.
        AnAction actualZoomAction = new AnAction("100%", "100%", null) {
            @Override
            public void actionPerformed(AnActionEvent e) {
                canvasPane.zoom(1, true);
                UserPreferences.getInstance().getPrefs().setCanvasZoomPreset(bundleModel.getId(), null);
            }
        };
        // Each fit action stores its ZoomPreset for this bundle's id, so the same fit mode can be
        // looked up from preferences for that bundle.
        AnAction fitAction = new AnAction("Fit", "Fit", null) {
            @Override
            public void actionPerformed(AnActionEvent e) {
                canvasPane.fitToScreen(true);
                UserPreferences.getInstance().getPrefs().setCanvasZoomPreset(bundleModel.getId(), ZoomPreset.FIT);
            }
        };
        AnAction fitWidthAction = new AnAction("Fit width", "Fit width", null) {
            @Override
            public void actionPerformed(AnActionEvent e) {
                canvasPane.fitWidth(true);
                UserPreferences.getInstance().getPrefs().setCanvasZoomPreset(bundleModel.getId(), ZoomPreset.FIT_WIDTH);
            }
        };
        AnAction fitHeightAction = new AnAction("Fit height", "Fit height", null) {
            @Override
            public void actionPerformed(AnActionEvent e) {
                canvasPane.fitHeight(true);
                UserPreferences.getInstance().getPrefs().setCanvasZoomPreset(bundleModel.getId(), ZoomPreset.FIT_HEIGHT);
            }
        };

        // The combo box shows the current scale as its text and opens a popup with the fixed zoom
        // choices.
        ComboBoxAction zoomInfoAction = new ComboBoxAction() {
            private DefaultActionGroup myItems;

            @Override
            public void update(AnActionEvent e) {
                // The scale is a fraction, so 1.25 becomes "125%" and 0.333 rounds to "33%".
                e.getPresentation().setText(Math.round(canvasPane.getInfo().scale.get()*100) + "%");
            }

            @NotNull
            @Override
            protected DefaultActionGroup createPopupActionGroup(JComponent button) {
                // The popup group is built once on first opening and the same instance is returned
                // on every later opening.
                if (myItems == null) {
                    myItems = ActionUtil.createActionGroup(actualZoomAction, fitAction, fitWidthAction, fitHeightAction);
                }
                return myItems;
            }
        };

        // Order in the toolbar is zoom out, current zoom combo, zoom in.
        zoomToolbar = ActionUtil.createActionToolbar(this, "zoomToolbar", true, true, zoomOutAction, zoomInfoAction, zoomInAction);
        add(zoomToolbar.getComponent(), BorderLayout.WEST);
    }

    private void createRightToolbar() {

        RulerPointAction rulerPointAction = new RulerPointAction(canvasPane, project);

        // Opens a popup of import choices under the button; it only works for projects that have
        // an Android facet.
        AnAction mergeAction = new AnAction("Import", "Import data", MidemexIcons.IMPORT) {
            @Override
            public void actionPerformed(AnActionEvent e) {
                if (project == null) return;

                if (!PluginUtil.hasAndroidFacet(project)) {
                    Messages.showMessageDialog("Assets import is available for properly built Android projects.", "Import", null);
                    return;
                }

                ActionPopupMenu mergeActionPopup = createMergeActionPopup(project, bundleModel);

                Component mergeButton = e.getInputEvent().getComponent();

                // The first show makes the popup lay itself out so its width is known; the second
                // show uses that width to place the popup's right edge at the button's right edge,
                // one pixel below the button.
                mergeActionPopup.getComponent().show(mergeButton, 0, mergeButton.getHeight());
                mergeActionPopup.getComponent().show(mergeButton, mergeButton.getWidth() - mergeActionPopup.getComponent().getWidth(), mergeButton.getHeight() + 1);
            }
        };
        // The toggle state is read straight from the pane's rulerEnabled flag, so it matches any
        // change made elsewhere.
        AnAction rulerAction = new ToggleAction("Ruler", "Ruler Tool", MidemexIcons.RULER) {

            @Override
            public boolean isSelected(AnActionEvent anActionEvent) {
                return canvasPane.getInfo().rulerEnabled.get();
            }

            @Override
            public void setSelected(AnActionEvent anActionEvent, boolean selected) {
                if (project == null) return;

                // getAndSet returns the previous value, so the event is posted and the toolbar
                // refreshed only when the flag really changes; the refresh matters because the
                // add-annotation action hides while the ruler is on.
                boolean oldVal = canvasPane.getInfo().rulerEnabled.getAndSet(selected);
                if (oldVal != selected) {
                    MidemexManager.postEvent(project, new RulerSwitchedEvent(selected));
                    mainToolbar.updateActionsImmediately();
                }
            }
        };

        // Shows the IDE color picker and copies the chosen color to the clipboard as an upper-case
        // hex string with a leading "#"; nothing is copied if the dialog returns null.
        AnAction colorPickerAction = new AnAction("Color Picker", "Color Picker", MidemexIcons.COLOR_PICKER) {
            @Override
            public void actionPerformed(AnActionEvent e) {
                // Uses the event's project rather than the field, so this action does not depend
                // on the panel's dispose state.
                Project project = e.getProject();
                JComponent root = PluginUtil.findRootComponent(project);

                if (root != null) {
                    Color color = ColorPicker.showDialog(root, "Color Picker", null, false, null, false);
                    if (color != null) {
                        StringSelection contents = new StringSelection("#" + ColorUtil.toHex(color).toUpperCase());
                        CopyPasteManager.getInstance().setContents(contents);
                    }
                }
            }
        };
        // Shows or hides annotation spots on the canvas; the icon is swapped to a pressed variant
        // on light themes to mark the on state.
        AnAction spotsAction = new ToggleAction("Annotations", "Annotations", MidemexIcons.SPOTS) {
            @Override
            public boolean isSelected(AnActionEvent e) {
                boolean showSpots = canvasPane.getInfo().showSpots.get();
                updateIcon(e.getPresentation(), showSpots);
                return showSpots;
            }

            @Override
            public void setSelected(AnActionEvent e, boolean selected) {
                if (project == null) return;

                // The event is posted only on a real change, but the toolbar is refreshed every
                // time so the add-annotation action's visibility follows the spots flag.
                boolean oldVal = canvasPane.getInfo().showSpots.getAndSet(selected);
                if (oldVal != selected) {
                    updateIcon(e.getPresentation(), selected);
                    MidemexManager.postEvent(project, new SpotsSwitchedEvent(selected));
                }
                mainToolbar.updateActionsImmediately();
            }

            private void updateIcon(Presentation presentation, boolean selected) {
                // On a dark background the icon is left as it is and the normal toggle look shows
                // the state.
                if (ColorUtil.isDark(Theme.getBackgroundColor())) return;
                Icon newIcon = selected ? MidemexIcons.SPOTS_PRESSED : MidemexIcons.SPOTS;
                if (presentation.getIcon() != newIcon) {
                    presentation.setIcon(newIcon);
                }
            }
        };
        // Arms or disarms adding a new annotation by clicking the canvas; the pane's info holds
        // the state.
        AnAction addSpotAction = new ToggleAction("Add annotation", "Add annotation", MidemexIcons.ADD) {
            @Override
            public void update(AnActionEvent e) {
                if (project == null) return;
                ProjectModel projectModel = UIController.getInstance(project).getCurrentProject();
                // Visible only when a current project exists, its role allows annotating, spots
                // are shown and the ruler is off.
                e.getPresentation().setVisible(projectModel != null && projectModel.getRole().canAnnotate() && canvasPane.getInfo().showSpots.get() && !canvasPane.getInfo().rulerEnabled.get());
                super.update(e);
            }

            @Override
            public boolean isSelected(AnActionEvent anActionEvent) {
                return canvasPane.getInfo().addSpot.get();
            }

            @Override
            public void setSelected(AnActionEvent anActionEvent, boolean selected) {
                canvasPane.getInfo().enableAddSpot(selected);
            }
        };

        // Shown only while the layer information panel is hidden; clicking it shows the panel and
        // refreshes the toolbar so the button hides again.
        AnAction showLayerInfoAction = new AnAction("Show Layer Information Panel", "Show Layer Information Panel", MidemexIcons.DOUBLE_ARROW_LEFT) {
            @Override
            public void update(AnActionEvent e) {
                if (project == null) return;
                e.getPresentation().setVisible(!MidemexManager.getInstance(project).getToolWindowForm().getWorkbench().isLayerInfoVisible());
                super.update(e);
            }

            @Override
            public void actionPerformed(AnActionEvent e) {
                if (project == null) return;

                MidemexManager.getInstance(project).getToolWindowForm().getWorkbench().setLayerInfoVisible(true);
                mainToolbar.updateActionsImmediately();
            }
        };

        // The separator puts the layer-info button apart from the canvas tools.
        mainToolbar = ActionUtil.createActionToolbar(this, "canvasRightToolbar", true, true, addSpotAction, spotsAction, rulerAction, rulerPointAction, colorPickerAction, mergeAction, ActionUtil.SEPARATOR, showLayerInfoAction);
        add(mainToolbar.getComponent(), BorderLayout.EAST);
    }

    /**
     * Builds the import popup for the given bundle: "Import Assets" is always present, and Android
     * bundles also get colors, fonts and theme entries, so the popup holds one or four actions.
     */
    private ActionPopupMenu createMergeActionPopup(Project project, BundleModel bundleModel) {
        java.util.List<AnAction> importActions = Lists.newArrayList();
        importActions.add(new AnAction("Import Assets") {
            @Override
            public void actionPerformed(AnActionEvent e) {
                AssetsImportDialog.showDialog(project, bundleModel.getBundle(), Collections.emptySet());
            }
        });
        if (bundleModel.getBundle().getType() == Platform.android) {
            importActions.add(new AnAction("Import Colors") {
                @Override
                public void actionPerformed(AnActionEvent e) {
                    new ColorsManager(project, bundleModel.getBundle()).showDialog();
                }
            });

            importActions.add(new AnAction("Import Fonts") {
                @Override
                public void actionPerformed(AnActionEvent e) {
                    ProjectModel projectModel = UIController.getInstance(project).getCurrentProject();
                    // Stops with a message when the design has no font files, before the user is
                    // asked to pick an Android facet.
                    if (!UIUtils.bundleHasFontFiles(projectModel, bundleModel)) {
                        Messages.showMessageDialog("The design does not have font files to import.", "Import Fonts", null);
                        return;
                    }

                    AndroidFacet facet = UIUtils.chooseAndroidFacet(project);
                    // Nothing happens when no facet is chosen.
                    if (facet == null) return;

                    new FontsMergeDialog(facet, bundleModel).show();
                }
            });

            importActions.add(new AnAction("Add Theme") {
                @Override
                public void actionPerformed(AnActionEvent e) {
                    // Looks up the project model that owns this bundle; the styles dialog opens
                    // only when that model and its project are both present.
                    ProjectModel projectModel = UIController.getInstance(project).getProject(bundleModel.getBundle().getProject());
                    if (projectModel != null && projectModel.getProject() != null) {
                        StylesManager stylesManager = new StylesManager(project, projectModel);
                        stylesManager.showDialog();
                    }
                }
            });

        }

        AnAction[] actions = new AnAction[importActions.size()];
        return ActionUtil.createActionPopup("mergeActionGroup", importActions.toArray(actions));
    }

    @Override
    public void dispose() {
        // Running twice is harmless: the second call sees the cleared project and returns.
        if (project == null) return;
        MidemexManager.unregisterEventListener(project, this);
        project = null;
    }
}
