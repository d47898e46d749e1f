/*
 * Shows the bundle's colors as a sorted list and ties it to the canvas. Hovering a row highlights
 * the layers that use that color through the shared WorkbenchInfo, leaving the list clears it, and
 * a double-click copies the color code. Searching passes the text to the renderer and scrolls to
 * the first matching name. When a text layer is previewed through the event bus, rows whose color
 * matches the layer's text style colors become selected. setColors must run after projectModel is
 * set, because it builds the renderer from it.
 */
package io.midemex.idea.plugin.workbench.ui;

import com.google.common.collect.Sets;
import com.google.common.eventbus.Subscribe;
import com.intellij.openapi.ide.CopyPasteManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.ui.components.JBList;
import com.intellij.util.ui.UIUtil;

import io.midemex.idea.plugin.PluginUtil;
import io.midemex.idea.plugin.Midemex;
import io.midemex.idea.plugin.common.ui.UIUtils;
import io.midemex.idea.plugin.common.ui.model.BundleModel;
import io.midemex.idea.plugin.common.ui.model.ProjectModel;
import io.midemex.idea.plugin.event.editor.LayerPreviewChanged;
import io.midemex.idea.plugin.model.api.ColorItem;
import io.midemex.idea.plugin.model.api.Layer;
import io.midemex.idea.plugin.model.api.TextStyleRange;
import io.midemex.idea.plugin.service.UIController;
import io.midemex.idea.plugin.toolwindow.MidemexManager;
import io.midemex.idea.plugin.util.AssetUtil;
import io.midemex.idea.plugin.workbench.WorkbenchInfo;

import java.awt.BorderLayout;
import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ScrollPaneConstants;

import org.apache.commons.lang.StringUtils;

public class ColorsForm extends WorkbenchForm {
    private JPanel mainPanel;
    private JScrollPane scrollPane;
    private JList colorsList;
    private ColorListCellRenderer renderer;
    private WorkbenchInfo info;
    private ProjectModel projectModel;

