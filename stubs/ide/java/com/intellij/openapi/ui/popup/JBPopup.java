// IDE stand-in: plain replacement of the IntelliJ Platform's JBPopup, only the members this plug-in calls.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.Disposable;
import com.intellij.ui.awt.RelativePoint;

import javax.swing.JComponent;

public interface JBPopup extends Disposable {
    JComponent getContent();

    void show(RelativePoint point);

    void cancel();
}
