// IDE stand-in: plain replacement of the IntelliJ Platform's Application: the application components and services of plugin.xml, the Swing thread and a plain thread pool.
package com.intellij.openapi.application;

import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.IdeaPluginDescriptorImpl;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.components.ComponentManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import javax.swing.SwingUtilities;

import org.jetbrains.ide.PooledThreadExecutor;

public class Application extends ComponentManager {

    Application() {
        super(collect("application-components", null), collect(null, "applicationService"));
    }

    /**
     * The entries of the given components section or services kind of every plugin.xml.
     */
    public static List<String[]> collect(String componentsSection, String servicesKind) {
        List<String[]> result = new ArrayList<>();
        for (IdeaPluginDescriptor descriptor : PluginManagerCore.getPlugins()) {
            IdeaPluginDescriptorImpl impl = (IdeaPluginDescriptorImpl) descriptor;
            result.addAll(componentsSection != null ? impl.getComponents(componentsSection) : impl.getServices(servicesKind));
        }
        return result;
    }

    @Override
    protected Object getConstructorArgument() {
        return null;
    }

    public void invokeLater(Runnable runnable) {
        SwingUtilities.invokeLater(runnable);
    }

    public boolean isDispatchThread() {
        return SwingUtilities.isEventDispatchThread();
    }

    /**
     * Runs the action directly with no lock, while the platform takes the write lock (or the read
     * lock below).
     */
    public void runWriteAction(Runnable action) {
        action.run();
    }

    public void runReadAction(Runnable action) {
        action.run();
    }

    public Future<?> executeOnPooledThread(Runnable action) {
        return PooledThreadExecutor.INSTANCE.submit(action);
    }
}
