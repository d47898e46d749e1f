// IDE stand-in: plain replacement of the IntelliJ Platform's IdeFrame, only the members this plug-in calls.
package com.intellij.openapi.wm;

import javax.swing.JComponent;

public interface IdeFrame {
    JComponent getComponent();
}
