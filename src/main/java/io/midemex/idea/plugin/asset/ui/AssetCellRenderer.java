/*
 * Renders and edits the asset table's cells with one shared object. For an Asset value it fills an
 * AssetInfoForm with the asset, a scaled preview cached per asset, whether the column is
 * ANDROID_COLUMN, and the row node's validity. Any other value gets a blank panel in the theme
 * background. An edit ends when the editor's name field fires an action; getCellEditorValue then
 * writes the typed name into the asset. Clicking the editor's image opens a compare dialog for the
 * row being edited.
 */
package io.midemex.idea.plugin.asset.ui;

import com.google.common.collect.Maps;

import io.midemex.idea.plugin.Theme;
import io.midemex.idea.plugin.common.ui.UIUtils;
import io.midemex.idea.plugin.common.util.ActionUtil;
import io.midemex.idea.plugin.model.merge.Asset;
import io.midemex.idea.plugin.model.merge.AssetMergeNode;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.Map;

import javax.swing.AbstractCellEditor;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class AssetCellRenderer extends AbstractCellEditor implements TableCellEditor, TableCellRenderer {

    private final JPanel placeholder = new JPanel();
    private final AssetInfoForm rendererForm = new AssetInfoForm();
    private AssetTableModel model;

    /**
     * Set by getTableCellEditorComponent and read later by getCellEditorValue and the image-click
     * dialog, so they describe the most recently opened editor.
     */
    private Asset editing;
    private AssetMergeNode editingRowValue;
    /**
     * A separate instance from rendererForm, so painting other cells during an edit leaves the
     * form being typed in untouched.
     */
    private final AssetInfoForm editorForm = new AssetInfoForm() {
        @Override
        public void imageClicked() {
            openAssetsCompareDialog();
        }
    };
    /**
     * Entries are never removed, and a null preview is stored as null. Assets without a preview
     * are therefore re-scaled on every lookup.
     */
    private Map<Asset, BufferedImage> cachedImages = Maps.newHashMap();

    public AssetCellRenderer(AssetTableModel model) {
        this.model = model;
        // An action on the name field (Enter, or the edit button posting one) ends editing, and
        // the table then asks getCellEditorValue for the result.
        editorForm.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                fireEditingStopped();
            }
        });
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        if (value != null && value instanceof Asset) {
            Asset asset = (Asset) value;
            this.editing = asset;
            // The row's node supplies the validity flag for the form and the pair of assets that
            // openAssetsCompareDialog passes on.
            AssetMergeNode node = model.getNode(row);
            this.editingRowValue = node;
            editorForm.setup(asset, getImage(asset), column == AssetTableModel.ANDROID_COLUMN, node.isValid());
            return editorForm.getComponent();
        } else {
            // Cleared so that getCellEditorValue returns null for a cell without an asset.
            editing = null;
            placeholder.setBackground(Theme.getBackgroundColor());
            return placeholder;
        }
    }

    @Override
    public Object getCellEditorValue() {
        if (editing != null) {
            // The alias is changed in place on the same Asset object the table holds, before that
            // object is returned.
            editing.setAlias(editorForm.getName());
        }
        return editing;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        if (value != null && value instanceof Asset) {
            Asset asset = (Asset) value;
            AssetMergeNode node = model.getNode(row);
            rendererForm.setup(asset, getImage(asset), column == AssetTableModel.ANDROID_COLUMN, node.isValid());
            return rendererForm.getComponent();
        } else {
            placeholder.setBackground(Theme.getBackgroundColor());
            return placeholder;
        }
    }

    public BufferedImage getImage(Asset asset) {
        BufferedImage image = cachedImages.get(asset);
        if (image == null) {
            image = createImage(asset);
            cachedImages.put(asset, image);
        }
        return image;
    }

    /**
     * Scales the preview to an IMAGE_SIZE square and returns null when the asset has no preview.
     */
    public BufferedImage createImage(Asset asset) {
        BufferedImage original = asset.getPreview();
        BufferedImage image = null;
        if (original != null) {

            image = UIUtils.scaleImage(original, AssetInfoForm.IMAGE_SIZE, AssetInfoForm.IMAGE_SIZE);
        }
        return image;
    }

    private void openAssetsCompareDialog() {
        // Stays null until an editor has been opened on an Asset cell.
        if (editingRowValue != null) {
            AssetsCompareDialog.showDialog(ActionUtil.getProject(editorForm.getComponent()), editingRowValue.getLeft(), editingRowValue.getRight());
        }
    }
}
