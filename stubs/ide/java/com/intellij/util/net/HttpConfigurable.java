// IDE stand-in: plain replacement of the IntelliJ Platform's HttpConfigurable, only the members this plug-in calls.
package com.intellij.util.net;

public class HttpConfigurable {
    public String PROXY_LOGIN = "";
}
