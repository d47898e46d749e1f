// IDE stand-in: plain replacement of the IntelliJ Platform's InputValidator, only the members this plug-in calls.
package com.intellij.openapi.ui;

public interface InputValidator {
    boolean checkInput(String inputString);
}
