// IDE stand-in: plain replacement of the IntelliJ Platform's ModuleManager: one module per project folder.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.WeakHashMap;

public class ModuleManager {
    private static final Map<Project, Module> modules = new WeakHashMap<>();

    private final Module module;

    private ModuleManager(Module module) {
        this.module = module;
    }

    public static ModuleManager getInstance(Project project) {
        synchronized (modules) {
            return new ModuleManager(modules.computeIfAbsent(project, Module::new));
        }
    }

    public Module[] getModules() {
        return new Module[]{module};
    }
}
