// IDE stand-in: plain replacement of the IntelliJ Platform's CompletionType, only the members this plug-in calls.
package com.intellij.codeInsight.completion;

public enum CompletionType {
    /**
     * Only BASIC here; the IntelliJ Platform also has SMART.
     */
    BASIC
}
