// IDE stand-in: plain replacement of the IntelliJ Platform's ValidationInfo (a message and the component it is about), only the members this plug-in calls.
package com.intellij.openapi.ui;

import javax.swing.JComponent;

public final class ValidationInfo {
    public final String message;
    public final JComponent component;

    public ValidationInfo(String message, JComponent component) {
        this.message = message;
        this.component = component;
    }
}
