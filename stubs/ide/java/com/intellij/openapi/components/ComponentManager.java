// IDE stand-in: plain replacement of the IntelliJ Platform's ComponentManager: the components and services that plugin.xml registers, each created once on first request.
package com.intellij.openapi.components;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ComponentManager {
    private final List<String[]> components;
    private final List<String[]> services;
    private final Map<String, Object> instances = new HashMap<>();

    /**
     * Each entry is {key class name, implementation class name}.
     */
    protected ComponentManager(List<String[]> components, List<String[]> services) {
        this.components = components;
        this.services = services;
    }

    /**
     * The argument offered to constructors that take one (the project), or null.
     */
    protected abstract Object getConstructorArgument();

    public <T> T getComponent(Class<T> cls) {
        return cls.cast(getInstance(components, cls, true));
    }

    public <T> T getService(Class<T> cls) {
        return cls.cast(getInstance(services, cls, false));
    }

    private synchronized Object getInstance(List<String[]> entries, Class<?> cls, boolean component) {
        for (String[] entry : entries) {
            if (!entry[0].equals(cls.getName()) && !entry[1].equals(cls.getName())) {
                continue;
            }
            Object instance = instances.get(entry[1]);
            if (instance == null) {
                // Created instances never receive stored state in this stub, whereas the platform
                // loads persisted state into a PersistentStateComponent when it creates it.
                instance = create(entry[1]);
                instances.put(entry[1], instance);
                if (component && instance instanceof BaseComponent) {
                    ((BaseComponent) instance).initComponent();
                }
            }
            return instance;
        }
        return null;
    }

    private Object create(String className) {
        try {
            Class<?> cls = loadClass(className);
            Object arg = getConstructorArgument();
            for (Constructor<?> c : cls.getDeclaredConstructors()) {
                Class<?>[] types = c.getParameterTypes();
                if (arg != null && types.length == 1 && types[0].isInstance(arg)) {
                    c.setAccessible(true);
                    return c.newInstance(arg);
                }
            }
            Constructor<?> c = cls.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("Cannot create " + className, e);
        }
    }

    /**
     * Creates every registered component, then every registered service (in plugin.xml order), for
     * the host's start.
     */
    public void createComponentsAndServices() {
        for (String[] entry : components) {
            getComponent(loadClass(entry[0]));
        }
        for (String[] entry : services) {
            getService(loadClass(entry[0]));
        }
    }

    private static Class<?> loadClass(String className) {
        try {
            return Class.forName(className, true, ComponentManager.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("Cannot load " + className, e);
        }
    }

    /**
     * The created components, in plugin.xml order.
     */
    public synchronized List<Object> getComponentInstances() {
        List<Object> result = new ArrayList<>();
        for (String[] entry : components) {
            Object instance = instances.get(entry[1]);
            if (instance != null) {
                result.add(instance);
            }
        }
        return result;
    }
}
