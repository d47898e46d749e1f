// IDE stand-in: plain replacement of the IntelliJ Platform's CharsetToolkit, only the members this plug-in calls.
package com.intellij.openapi.vfs;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class CharsetToolkit {
    public static final Charset UTF8_CHARSET = StandardCharsets.UTF_8;

    private CharsetToolkit() {}
}
