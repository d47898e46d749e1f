/*
 * Serves one table column as both renderer and editor for ImportSettings values, drawing each cell
 * with an AssetImportForm set up from the settings and from the model's bitmap and vector
 * switches. Two separate forms are kept so that painting other rows does not change the form the
 * user is editing. Cells whose settings offer neither bitmap nor vector, and values that are not
 * ImportSettings, show an empty placeholder panel instead.
 */
package io.midemex.idea.plugin.asset.ui;

import io.midemex.idea.plugin.Theme;
import io.midemex.idea.plugin.model.merge.ImportSettings;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class ImportCellRenderer extends AbstractCellEditor implements TableCellEditor, TableCellRenderer {
    private final JPanel placeholder = new JPanel();
    private final AssetImportForm rendererForm = new AssetImportForm();
    private final AssetImportForm editorForm = new AssetImportForm();
    private AssetTableModel model;
    private ImportSettings editorValue;

    public ImportCellRenderer(AssetTableModel model) {
        this.model = model;
        // Handling Action, so the editor can persist immediately
        editorForm.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Ending the edit on every form action makes JTable call getCellEditorValue() and
                // store the result at once, instead of waiting for focus to leave the cell.
                fireEditingStopped();
            }
        });
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        if (value != null && value instanceof ImportSettings) {
            ImportSettings settings = (ImportSettings)value;
            // Kept so that getCellEditorValue() can write the form's choices back into this same
            // settings object.
            editorValue = settings;
            if (!editorValue.isBitmapAvailable() && !editorValue.isVectorAvailable()) {
                return placeholder;
            }
            editorForm.setupForm(settings, model.isBitmapEnabled(), model.isVectorEnabled());
            return editorForm.getComponent();
        }
        editorValue = null;
        placeholder.setBackground(Theme.getBackgroundColor());
        return placeholder;
    }

    @Override
    public Object getCellEditorValue() {
        // Copies the checkbox states into the settings object captured by
        // getTableCellEditorComponent(). The table then stores that same instance back through the
        // model.
        editorValue.setBitmapSelected(editorForm.isBitmapSelected());
        editorValue.setVectorSelected(editorForm.isVectorSelected());
        return editorValue;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        if (value != null && value instanceof ImportSettings) {
            ImportSettings settings = (ImportSettings)value;
            if (!settings.isBitmapAvailable() && !settings.isVectorAvailable()) {
                return placeholder;
            }
            rendererForm.setupForm(settings, model.isBitmapEnabled(), model.isVectorEnabled());
            return rendererForm.getComponent();
        }
        placeholder.setBackground(Theme.getBackgroundColor());
        return placeholder;
    }
}
