// IDE stand-in: plain replacement of the IntelliJ Platform's JBCheckBox, only the members this plug-in calls.
package com.intellij.ui.components;

import javax.swing.JCheckBox;

public class JBCheckBox extends JCheckBox {
    public JBCheckBox() {
    }

    public JBCheckBox(String text, boolean selected) {
        super(text, selected);
    }
}
