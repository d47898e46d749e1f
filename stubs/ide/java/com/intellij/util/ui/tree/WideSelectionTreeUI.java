// IDE stand-in: plain replacement of the IntelliJ Platform's WideSelectionTreeUI (a BasicTreeUI), only the members this plug-in calls.
package com.intellij.util.ui.tree;

import com.intellij.openapi.util.Condition;

import javax.swing.plaf.basic.BasicTreeUI;

public class WideSelectionTreeUI extends BasicTreeUI {
    public WideSelectionTreeUI(boolean wideSelection, Condition<Integer> wideSelectionCondition) {
    }
}