    public ColorsForm(Project project, BundleModel bundleModel) {
        super(project, bundleModel);

        info = MidemexManager.getInstance(project).getWorkbenchInfo();
        colorsList = new JBList();
        // Must come before setColors, which passes this model to the renderer.
        projectModel = UIController.getInstance(this.project).getProject(bundleModel.getBundle().getProject());

        setColors(project, bundleModel.getBundle().getData().getColors());

        colorsList.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                // locationToIndex returns -1 for an empty list, which clears the highlight.
                highlightColorLayers(colorsList.locationToIndex(e.getPoint()));
            }
        });

        colorsList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseExited(MouseEvent e) {
                highlightColorLayers(-1);
            }
        });

        scrollPane = UIUtils.createScrollPane(colorsList, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER, false);
        scrollPane.setBorder(null);

        mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(scrollPane, BorderLayout.CENTER);
        UIUtils.setBackgroundForComponent(mainPanel, UIUtil.getListBackground());
    }

    /**
     * Collects the layers named by the color's usage ids and hands them to WorkbenchInfo as the
     * highlighted set; an index outside the list clears the highlight with null.
     */
    private void highlightColorLayers(int colorIndex) {
        ListModel model = colorsList.getModel();

        if (colorIndex < 0 || colorIndex >= model.getSize()) {
            info.setHighlightedLayers(null);
            return;
        }

        Set<Layer> layers = Sets.newHashSet();

        ColorItem item = (ColorItem) model.getElementAt(colorIndex);

        if (item != null && item.getUsages() != null) {
            for (String layerId : item.getUsages()) {
                // Usage ids with no matching layer in the bundle are skipped, so the set can be
                // smaller than the usage list or empty.
                Layer layer = AssetUtil.findLayerById(bundleModel.getBundle(), layerId);
                if (layer != null) {
                    layers.add(layer);
                }
            }
        }

        info.setHighlightedLayers(layers);
    }

    @Override
    public boolean isEmpty() {
        return colorsList.getModel().getSize() < 1;
    }

    @Override
    public void importAction() {
        if (PluginUtil.hasAndroidFacet(project)) {
            new ColorsManager(project, bundleModel.getBundle()).showDialog();
        } else {
            Midemex.notify("Generate colors.xml feature is available for properly built Android projects", MessageType.WARNING);
        }
    }

    @Override
    public void searchAction(final String request) {
        // The renderer gets the text even when it is empty, so the highlight is cleared on an
        // empty request.
        renderer.setSearchText(request);

        // Scrolls only to the first row whose color name contains the request, ignoring case; no
        // selection is changed.
        if (!StringUtils.isEmpty(request)) {
            for (int i = 0; i < colorsList.getModel().getSize(); i++) {
                ColorItem item = (ColorItem) colorsList.getModel().getElementAt(i);
                final String color = AssetUtil.getColorName(projectModel.getProject(), item.getColor()).toLowerCase();
                if (color.contains(request.toLowerCase())) {
                    colorsList.scrollRectToVisible(colorsList.getCellBounds(i, i));
                    break;
                }
            }
        }
        // Repainting is needed because the renderer's search text changed while the list data did
        // not.
        colorsList.revalidate();
        colorsList.repaint();
    }

    @Override
    public JComponent getComponent() {
        return mainPanel;
    }

    /**
     * Sets colors to colors list.
     *
     * @param bundleColors a java.util.List with colors for setup.
     */
    private void setColors(Project project, final List<ColorItem> bundleColors) {
        // The list is copied before sorting so the bundle's own color list keeps its order;
        // sorting uses ColorItem's natural ordering.
        final List<ColorItem> colors = new ArrayList<ColorItem>(bundleColors);
        Collections.sort(colors);

        colorsList.setListData(colors.toArray());
        // The renderer's web flag is on when the project has no Android facet.
        renderer = new ColorListCellRenderer(projectModel, !PluginUtil.hasAndroidFacet(project));
        colorsList.setCellRenderer(renderer);
        colorsList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    int index = colorsList.locationToIndex(e.getPoint());
                    // A double-click on an empty list gives -1 and is ignored.
                    if (index < 0) return;
                    ColorItem item = (ColorItem) colorsList.getModel().getElementAt(index);
                    StringSelection contents = new StringSelection(item.getColorString());
                    CopyPasteManager.getInstance().setContents(contents);

                    String colorName = " \"" + AssetUtil.getColorName(projectModel.getProject(), item.getColor()) + "\" ";
                    Midemex.notify("Color" + colorName + "code copied to clipboard", MessageType.INFO);
                }
            }
        });
    }

    @Subscribe
    public void layerPreviewChanged(LayerPreviewChanged previewEvent) {

        Layer layer = previewEvent.getLayer();
        if (layer == null) return;
        if (layer.getText() == null) return;
        if (layer.getText().getTextStyleRange() == null) return;
        if (layer.getText().getTextStyleRange().isEmpty()) return;

        // The old selection is cleared only once a text layer with styles is known, so several
        // rows can then be selected together.
        colorsList.clearSelection();

        ListModel listModel = colorsList.getModel();

        for (int row = 0; row < listModel.getSize(); row++) {
            ColorItem item = (ColorItem) listModel.getElementAt(row);
            String colorInfo = item.getColorString();
            if (colorInfo == null) continue;
            for (TextStyleRange styleRange : layer.getText().getTextStyleRange()) {
                if (styleRange.getTextStyle() == null) continue;
                if (styleRange.getTextStyle().getColor() == null) continue;
                String colorCode = styleRange.getTextStyle().getColor().getColorString();
                // Prefix match ignoring case: an item string "#ab12cd80" is selected by a style
                // color "#AB12CD", because after lower-casing the item string starts with the
                // style string.
                if (colorInfo.toLowerCase().startsWith(colorCode.toLowerCase())) {
                    colorsList.addSelectionInterval(row, row);
                }
            }
        }
    }
}
