// IDE stand-in: plain replacement of the IntelliJ Platform's Condition, only the members this plug-in calls.
package com.intellij.openapi.util;

public interface Condition<T> {
    boolean value(T t);
}
