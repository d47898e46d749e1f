// IDE stand-in: plain replacement of the IntelliJ Platform's AbstractVcs, the version control that ChangesUtil finds for a file.
package com.intellij.openapi.vcs;

public class AbstractVcs {
    private final String name;

    public AbstractVcs(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
