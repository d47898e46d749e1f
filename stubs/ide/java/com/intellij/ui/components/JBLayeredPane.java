// IDE stand-in: plain replacement of the IntelliJ Platform's JBLayeredPane, only the members this plug-in calls.
package com.intellij.ui.components;

import javax.swing.JLayeredPane;

public class JBLayeredPane extends JLayeredPane {
}
