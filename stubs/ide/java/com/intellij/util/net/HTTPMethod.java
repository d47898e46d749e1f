// IDE stand-in: plain replacement of the IntelliJ Platform's HTTPMethod, only the members this plug-in calls.
package com.intellij.util.net;

public enum HTTPMethod {
    GET, POST, PUT, DELETE
}
