/*
 * Renders each font-tree row by reusing one of two form panels: a font form for FontItem nodes and
 * a color form for TextColor nodes, with any other node shown as a new plain label. Text set
 * through setSearchText is lowercased and passed to whichever form draws the row, and
 * updateRendererSize fixes both forms' widths.
 */
package io.midemex.idea.plugin.workbench.ui.font;

import io.midemex.idea.plugin.common.ui.model.ProjectModel;
import io.midemex.idea.plugin.model.api.FontItem;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

public class FontTreeCellRenderer implements TreeCellRenderer {
    private ProjectModel projectModel;
    private FontTreeFontForm fontForm;
    private FontTreeColorForm colorForm;
    /**
     * Stays null until setSearchText is first called.
     */
    private String searchText;


    public FontTreeCellRenderer(ProjectModel projectModel, boolean forWeb) {
        this.projectModel = projectModel;
        fontForm = new FontTreeFontForm(projectModel);
        colorForm = new FontTreeColorForm(forWeb);
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // Any value that is not a DefaultMutableTreeNode throws ClassCastException here.
        DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) value;
        Object obj = treeNode.getUserObject();

        if (obj instanceof FontItem) {
            // Every FontItem row shares this one panel, so updatePanel must refill it before it is
            // returned.
            fontForm.updatePanel((FontItem) obj, treeNode.getChildCount(), expanded, searchText);
            return fontForm.getComponent();
        } else if (obj instanceof TextColor) {
            colorForm.updatePanel((TextColor) obj, searchText);
            return colorForm.getComponent();
        }

        return new JLabel(obj.toString());
    }

    public void setSearchText(String text) {
        // A null argument becomes an empty string.
        searchText = text != null ? text.toLowerCase() : "";
    }

    public void updateRendererSize(Dimension dim) {
        // The width is the given width minus 10 and the height is kept, so a width of 300 gives
        // 290.
        fontForm.getComponent().setPreferredSize(new Dimension(dim.width - 10, fontForm.getComponent().getPreferredSize().height));
        colorForm.getComponent().setPreferredSize(new Dimension(dim.width - 10, colorForm.getComponent().getPreferredSize().height));
    }
}
