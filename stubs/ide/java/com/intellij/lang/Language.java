// IDE stand-in: plain replacement of the IntelliJ Platform's Language, only the members this plug-in and the stand-in's editor use.
package com.intellij.lang;

public abstract class Language {
    private final String id;

    protected Language(String id) {
        // Nothing is registered here, unlike the platform's Language, which registers each ID and
        // rejects a second language with the same ID.
        this.id = id;
    }

    public String getID() {
        return id;
    }

    @Override
    public String toString() {
        return "Language: " + id;
    }
}
