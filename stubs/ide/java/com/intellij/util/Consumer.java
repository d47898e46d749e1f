// IDE stand-in: plain replacement of the IntelliJ Platform's Consumer, only the members this plug-in calls.
package com.intellij.util;

public interface Consumer<T> {
    void consume(T t);
}
