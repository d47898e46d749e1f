// IDE stand-in: plain replacement of the IntelliJ Platform's JBTable, only the members this plug-in calls.
package com.intellij.ui.table;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class JBTable extends JTable {
    public JBTable(TableModel model, TableColumnModel columnModel) {
        super(model, columnModel);
    }
}
