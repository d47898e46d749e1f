// IDE stand-in: plain replacement of the IntelliJ Platform's ActionPopupMenu, only the members this plug-in calls.
package com.intellij.openapi.actionSystem;

import javax.swing.JPopupMenu;

public interface ActionPopupMenu {
    JPopupMenu getComponent();
}
