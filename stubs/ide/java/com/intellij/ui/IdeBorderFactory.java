// IDE stand-in: plain replacement of the IntelliJ Platform's IdeBorderFactory, only the members this plug-in calls.
package com.intellij.ui;

import javax.swing.BorderFactory;
import javax.swing.border.TitledBorder;

public class IdeBorderFactory {
    private IdeBorderFactory() {
    }

    /**
     * hasIndent is ignored, unlike the platform, which indents the content.
     */
    public static TitledBorder createTitledBorder(String title, boolean hasIndent) {
        return BorderFactory.createTitledBorder(title);
    }
}
