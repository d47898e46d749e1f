// IDE stand-in: plain replacement of the IntelliJ Platform's HintHint (where a hint is shown), only the members this plug-in calls.
package com.intellij.ui;

import java.awt.Component;
import java.awt.Point;

public class HintHint {
    public HintHint(Component originalComponent, Point originalPoint) {
    }
}
