/*
 * Draws each color entry of a list with one shared ColorCellForm that is filled with the item's
 * color, its name from AssetUtil, a brandbook marker and the current search text. The form is
 * reused for every cell, so each call sets every field it shows and resets the sizes.
 */
package io.midemex.idea.plugin.workbench.ui;

import io.midemex.idea.plugin.common.ui.ColorCellForm;
import io.midemex.idea.plugin.common.ui.model.ProjectModel;
import io.midemex.idea.plugin.model.api.ColorItem;
import io.midemex.idea.plugin.util.AssetUtil;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class ColorListCellRenderer implements ListCellRenderer {

    /**
     * A single form instance serves all cells, as Swing renderers are only asked to paint one cell
     * at a time.
     */
    private ColorCellForm rendererForm;
    private ProjectModel projectModel;
    private String searchText;

    public ColorListCellRenderer(ProjectModel projectModel, boolean forWeb) {
        this.projectModel = projectModel;
        rendererForm = new ColorCellForm(forWeb);
        rendererForm.getComponent().setBorder(BorderFactory.createEmptyBorder(3, 8, 3, 0));
    }

    public void setSearchText(String searchText) {
        // Stored in lower case so the form can match it against names without caring about case;
        // null becomes an empty string.
        this.searchText = searchText != null ? searchText.toLowerCase() : "";
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean hasFocus) {
        ColorItem colorItem = (ColorItem) value;

        boolean isBrandbookColor = AssetUtil.isBrandbookColor(projectModel.getProject(), colorItem.getColor());
        String name = AssetUtil.getColorName(projectModel.getProject(), colorItem.getColor());
        rendererForm.setColor(colorItem.getColor(), name, isBrandbookColor, searchText);
        JComponent component = rendererForm.getComponent();
        component.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
        // Clearing the fixed sizes lets the form compute its size from its current content instead
        // of keeping a size from a previous cell.
        component.setPreferredSize(null);
        component.setMinimumSize(null);
        component.setMaximumSize(null);
        return component;
    }
}
