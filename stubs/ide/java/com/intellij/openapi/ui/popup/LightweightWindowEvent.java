// IDE stand-in: plain replacement of the IntelliJ Platform's LightweightWindowEvent, only the members this plug-in calls.
package com.intellij.openapi.ui.popup;

public class LightweightWindowEvent {
    /**
     * The popup is dropped here; the IntelliJ Platform keeps it for asPopup().
     */
    public LightweightWindowEvent(JBPopup popup) {
    }
}
