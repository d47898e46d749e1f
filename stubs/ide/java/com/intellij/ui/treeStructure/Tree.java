// IDE stand-in: plain replacement of the IntelliJ Platform's Tree, only the members this plug-in calls.
package com.intellij.ui.treeStructure;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

public class Tree extends JTree {
    public Tree() {
        this(new DefaultTreeModel(new DefaultMutableTreeNode()));
    }

    public Tree(TreeModel treemodel) {
        super(treemodel);
    }

    public void setLineStyleAngled() {
        putClientProperty("JTree.lineStyle", "Angled");
    }
}
