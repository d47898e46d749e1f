// IDE stand-in: plain replacement of the IntelliJ Platform's JBPopupFactory, only the members this plug-in calls.
package com.intellij.openapi.ui.popup;

import javax.swing.JComponent;

public class JBPopupFactory {
    private static final JBPopupFactory ourInstance = new JBPopupFactory();

    private JBPopupFactory() {
    }

    public static JBPopupFactory getInstance() {
        return ourInstance;
    }

    public ComponentPopupBuilder createComponentPopupBuilder(JComponent content, JComponent preferableFocusComponent) {
        return new ComponentPopupBuilder(content, preferableFocusComponent);
    }
}
