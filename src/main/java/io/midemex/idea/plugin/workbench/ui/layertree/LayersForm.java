/*
 * Builds the layers panel: a tree over LayerTreeModel whose single LayerTreeCellRenderer serves as
 * renderer, editor and selection listener, inside a scroll pane with no horizontal scrollbar. Cell
 * widths depend on the viewport width and on row depth, so expanding, collapsing or resizing the
 * viewport calls redrawTree, which passes the new size to the renderer and drops the UI's cached
 * row sizes before repainting. Model selections arrive through an event bus subscription, and
 * search requests go to both the renderer and the model.
 */
package io.midemex.idea.plugin.workbench.ui.layertree;

import com.google.common.eventbus.Subscribe;
import com.intellij.ide.ui.laf.darcula.ui.DarculaTreeUI;
import com.intellij.openapi.project.Project;
import com.intellij.ui.treeStructure.Tree;
import com.intellij.util.ui.UIUtil;

import io.midemex.idea.plugin.common.ui.UIUtils;
import io.midemex.idea.plugin.common.ui.model.BundleModel;
import io.midemex.idea.plugin.event.editor.LayerSelectionChanged;
import io.midemex.idea.plugin.model.api.Layer;
import io.midemex.idea.plugin.service.BundleService;
import io.midemex.idea.plugin.workbench.ui.WorkbenchForm;

import java.awt.BorderLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.TreePath;

public class LayersForm extends WorkbenchForm {

    private JPanel mainPanel;
    private JScrollPane scrollPane;
    private Tree layerTree;
    private LayerTreeModel layerTreeModel;
    private LayerTreeCellRenderer cellRenderer;
    private MyTreeUI treeUI;

    public LayersForm(Project project, BundleModel bundleModel, LayerTreeModel layerTreeModel) {
        super(project, bundleModel);
        this.layerTreeModel = layerTreeModel;
        createUIComponents();
    }

    @Override
    public boolean isEmpty() {
        // Counts the root's filtered top-level layers.
        return (layerTreeModel.getChildCount(layerTreeModel.getRoot()) < 1);
    }

    @Override
    public JComponent getComponent() {
        return mainPanel;
    }

    private void createUIComponents() {
        layerTree = new Tree();
        treeUI = new MyTreeUI();
        layerTree.setUI(treeUI);
        treeUI.setLeftChildIndent(UIUtils.sysScale(8));
        // Set after setUI, because installing the UI loads the default indents; the renderer
        // subtracts these values when it computes cell widths.
        treeUI.setRightChildIndent(UIUtils.sysScale(8));

        layerTree.setModel(layerTreeModel);
        layerTree.setToggleClickCount(2);
        layerTree.setEditable(true);
        layerTree.setRootVisible(false);
        layerTree.setShowsRootHandles(true);

        //prevent autoscroll on node expand
        layerTree.setScrollsOnExpand(false);
        // Selecting a nested layer expands its ancestors, so selections that come from the model
        // become visible.
        layerTree.setExpandsSelectedPaths(true);

        layerTree.setLineStyleAngled();
        boolean visibilityEnabled = !BundleService.isArtboard(bundleModel.getBundle().getData());
        cellRenderer = new LayerTreeCellRenderer(project, visibilityEnabled);
        layerTree.setCellRenderer(cellRenderer);
        // The same object is renderer, editor and selection listener, so the editing state it
        // records is what its selection handler checks.
        layerTree.setCellEditor(cellRenderer);
        layerTree.addTreeSelectionListener(cellRenderer);
        // A row height of 0 lets each row take the height of its rendered component.
        layerTree.setRowHeight(0);

        layerTree.addTreeExpansionListener(new TreeExpansionListener() {
            @Override
            public void treeExpanded(TreeExpansionEvent event) {
                redrawTree();
            }

            @Override
            public void treeCollapsed(TreeExpansionEvent event) {
                redrawTree();
            }
        });

        layerTree.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                cellRenderer.updateEditorBackground(true);
            }

            @Override
            public void focusLost(FocusEvent e) {
                cellRenderer.updateEditorBackground(false);
            }
        });

        scrollPane = UIUtils.createScrollPane(layerTree, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER, false);
        scrollPane.setBorder(null);
        scrollPane.getViewport().addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                redrawTree();
            }
        });

        mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(scrollPane, BorderLayout.CENTER);
        UIUtils.setBackgroundForComponent(mainPanel, UIUtil.getListBackground());
    }

    private void redrawTree() {
        // The renderer gets the new size before the sizes are invalidated, so the cached row sizes
        // are recomputed with the new width.
        cellRenderer.updateRendererSize(scrollPane.getViewport().getSize());
        treeUI.invalidateSizeCache();
        layerTree.repaint();
    }

    @Subscribe
    public void modelSelectionChanged(LayerSelectionChanged e) {
        if (e.isSelectionEmpty()) {
            layerTree.clearSelection();
            return;
        }

        // let's select everything passed from model
        Set<TreePath> paths = new HashSet<>();
        // Each layer becomes a full path from the root, and the set drops duplicate paths.
        for (Layer layer : e.getSelection()) {
            paths.add(UIUtils.getPathToRoot(layer));
        }
        layerTree.setSelectionPaths(paths.toArray(new TreePath[paths.size()]));
    }

    @Override
    public void searchAction(String request) {
        // The search text is set first, so the structure change fired by applySearchFilter
        // repaints the names with the new highlighting.
        cellRenderer.setSearchText(request);
        if (this.layerTreeModel.applySearchFilter(request)) {
            // getRowCount is read on every pass, and expanding a row inserts its child rows right
            // after it, so newly shown rows are checked too and nested matches open level by
            // level.
            for (int i = 0; i < layerTree.getRowCount(); i++) {
                TreePath path = layerTree.getPathForRow(i);
                Object object = path.getLastPathComponent();
                if (object instanceof Layer) {
                    Layer layer = (Layer) object;
                    if (layer.isSearchMatch()) {
                        layerTree.expandPath(path);
                    }
                }
            }
            layerTree.revalidate();
            layerTree.repaint();
        }
    }

    @Override
    public boolean isImportable() {
        return false;
    }

    @SuppressWarnings("AccessStaticViaInstance")
    private class MyTreeUI extends DarculaTreeUI {
        public void invalidateSizeCache() {
            if (treeState != null) {
                // treeState is the BasicTreeUI layout cache; the null check covers the time before
                // it is created, and invalidating it makes the tree ask the renderer for row sizes
                // again.
                treeState.invalidateSizes();
            }
        }
    }

}
