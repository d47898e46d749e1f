// IDE stand-in: plain replacement of the IntelliJ Platform's MessageType, only the members this plug-in calls.
package com.intellij.openapi.ui;

public final class MessageType {
    public static final MessageType INFO = new MessageType("INFO");
    public static final MessageType WARNING = new MessageType("WARNING");

    private final String myName;

    private MessageType(String name) {
        myName = name;
    }

    @Override
    public String toString() {
        return myName;
    }
}
