// IDE stand-in: plain replacement of the IntelliJ Platform's BuildNumber, only the members this plug-in and the stand-in call.
package com.intellij.openapi.util;

public class BuildNumber {
    private final String text;

    private BuildNumber(String text) {
        this.text = text;
    }

    public static BuildNumber fromString(String text) {
        return text == null ? null : new BuildNumber(text.trim());
    }

    public String asString() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
