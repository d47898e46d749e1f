/*
 * Records which of two settings values differ between an old and a new Settings.State, as two
 * boolean flags that can also be set directly.
 */
package io.midemex.idea.plugin.event.application;

import io.midemex.idea.plugin.service.Settings;

public class SettingsChanged {
    private boolean authChanged;
    private boolean preciseUnitsCanged;

    /**
     * Both flags start false here; callers set them afterwards through the setters.
     */
    public SettingsChanged() {
    }

    /**
     * A flag is set only when its value differs, so equal states give an event with both flags
     * false; e.g. precise units false before and true after sets only preciseUnitsCanged.
     */
    public SettingsChanged(Settings.State prevSettings, Settings.State newSettings) {
        if (prevSettings.getAuth() != newSettings.getAuth()) {
            this.authChanged = true;
        }

        if (prevSettings.isDisplayPreciseUnits() != newSettings.isDisplayPreciseUnits()) {
            this.preciseUnitsCanged = true;
        }
    }

    public boolean isAuthChanged() {
        return authChanged;
    }

    public void setAuthChanged(boolean authChanged) {
        this.authChanged = authChanged;
    }

    public boolean isPreciseUnitsCanged() {
        return preciseUnitsCanged;
    }

    public void setPreciseUnitsCanged(boolean preciseUnitsCanged) {
        this.preciseUnitsCanged = preciseUnitsCanged;
    }
}
