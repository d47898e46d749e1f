// IDE stand-in: plain replacement of the IntelliJ Platform's ProcessingContext (the plug-in only passes it on).
package com.intellij.util;

public class ProcessingContext {
}
