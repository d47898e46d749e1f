// IDE stand-in: plain replacement of the IntelliJ Platform's JBSplitter (a panel around a JSplitPane), only the members this plug-in calls.
package com.intellij.ui;

import java.awt.BorderLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class JBSplitter extends JPanel {
    private final JSplitPane mySplitPane;
    private float myProportion = 0.5f;

    public JBSplitter(boolean vertical) {
        super(new BorderLayout());
        mySplitPane = new JSplitPane(vertical ? JSplitPane.VERTICAL_SPLIT : JSplitPane.HORIZONTAL_SPLIT);
        mySplitPane.setBorder(null);
        mySplitPane.setContinuousLayout(true);
        mySplitPane.setResizeWeight(myProportion);
        // The divider can be placed by proportion only once the pane has a size.
        mySplitPane.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                mySplitPane.removeComponentListener(this);
                mySplitPane.setDividerLocation((double) myProportion);
            }
        });
        add(mySplitPane, BorderLayout.CENTER);
    }

    public void setFirstComponent(JComponent component) {
        mySplitPane.setLeftComponent(component);
    }

    public void setSecondComponent(JComponent component) {
        mySplitPane.setRightComponent(component);
    }

    public void setProportion(float proportion) {
        myProportion = proportion;
        mySplitPane.setResizeWeight(proportion);
        if (mySplitPane.getWidth() > 0) {
            mySplitPane.setDividerLocation((double) proportion);
        }
    }

    public void setResizeEnabled(boolean enabled) {
        mySplitPane.setEnabled(enabled);
    }
}
