// IDE stand-in: plain replacement of the IntelliJ Platform's ConfigurationException, only the members this plug-in calls.
package com.intellij.openapi.options;

public class ConfigurationException extends Exception {
    public ConfigurationException(String message) {
        super(message);
    }
}
