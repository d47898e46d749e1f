// IDE stand-in: plain replacement of the IntelliJ Platform's ThreeStateCheckBox, only the members this plug-in calls.
package com.intellij.util.ui;

import javax.swing.JCheckBox;

public class ThreeStateCheckBox extends JCheckBox {
    public enum State { SELECTED, NOT_SELECTED, DONT_CARE }

    private State myState = State.NOT_SELECTED;

    public ThreeStateCheckBox() {
    }

    public State getState() {
        return myState;
    }

    public void setState(State state) {
        myState = state;
        repaint();
    }
}
