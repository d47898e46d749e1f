// IDE stand-in: plain replacement of the IntelliJ Platform's BrowserUtil: prints the address and opens it where the desktop has a browser.
package com.intellij.ide;

import com.intellij.openapi.diagnostic.Logger;

import java.awt.Desktop;
import java.net.URI;
import java.net.URL;

public class BrowserUtil {
    private static final Logger LOG = Logger.getInstance(BrowserUtil.class);

    public static void browse(String url) {
        // Printed first, unlike the platform's BrowserUtil.
        System.out.println("Browser: " + url);
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(url));
            }
        } catch (Exception e) {
            LOG.warn("Cannot open " + url, e);
        }
    }

    public static void browse(URL url) {
        browse(url.toString());
    }

    public static void browse(URI uri) {
        browse(uri.toString());
    }
}
