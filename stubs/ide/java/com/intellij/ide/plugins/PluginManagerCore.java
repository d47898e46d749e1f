// IDE stand-in: plain replacement of the IntelliJ Platform's PluginManagerCore, only the members this plug-in calls: the plug-ins are the META-INF/plugin.xml files on the class path.
package com.intellij.ide.plugins;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class PluginManagerCore {
    private static IdeaPluginDescriptor[] plugins;

    public static synchronized IdeaPluginDescriptor[] getPlugins() {
        if (plugins == null) {
            List<IdeaPluginDescriptor> list = new ArrayList<>();
            try {
                // Only META-INF/plugin.xml files reachable from this class loader count as
                // plug-ins here, while the platform also reads the plug-ins installed in the IDE's
                // plugins folders.
                Enumeration<URL> urls = PluginManagerCore.class.getClassLoader().getResources("META-INF/plugin.xml");
                while (urls.hasMoreElements()) {
                    try (InputStream in = urls.nextElement().openStream()) {
                        list.add(new IdeaPluginDescriptorImpl(in));
                    }
                }
            } catch (Exception e) {
                throw new RuntimeException("Cannot read META-INF/plugin.xml", e);
            }
            plugins = list.toArray(new IdeaPluginDescriptor[0]);
        }
        return plugins;
    }

    /**
     * Reads META-INF/fileName from a plug-in folder or jar; null when it is not there.
     */
    public static IdeaPluginDescriptor loadDescriptor(File file, String fileName) {
        try {
            if (file.isDirectory()) {
                File xml = new File(file, "META-INF/" + fileName);
                if (!xml.isFile()) {
                    return null;
                }
                try (InputStream in = new FileInputStream(xml)) {
                    return new IdeaPluginDescriptorImpl(in);
                }
            }
            try (ZipFile zip = new ZipFile(file)) {
                ZipEntry entry = zip.getEntry("META-INF/" + fileName);
                if (entry == null) {
                    return null;
                }
                try (InputStream in = zip.getInputStream(entry)) {
                    return new IdeaPluginDescriptorImpl(in);
                }
            }
        } catch (Exception e) {
            return null;
        }
    }
}
