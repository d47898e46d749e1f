// IDE stand-in: plain replacement of the IntelliJ Platform's JBPopupListener, only the members this plug-in calls.
package com.intellij.openapi.ui.popup;

public interface JBPopupListener {
    void beforeShown(LightweightWindowEvent event);

    void onClosed(LightweightWindowEvent event);
}
