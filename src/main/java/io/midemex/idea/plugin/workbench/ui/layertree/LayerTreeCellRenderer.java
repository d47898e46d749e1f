/*
 * Draws and edits each layer row with two reusable forms: rendererForm is refilled for every
 * painted row, while editorForm is the live cell that carries the visibility checkbox and
 * double-click listeners. Starting an edit records the layer, row and tree and arms isUserAction,
 * so the next selection event goes to the workbench and later ones are ignored until another edit
 * begins. The viewport size from updateRendererSize sets each cell's preferred width.
 */
package io.midemex.idea.plugin.workbench.ui.layertree;

import com.intellij.openapi.project.Project;

import icons.MidemexIcons;

import io.midemex.idea.plugin.common.ui.UIUtils;
import io.midemex.idea.plugin.event.editor.InvalidateEvent;
import io.midemex.idea.plugin.model.api.Layer;
import io.midemex.idea.plugin.toolwindow.MidemexManager;
import io.midemex.idea.plugin.util.AssetUtil;
import io.midemex.idea.plugin.workbench.ui.LayerCellForm;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.AbstractCellEditor;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

public class LayerTreeCellRenderer extends AbstractCellEditor implements TreeCellRenderer, TreeCellEditor, TreeSelectionListener {

    /**
     * Shared by every rendered row: the tree paints the returned component and then refills the
     * same form for the next row, so it must not hold per-row state.
     */
    private LayerCellForm rendererForm = new LayerCellForm();
    private LayerCellForm editorForm = new LayerCellForm();
    private JPanel placeholder = new JPanel();

    private boolean checkEnabled;
    private String searchText;

    private JTree tree;
    /**
     * editingLayer, editingRow and tree are set only in getTreeCellEditorComponent, so the editor
     * listeners act on whichever cell was edited most recently.
     */
    private Layer editingLayer;
    private int editingRow;

    /**
     * Selection listener is invoked on every move on selection by mouse or keyboard.
     * This flag helps us to ensure that we forward selection changes only on user events.
     */
    private boolean isUserAction;

    private Project project;
    private Dimension viewportSize = new Dimension(1, 1);

    public LayerTreeCellRenderer(Project project, boolean checkEnabled) {
        this.project = project;
        this.checkEnabled = checkEnabled;

        if (checkEnabled) {
            // Registered only when visibility may be toggled; the checkbox state is written
            // straight into the layer, and then an InvalidateEvent is posted for the project.
            editorForm.addCheckBoxListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    AbstractButton abstractButton = (AbstractButton) e.getSource();
                    editingLayer.setVisible(abstractButton.getModel().isSelected());
                    MidemexManager.postEvent(LayerTreeCellRenderer.this.project, new InvalidateEvent());
                }
            });
        }
        editorForm.addTextListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                // Only double left clicks on the name toggle the row, and only for layers with
                // children; a null path means the row no longer exists.
                if (!UIUtils.isDoubleLeftClick(e)) return;

                if (editingLayer.getLayers().isEmpty()) return;

                TreePath path = tree.getPathForRow(editingRow);
                if (path == null) return;

                if (tree.isCollapsed(path)) {
                    tree.expandPath(path);
                } else {
                    tree.collapsePath(path);
                }
            }
        });
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        if (value instanceof Layer) {
            Layer layer = (Layer) value;
            setupForm(rendererForm, tree, layer, selected, expanded, leaf, row);
            return rendererForm.getComponent();
        }

        // non-layer values (the root) get a plain label
        return new JLabel("root");
    }

    @Override
    public Object getCellEditorValue() {
        return editingLayer;
    }

    @Override
    public Component getTreeCellEditorComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row) {
        if (!(value instanceof Layer)) return new JLabel("root");

        Layer layer = (Layer) value;

        editingLayer = layer;
        editingRow = row;
        this.tree = tree;
        // Arms valueChanged so that the next selection event is forwarded to the workbench once.
        isUserAction = true;

        // Passes selected as true because the edited cell is drawn as the selected one;
        // updateEditorBackground does the same.
        setupForm(editorForm, tree, layer, true, expanded, leaf, row);

        return editorForm.getComponent();
    }

    private void setupForm(LayerCellForm form, JTree tree, Layer layer, boolean selected, boolean expanded, boolean leaf, int row) {
        String layerName = layer.getName();
        layerName = UIUtils.formatSearchHtml(layerName, searchText);
        form.setName(layerName, leaf || !layer.isVisible());
        form.updateBackground(selected, tree.isFocusOwner());
        form.setVisibility(layer.isVisible());
        // The checkbox is usable only when visibility editing is enabled and the layer is not a
        // smart object layer.
        form.setVisibilityEnabled(checkEnabled && !AssetUtil.isSmartObjectLayer(layer));
        // Leaves get an icon by type, with the generic layers icon for other types; sections and
        // leaves with no type get the empty icon.
        if (leaf) {
            if (layer.getType() != null) {
                switch (layer.getType()) {
                    case shapeLayer:
                        form.setIcon(MidemexIcons.LAYER_VECTOR);
                        break;
                    case textLayer:
                        form.setIcon(MidemexIcons.LAYER_TEXT);
                        break;
                    case asset:
                        form.setIcon(MidemexIcons.LAYER_IMAGE);
                        break;
                    default:
                        form.setIcon(MidemexIcons.LAYERS_ICON);
                        break;
                }
            } else {
                form.setIcon(MidemexIcons.EMPTY_ICON);
            }
        } else {
            form.setIcon(MidemexIcons.EMPTY_ICON);
        }
        updateFormSize(form, tree, row);
    }

    private void updateEditorSize() {
        updateFormSize(editorForm, tree, editingRow);
    }

    private void updateFormSize(LayerCellForm form, JTree tree, int row) {
        if (tree == null) return;
        TreePath path = tree.getPathForRow(row);
        if (path == null) return;
        // Path length counts the root, so a top-level layer with path [root, layer] has depth 0,
        // and each level of nesting adds one.
        int depth = path.getPath().length - 2;
        BasicTreeUI treeUI = (BasicTreeUI) tree.getUI();
        // The cell fills what is left of the viewport after the indents and the expander icon: a
        // viewport 300 wide, indents of 8 and 8, depth 2, a collapsed icon 12 wide and a scaled
        // margin of 5 give 300 - 32 - 12 - 5 = 251.
        int prefferedWidth = viewportSize.width
                - (treeUI.getLeftChildIndent() + treeUI.getRightChildIndent()) * depth
                - treeUI.getCollapsedIcon().getIconWidth()
                - UIUtils.sysScale(5);
        form.setPrefferedWidth(prefferedWidth);
    }

    public void updateEditorBackground(boolean focused) {
        editorForm.updateBackground(true, focused);
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        // Only the first selection event after an edit starts is forwarded; the flag is cleared at
        // once, so later keyboard moves or programmatic selections are not forwarded.
        if (isUserAction) {
            isUserAction = false;
            TreePath path = e.getNewLeadSelectionPath();
            if (path != null) {
                Layer layer = (Layer) path.getLastPathComponent();
                MidemexManager.getInstance(project).getWorkbenchInfo().selectionChanged(layer);
            }
        }
    }

    public void setSearchText(String searchText) {
        // Stored in lower case, with null turned into an empty string, so every row is highlighted
        // against the same text.
        this.searchText = searchText != null ? searchText.toLowerCase() : "";
    }

    public void updateRendererSize(Dimension size) {
        // Only the editor is resized here; rendered rows pick up the new width when setupForm runs
        // for them on the next paint.
        this.viewportSize = size;
        updateEditorSize();
    }
}
