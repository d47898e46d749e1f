// IDE stand-in: plain replacement of the IntelliJ Platform's ElementPattern, only the members the completion stand-in uses.
package com.intellij.patterns;

import com.intellij.util.ProcessingContext;

public interface ElementPattern<T> {
    boolean accepts(Object o, ProcessingContext context);
}
