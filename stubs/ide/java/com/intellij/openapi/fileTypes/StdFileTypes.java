// IDE stand-in: plain replacement of the IntelliJ Platform's StdFileTypes, only the members this plug-in calls.
package com.intellij.openapi.fileTypes;

public class StdFileTypes {
    public static final FileType JAVA = () -> "JAVA";
    public static final FileType XML = () -> "XML";

    private StdFileTypes() {}
}
