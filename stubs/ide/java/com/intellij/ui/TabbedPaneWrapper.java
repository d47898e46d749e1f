// IDE stand-in: plain replacement of the IntelliJ Platform's TabbedPaneWrapper (wraps a JTabbedPane), only the members this plug-in calls.
package com.intellij.ui;

import com.intellij.openapi.Disposable;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeListener;

public class TabbedPaneWrapper {
    private final JTabbedPane myTabbedPane = new JTabbedPane();

    /**
     * parentDisposable is ignored, whereas the platform ties the wrapper's disposal to it.
     */
    public TabbedPaneWrapper(Disposable parentDisposable) {
    }

    public void addTab(String title, Icon icon, JComponent component, String tip) {
        myTabbedPane.addTab(title, icon, component, tip);
    }

    public Component getSelectedComponent() {
        return myTabbedPane.getSelectedComponent();
    }

    public void addChangeListener(ChangeListener listener) {
        myTabbedPane.addChangeListener(listener);
    }

    public JComponent getComponent() {
        return myTabbedPane;
    }
}
