// IDE stand-in: plain replacement of the IntelliJ Platform's Disposer, only the members this plug-in calls.
package com.intellij.openapi.util;

import com.intellij.openapi.Disposable;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class Disposer {
    private static final Map<Disposable, List<Disposable>> children = new IdentityHashMap<>();
    private static final Map<Disposable, Disposable> parents = new IdentityHashMap<>();

    private Disposer() {}

    public static void register(Disposable parent, Disposable child) {
        synchronized (children) {
            Disposable old = parents.put(child, parent);
            if (old != null && children.containsKey(old)) {
                children.get(old).remove(child);
            }
            children.computeIfAbsent(parent, p -> new ArrayList<>()).add(child);
        }
    }

    // Disposes the children first, the last registered first, then the disposable itself.
    public static void dispose(Disposable disposable) {
        List<Disposable> list;
        synchronized (children) {
            list = children.remove(disposable);
            Disposable parent = parents.remove(disposable);
            if (parent != null && children.containsKey(parent)) {
                children.get(parent).remove(disposable);
            }
        }
        if (list != null) {
            for (int i = list.size() - 1; i >= 0; i--) {
                dispose(list.get(i));
            }
        }
        disposable.dispose();
    }
}
