// IDE stand-in: plain replacement of the IntelliJ Platform's ContentManager: a panel showing its content, or a tab for each when there are several.
package com.intellij.ui.content;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class ContentManager {
    private final JPanel component = new JPanel(new BorderLayout());
    private final List<Content> contents = new ArrayList<>();

    ContentManager() {
    }

    public void addContent(Content content) {
        contents.add(content);
        component.removeAll();
        if (contents.size() == 1) {
            component.add(content.getComponent(), BorderLayout.CENTER);
        } else {
            JTabbedPane tabs = new JTabbedPane();
            for (Content c : contents) {
                tabs.addTab(c.getDisplayName(), c.getComponent());
            }
            component.add(tabs, BorderLayout.CENTER);
        }
        component.revalidate();
        component.repaint();
    }

    public Content[] getContents() {
        return contents.toArray(new Content[0]);
    }

    public JComponent getComponent() {
        return component;
    }
}
