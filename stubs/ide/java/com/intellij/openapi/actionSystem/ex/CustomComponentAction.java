// IDE stand-in: plain replacement of the IntelliJ Platform's CustomComponentAction, only the members this plug-in calls.
package com.intellij.openapi.actionSystem.ex;

import com.intellij.openapi.actionSystem.Presentation;

import javax.swing.JComponent;

public interface CustomComponentAction {
    JComponent createCustomComponent(Presentation presentation);
}
