// IDE stand-in: plain replacement of the IntelliJ Platform's JavaLanguage, only the members this plug-in calls.
package com.intellij.lang.java;

import com.intellij.lang.Language;

public class JavaLanguage extends Language {
    public static final JavaLanguage INSTANCE = new JavaLanguage();

    private JavaLanguage() {
        super("JAVA");
    }
}
