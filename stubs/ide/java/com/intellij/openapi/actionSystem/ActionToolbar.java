// IDE stand-in: plain replacement of the IntelliJ Platform's ActionToolbar, only the members this plug-in calls.
package com.intellij.openapi.actionSystem;

import java.awt.Dimension;

import javax.swing.JComponent;

public interface ActionToolbar {
    int WRAP_LAYOUT_POLICY = 0;
    int NOWRAP_LAYOUT_POLICY = 1;
    Dimension DEFAULT_MINIMUM_BUTTON_SIZE = new Dimension(25, 25);
    Dimension NAVBAR_MINIMUM_BUTTON_SIZE = new Dimension(20, 20);

    JComponent getComponent();

    void updateActionsImmediately();

    void setMinimumButtonSize(Dimension size);

    void setLayoutPolicy(int layoutPolicy);

    void setTargetComponent(JComponent component);
}
