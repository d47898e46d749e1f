/*
 * Builds the workbench view for one bundle: a canvas with its toolbar and, when the layer-info
 * pane is shown, an east column that splits a layer-info form above a tabbed set of forms (assets,
 * colors, fonts, layers) with a shared search/import bar under them. The constructor points the
 * shared WorkbenchInfo at this bundle's project model and builds both halves. It then arranges
 * them according to the saved user preference and subscribes to the event buses. Tab changes are
 * routed through the forms map from tab component to form, which drives search, view mode and the
 * import button. Disposal unregisters listeners and resets the shared WorkbenchInfo only once.
 */
package io.midemex.idea.plugin.workbench.ui;

import com.google.common.collect.Maps;
import com.google.common.eventbus.Subscribe;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.ui.JBSplitter;
import com.intellij.ui.TabbedPaneWrapper;
import com.intellij.ui.components.JBPanel;

import icons.MidemexIcons;

import io.midemex.idea.plugin.Midemex;
import io.midemex.idea.plugin.Theme;
import io.midemex.idea.plugin.common.ui.model.BundleModel;
import io.midemex.idea.plugin.common.ui.model.ProjectModel;
import io.midemex.idea.plugin.event.application.SettingsChanged;
import io.midemex.idea.plugin.event.editor.LayerSelectionChanged;
import io.midemex.idea.plugin.model.api.Bundle;
import io.midemex.idea.plugin.model.api.BundleData;
import io.midemex.idea.plugin.model.api.Layer;
import io.midemex.idea.plugin.service.UIController;
import io.midemex.idea.plugin.service.UserPreferences;
import io.midemex.idea.plugin.toolwindow.MidemexManager;
import io.midemex.idea.plugin.util.AssetUtil;
import io.midemex.idea.plugin.workbench.WorkbenchInfo;
import io.midemex.idea.plugin.workbench.ui.font.FontTreeForm;
import io.midemex.idea.plugin.workbench.ui.layerinfo.LayerInfoFactory;
import io.midemex.idea.plugin.workbench.ui.layerinfo.LayerInfoForm;
import io.midemex.idea.plugin.workbench.ui.layertree.LayerTreeModel;
import io.midemex.idea.plugin.workbench.ui.layertree.LayersForm;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class WorkbenchPanel extends JPanel implements Disposable {

    /**
     * Preferred width in pixels of the east column; the -1 height leaves the height to the
     * BorderLayout.
     */
    private static final int EAST_PANEL_WIDTH = 230;

    private CanvasToolbarPanel toolbarPanel;
    private Canvas canvas;
    private BundleData bundleData;

    private LayerInfoForm layerInfoForm;
    private LayerTreeModel  treeModel; // model for layers tree

    private JPanel canvasPanel;
    private JPanel eastPanel;
    private JBSplitter splitter;

    private AssetsForm  assetsForm;
    private ColorsForm  colorsForm;
    private FontTreeForm fontTreeForm;
    private LayersForm  layersForm;

    /**
     * Maps each tab's component back to its form, so that the tabbed pane's selected component can
     * be turned into the form that handles search, import, view mode and emptiness; it is filled
     * in createControlTabbedPane.
     */
    private Map<Component, WorkbenchForm> forms = Maps.newHashMapWithExpectedSize(4);

    private ImportToolbarForm importToolbarForm;
    private TabbedPaneWrapper tabbedPane;

    private BundleModel bundleModel;
    private Project project;
    private ProjectModel  projectModel;
    private WorkbenchInfo info;

    public WorkbenchPanel(Project project, BundleModel bundleModel) {
        super(new BorderLayout());

        this.project = project;
        this.bundleModel = bundleModel;
        bundleData = bundleModel.getBundle().getData();

        // Looks up the project model that owns this bundle's project. The shared info, the info
        // panel and the font form all receive it, so it must be set before any of them are
        // created.
        projectModel = UIController.getInstance(project).getProject(getBundle().getProject());

        // WorkbenchInfo holds references to required model data
        info = MidemexManager.getInstance(project).getWorkbenchInfo();
        info.setBundleModel(projectModel, bundleModel);

        canvas = new Canvas(this.project, bundleModel);
        // Registered as a child disposable so the canvas is disposed together with this panel.
        Disposer.register(this, canvas);

        // Both halves are built before initLayerInfo, which only arranges canvasPanel and
        // eastPanel. Building eastPanel also creates layersForm and colorsForm, which
        // registerEvents subscribes afterwards.
        canvasPanel = createCanvas(canvas);
        eastPanel = createEastPanel();

        // With splitter still null here, a false preference takes the else branch and just adds
        // canvasPanel; a true one wraps both halves in a splitter.
        initLayerInfo(UserPreferences.getInstance().getPrefs().isLayerInfoVisible());

        registerEvents();
    }

    public LayerTreeModel getTreeModel() {
        return treeModel;
    }

    private Bundle getBundle() {
        return bundleModel.getBundle();
    }

    public void registerEvents() {
        // This panel's own handlers (layer selection and settings changes) go on the project bus,
        // and the panel is also put on the application-wide Midemex bus; unregisterEvents mirrors
        // each call here.
        MidemexManager.registerEventListener(project, this);
        if (colorsForm != null)
            MidemexManager.registerEventListener(project, colorsForm);
        MidemexManager.registerEventListener(project, layersForm);
        Midemex.registerEventListener(this);
    }

    public void unregisterEvents() {
        MidemexManager.unregisterEventListener(project, this);
        if (colorsForm != null)
            MidemexManager.unregisterEventListener(project, colorsForm);
        MidemexManager.unregisterEventListener(project, layersForm);
        Midemex.unregisterEventListener(this);
    }

    private JPanel createCanvas(Canvas canvas) {
        JPanel contentPane = new JPanel(new BorderLayout());
        toolbarPanel = new CanvasToolbarPanel(project, bundleModel, canvas.getCanvasPane());
        contentPane.add(toolbarPanel, BorderLayout.NORTH);
        contentPane.add(canvas, BorderLayout.CENTER);

        return contentPane;
    }

    private JPanel createEastPanel() {
        // A vertical splitter: the layer-info form sits on top with 65% of the height, and the
        // tabbed forms sit below.
        JBSplitter splitter = new JBSplitter(true);
        splitter.setBorder(null);
        splitter.setFirstComponent(createInfoPanel());
        splitter.setSecondComponent(createControlTabbedPane());
        splitter.setProportion(0.65f);
        splitter.setResizeEnabled(true);

        JPanel eastPanel = new JPanel(new BorderLayout());
        final Dimension mainDimension = new Dimension(EAST_PANEL_WIDTH, -1);
        eastPanel.setPreferredSize(mainDimension);
        eastPanel.add(splitter, BorderLayout.CENTER);
        eastPanel.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, Theme.getSeparatorColor()));

        return eastPanel;
    }

    private JComponent createControlTabbedPane() {
        // Cleared so that the map holds only the components of the tabs created below.
        forms.clear();
        tabbedPane = new TabbedPaneWrapper(this);

        // Both callbacks resolve the selected tab's form at the moment they are called, so search
        // and import act on whichever tab is showing; a tab without a mapped form ignores both.
        this.importToolbarForm = new ImportToolbarForm(new ImportToolbarForm.ImportListener() {
            @Override
            public void onSearch(String text) {
                Component selectedComponent = tabbedPane.getSelectedComponent();
                WorkbenchForm form = forms.get(selectedComponent);
                if (form != null)
                    form.searchAction(text);
            }
            @Override
            public void onImport() {
                Component selectedComponent = tabbedPane.getSelectedComponent();
                WorkbenchForm form = forms.get(selectedComponent);
                if (form != null)
                    form.importAction();
            }
        });

        JBPanel panel = new JBPanel(new BorderLayout());
        panel.add(tabbedPane.getComponent(), BorderLayout.CENTER);
        panel.add(importToolbarForm.getComponent(), BorderLayout.SOUTH);

        // On each tab switch the newly shown form re-applies the search text already typed, the
        // shared info takes that form's view mode, and the import button is enabled only if the
        // form accepts imports.
        tabbedPane.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                Component selectedComponent = tabbedPane.getSelectedComponent();
                WorkbenchForm form = forms.get(selectedComponent);
                if (form != null) {
                    form.searchAction(importToolbarForm.getText());
                    info.setViewMode(form.getViewMode());
                    importToolbarForm.setImportable(form.isImportable());
                }
            }
        });

        List<Layer> assets = AssetUtil.getBundleAssets(bundleData);
        assetsForm = new AssetsForm(info, bundleModel, assets);
        Disposer.register(this, assetsForm);
        JComponent assetsComponent = assetsForm.getComponent();
        forms.put(assetsComponent, assetsForm);
        // Tabs show only an icon; the last argument is the tooltip text.
        tabbedPane.addTab("", MidemexIcons.ASSETS, assetsComponent, "Assets");

        colorsForm = new ColorsForm(project, bundleModel);
        JComponent colorsComponent = colorsForm.getComponent();
        forms.put(colorsComponent, colorsForm);
        tabbedPane.addTab("", MidemexIcons.COLORS, colorsComponent, "Colors");

        fontTreeForm = new FontTreeForm(project, projectModel, bundleModel);
        Disposer.register(this, fontTreeForm);
        JComponent fontsComponent = fontTreeForm.getComponent();
        forms.put(fontsComponent, fontTreeForm);
        tabbedPane.addTab("", MidemexIcons.FONTS, fontsComponent, "Fonts");

        // Built from the bundle data, kept in a field and exposed through getTreeModel as well as
        // passed to the layers form.
        this.treeModel = new LayerTreeModel(bundleData);
        layersForm = new LayersForm(project, bundleModel, treeModel);
        JComponent layersComponent = layersForm.getComponent();
        forms.put(layersComponent, layersForm);

        tabbedPane.addTab("", MidemexIcons.LAYERS, layersComponent, "Layers");

        // A second listener sets the search/import bar's visibility on every tab switch. It is
        // also run once below so that the tab selected at start gets the right state.
        tabbedPane.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                updateImportToolbar();
            }
        });
        updateImportToolbar();
        return panel;
    }

    private void updateImportToolbar() {
        WorkbenchForm selectedForm = forms.get(tabbedPane.getSelectedComponent());
        // The bar is visible only when the selected component maps to a form and that form reports
        // it is not empty.
        importToolbarForm.getComponent().setVisible(selectedForm != null && !selectedForm.isEmpty());
    }

    private JComponent createInfoPanel() {
        layerInfoForm = LayerInfoFactory.create(projectModel.getProject(), bundleModel, info);
        return layerInfoForm.getComponent();
    }

    public boolean isLayerInfoVisible() {
        // The splitter exists only while the info pane is shown, so its presence doubles as the
        // visibility flag.
        return splitter != null;
    }

    public void setLayerInfoVisible(boolean isVisible) {
        // Returns when nothing would change: hidden means splitter is null, so a request for false
        // gives true != false and returns, while a request for true gives true != true and
        // proceeds.
        if ((splitter == null) != isVisible) {
            return; // skip the same state
        }

        initLayerInfo(isVisible);
        revalidate();
        repaint();

        // The preference is stored only after an actual change.
        UserPreferences.getInstance().getPrefs().setShowLayerInfoPanel(isVisible);
    }

    /**
     * The visible branch moves canvasPanel into a new horizontal splitter, at 65/35 beside
     * eastPanel, in place of the bare canvas. The hidden branch drops the splitter and puts
     * canvasPanel back directly. eastPanel and its forms are kept across toggles and are not
     * rebuilt.
     */
    private void initLayerInfo(boolean isVisible) {
        if (isVisible) {
            splitter = new JBSplitter(false);
            splitter.setBorder(null);
            splitter.setFirstComponent(canvasPanel);
            splitter.setSecondComponent(eastPanel);
            splitter.setProportion(0.65f);
            splitter.setResizeEnabled(true);

            remove(canvasPanel);
            add(splitter, BorderLayout.CENTER);

        } else {
            if (splitter != null) {
                 remove(splitter);
                 splitter = null;
            }
           add(canvasPanel, BorderLayout.CENTER);
        }
    }

    public CanvasToolbarPanel getToolbarPanel() {
        return toolbarPanel;
    }

    @Subscribe
    public void layerPreviewChanged(LayerSelectionChanged event) {
        // Shows the selection carried by the event in the info form.
        layerInfoForm.update(event.getSelection());
    }


    @Subscribe
    public void settingsUpdated(SettingsChanged event) {
        // Refreshes only when the precise-units setting changed, using the current selection held
        // by the shared info.
        if (event.isPreciseUnitsCanged())
            layerInfoForm.update(info.getSelectedLayers());
    }

    public LayerInfoForm getLayerInfoForm() {
        return layerInfoForm;
    }

    public Canvas getCanvas() {
        return canvas;
    }

    public void projectUpdated() {
        // Refreshes the info form from the current selection and the font tree's text colors; it
        // does not rebuild the tabs.
        layerInfoForm.update(info.getSelectedLayers());
        fontTreeForm.updateTextColors();
    }

    @Override
    public void dispose() {
        // A null project marks the panel as already disposed, so a repeated dispose does nothing.
        if (project == null) {
            return;
        }

        unregisterEvents();

        // The shared WorkbenchInfo comes from the project manager and was pointed at this bundle
        // in the constructor, so it is reset once this panel's listeners are removed.
        info.reset();
        project = null;
    }

}
