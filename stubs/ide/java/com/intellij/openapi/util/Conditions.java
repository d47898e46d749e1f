// IDE stand-in: plain replacement of the IntelliJ Platform's Conditions, only the members this plug-in calls.
package com.intellij.openapi.util;

public class Conditions {
    private Conditions() {}

    public static <T> Condition<T> alwaysFalse() {
        return t -> false;
    }
}
