// IDE stand-in: plain replacement of the IntelliJ Platform's JBPanel, only the members this plug-in calls.
package com.intellij.ui.components;

import java.awt.LayoutManager;

import javax.swing.JPanel;

public class JBPanel extends JPanel {
    public JBPanel(LayoutManager layout) {
        super(layout);
    }
}
