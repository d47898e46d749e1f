// IDE stand-in: plain replacement of the IntelliJ Platform's Separator: the separator of a group.
package com.intellij.openapi.actionSystem;

/**
 * Does nothing here, while the platform's Separator throws UnsupportedOperationException.
 */
public final class Separator extends AnAction {
    private static final Separator instance = new Separator();

    public static Separator getInstance() {
        return instance;
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
    }
}
