// IDE stand-in: plain replacement of the IntelliJ Platform's ToolWindowAnchor, only the members this plug-in calls.
package com.intellij.openapi.wm;

public final class ToolWindowAnchor {
    public static final ToolWindowAnchor RIGHT = new ToolWindowAnchor("right");

    private final String text;

    private ToolWindowAnchor(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
