/*
 * Renders User values for ListHint as the profile name followed by the email, reusing one opaque
 * label for every row. The selected and normal list colours are read once when the renderer is
 * created.
 */
package io.midemex.idea.plugin.common.ui;

import com.intellij.ui.components.JBLabel;

import io.midemex.idea.plugin.CompatibilityUtil;
import io.midemex.idea.plugin.model.api.User;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class ListHintCellRenderer implements ListCellRenderer {

    private JLabel label = new JBLabel();
    private String searchText;
    private Color labelSelectedFg;
    private Color labelSelectedBg;
    private Color labelBg;
    private Color labelFg;


    public ListHintCellRenderer() {
        label.setOpaque(true);
        label.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
        labelSelectedFg = CompatibilityUtil.getListForeground(true);
        labelSelectedBg = CompatibilityUtil.getListBackground(true);
        labelFg = CompatibilityUtil.getListForeground(false);
        labelBg = CompatibilityUtil.getListBackground(false);
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // Any other value type fails this cast, so the list model must hold only User objects.
        final User user = (User) value;
        final String text = user.getProfile().getName() + " " + user.getEmail();

        if (isSelected) {
            label.setForeground(labelSelectedFg);
            label.setBackground(labelSelectedBg);
            label.setText(text);
        } else {
            label.setForeground(labelFg);
            label.setBackground(labelBg);
            // Only unselected rows get search highlighting through formatSearchHtml; the selected
            // row shows plain text on the selection colours.
            label.setText(UIUtils.formatSearchHtml(text, searchText));
        }

        return label;
    }
}
