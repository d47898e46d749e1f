/*
 * Lists a bundle's asset layers and keeps the list selection in two-way sync with the workbench
 * layer selection. User changes in the list become selectionChanged calls on the workbench info.
 * LayerSelectionChanged events from the project event bus rebuild the list selection. The
 * skipSelectionEvents flag guards both directions, so neither side's update echoes back into the
 * other. Search does not filter rows; it passes the text to the cell renderer and scrolls to the
 * first match.
 */
package io.midemex.idea.plugin.workbench.ui;

import com.google.common.eventbus.Subscribe;
import com.intellij.ui.components.JBList;
import com.intellij.util.ui.UIUtil;

import io.midemex.idea.plugin.asset.ui.AssetsImportDialog;
import io.midemex.idea.plugin.common.ui.AssetCellForm;
import io.midemex.idea.plugin.common.ui.UIUtils;
import io.midemex.idea.plugin.common.ui.model.BundleModel;
import io.midemex.idea.plugin.event.editor.LayerSelectionChanged;
import io.midemex.idea.plugin.model.ViewMode;
import io.midemex.idea.plugin.model.api.Layer;
import io.midemex.idea.plugin.toolwindow.MidemexManager;
import io.midemex.idea.plugin.workbench.WorkbenchInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.lang.StringUtils;

public class AssetsForm extends WorkbenchForm {

    private JPanel mainPanel;
    private JScrollPane scrollPane;
    private JList<Layer> assetsList;

    /**
     * Lowercased search text handed to every rendered cell; it is null until the first search.
     */
    private String searchText;
    /**
     * Set while either sync direction is pushing its own change, so the listener or subscriber
     * that change triggers returns at once.
     */
    private volatile boolean skipSelectionEvents;

    private WorkbenchInfo info;

    public AssetsForm(WorkbenchInfo info, BundleModel bundleModel, List<Layer> assets) {
        super(info.getProject(), bundleModel);
        this.info = info;

        assetsList = new JBList<>();
        assetsList.setBorder(null);
        assetsList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        assetsList.setListData(assets.toArray(new Layer[0]));
        assetsList.setCellRenderer(new ListCellRenderer() {
            // One cell form is refilled and returned for every row, so all rows are painted from
            // the same component.
            private AssetCellForm template = new AssetCellForm(project);

            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean hasFocus) {
                Layer item = (Layer) value;
                template.setAsset(bundleModel, item, isSelected, searchText);
                return template.getComponent();
            }
        });
        assetsList.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Intermediate events during a mouse drag are ignored; only the settled selection
                // is synced.
                if (e.getValueIsAdjusting()) {
                    return;
                }
                if (skipSelectionEvents) {
                    return;
                }
                Set<Layer> newSelection = new HashSet<>();
                for (Layer val : assetsList.getSelectedValuesList()) {
                    newSelection.add(val);
                }

                Set<Layer> selected = new HashSet<>();
                selected.addAll(info.getSelectedLayers());

                // Diffs the list selection against the workbench selection. For example, list
                // {A,B} against workbench {B,C} gives toSelect {A} and toRemove {C}, and B is left
                // untouched.
                Set<Layer> toSelect = new HashSet<>();
                toSelect.addAll(newSelection);
                toSelect.removeAll(selected);

                Set<Layer> toRemove = new HashSet<>();
                toRemove.addAll(selected);
                toRemove.removeAll(newSelection);

                // The same selectionChanged call serves both the layers to add and the layers to
                // remove, with shiftDown set true around both loops and reset after. The skip flag
                // makes this form's own subscriber return early if those calls publish a selection
                // event.
                WorkbenchInfo.shiftDown.set(true);
                skipSelectionEvents = true;
                for (Layer layer : toSelect) {
                    info.selectionChanged(layer);
                }
                for (Layer layer : toRemove) {
                    info.selectionChanged(layer);
                }
                skipSelectionEvents = false;
                WorkbenchInfo.shiftDown.set(false);

            }
        });
        scrollPane = UIUtils.createScrollPane(assetsList, 20, 31, false);
        scrollPane.setBorder(null);

        mainPanel = new JPanel(new BorderLayout());

        mainPanel.add(scrollPane, BorderLayout.CENTER);
        UIUtils.setBackgroundForComponent(mainPanel, UIUtil.getListBackground());

        // This registration delivers LayerSelectionChanged events to onSelectionChanged; dispose
        // removes it.
        MidemexManager.registerEventListener(info.getProject(), this);
    }

    @Override
    public boolean isEmpty() {
        return assetsList.getModel().getSize() < 1;
    }

    @Override
    public JComponent getComponent() {
        return mainPanel;
    }

    /**
     * Clears the list selection, then selects every row that equals an asset-type layer in the
     * event; null and non-asset layers are skipped. The lowest matched row is scrolled into view.
     * For example, matches at rows 4 and 9 select both and scroll to row 4.
     */
    @Subscribe
    public void onSelectionChanged(LayerSelectionChanged event) {
        if (skipSelectionEvents) {
            return;
        }
        // Set before clearing so the list's own listener ignores the selection events fired by
        // clearing and re-adding rows.
        skipSelectionEvents = true;
        int firstIndex = -1;
        assetsList.getSelectionModel().clearSelection();
        ListModel dm = assetsList.getModel();
        for (int i = 0; i < dm.getSize(); i++) {
            for (Layer layer : event.getSelection()) {
                if (layer != null && layer.getType() == Layer.Type.asset) {
                    if (layer.equals(dm.getElementAt(i))) {
                        assetsList.getSelectionModel().addSelectionInterval(i, i);
                        if (firstIndex == -1) {
                            firstIndex = i;
                        }
                    }
                }
            }
        }

        if (firstIndex != -1) {
            assetsList.ensureIndexIsVisible(firstIndex);
        }
        skipSelectionEvents = false;
        assetsList.revalidate();
        assetsList.repaint();
    }

    @Override
    public void searchAction(String request) {
        // Null becomes an empty string. Matching is case-insensitive because both the search text
        // and each name are lowercased.
        searchText = request != null ? request.toLowerCase() : "";
        if (!StringUtils.isEmpty(searchText)) {
            // Only the first row whose name contains the text is scrolled to; later matches are
            // not visited.
            for (int i = 0; i < assetsList.getModel().getSize(); i++) {
                Layer item = assetsList.getModel().getElementAt(i);
                if (item.getName().toLowerCase().contains(searchText)) {
                    assetsList.scrollRectToVisible(assetsList.getCellBounds(i, i));
                    break;
                }
            }
        }

        // Runs even for empty text, so cells drawn with the previous search text are redrawn.
        assetsList.revalidate();
        assetsList.repaint();
    }

    @Override
    public void importAction() {
        AssetsImportDialog.showDialog(project, bundleModel.getBundle(), Collections.emptySet());
    }

    @Override
    public ViewMode getViewMode() {
        return ViewMode.ASSETS;
    }

    @Override
    public void dispose() {
        // Repeated dispose calls return here, so the listener is unregistered only once.
        if (isDisposed()) {
            return;
        }
        MidemexManager.unregisterEventListener(info.getProject(), this);
        super.dispose();
    }
}
