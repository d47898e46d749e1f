// IDE stand-in: plain replacement of the IntelliJ Platform's JBTable, only the members this plug-in calls.
package com.intellij.ui.table;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class JBTable extends JTable {
    public JBTable(TableModel model, TableColumnModel columnModel) {
        super(model, columnModel);
    }

    /**
     * Rows are as tall as the tallest cell of the first row, so that forms used as cells fit.
     */
    @Override
    public int getRowHeight() {
        int height = super.getRowHeight();
        if (getRowCount() > 0) {
            for (int column = 0; column < getColumnCount(); column++) {
                height = Math.max(height, prepareRenderer(getCellRenderer(0, column), 0, column).getPreferredSize().height);
            }
        }
        return height;
    }
}
