// IDE stand-in: plain replacement of the IntelliJ Platform's StreamUtil, only the members this plug-in calls.
package com.intellij.openapi.util.io;

import java.io.Closeable;
import java.io.IOException;

public class StreamUtil {
    private StreamUtil() {}

    public static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
