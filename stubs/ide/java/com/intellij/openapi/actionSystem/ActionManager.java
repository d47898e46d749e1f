// IDE stand-in: plain replacement of the IntelliJ Platform's ActionManager: the actions and groups of plugin.xml by id, toolbars and popup menus.
package com.intellij.openapi.actionSystem;

import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.IdeaPluginDescriptorImpl;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.actionSystem.impl.ActionPopupMenuImpl;
import com.intellij.openapi.actionSystem.impl.ActionToolbarImpl;
import com.intellij.openapi.diagnostic.Logger;

import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.w3c.dom.Element;

public class ActionManager {
    private static final Logger LOG = Logger.getInstance(ActionManager.class);
    private static ActionManager instance;

    private final Map<String, AnAction> actions = new HashMap<>();
    private final Map<Element, AnAction> loaded = new HashMap<>();

    public static synchronized ActionManager getInstance() {
        if (instance == null) {
            instance = new ActionManager();
            instance.loadActions();
        }
        return instance;
    }

    public synchronized AnAction getAction(String id) {
        return actions.get(id);
    }

    public synchronized void registerAction(String id, AnAction action) {
        // A repeated id silently replaces the earlier action here, while the platform reports the
        // duplicate id and keeps the first action.
        actions.put(id, action);
    }

    public ActionToolbar createActionToolbar(String place, ActionGroup group, boolean horizontal) {
        return new ActionToolbarImpl(place, group, horizontal);
    }

    public ActionPopupMenu createActionPopupMenu(String place, ActionGroup group) {
        return new ActionPopupMenuImpl(place, group);
    }

    /**
     * Creates every action and group of the plugin.xml "actions" sections, then fills the groups, so a
     * reference may name an action declared further down.
     */
    private void loadActions() {
        for (IdeaPluginDescriptor descriptor : PluginManagerCore.getPlugins()) {
            List<Element> sections = ((IdeaPluginDescriptorImpl) descriptor).getActionSections();
            for (Element section : sections) {
                for (Element element : IdeaPluginDescriptorImpl.children(section, null)) {
                    create(element);
                }
            }
            for (Element section : sections) {
                for (Element element : IdeaPluginDescriptorImpl.children(section, null)) {
                    fill(element, null);
                }
            }
        }
    }

    private void create(Element element) {
        String name = element.getNodeName();
        if (!name.equals("action") && !name.equals("group")) {
            return;
        }
        AnAction action;
        String className = element.getAttribute("class");
        try {
            if (!className.isEmpty()) {
                Constructor<?> c = Class.forName(className, true, ActionManager.class.getClassLoader()).getDeclaredConstructor();
                c.setAccessible(true);
                action = (AnAction) c.newInstance();
            } else if (name.equals("group")) {
                action = new DefaultActionGroup();
            } else {
                return;
            }
        } catch (Exception e) {
            LOG.error("Cannot create action " + className, e);
            return;
        }
        if (action instanceof ActionGroup && element.hasAttribute("popup")) {
            ((ActionGroup) action).setPopup(Boolean.parseBoolean(element.getAttribute("popup")));
        }
        Presentation presentation = action.getTemplatePresentation();
        if (element.hasAttribute("text")) {
            presentation.setText(element.getAttribute("text"));
        }
        if (element.hasAttribute("description")) {
            presentation.setDescription(element.getAttribute("description"));
        }
        if (element.hasAttribute("icon")) {
            presentation.setIcon(findIcon(element.getAttribute("icon")));
        }
        loaded.put(element, action);
        if (element.hasAttribute("id")) {
            registerAction(element.getAttribute("id"), action);
        }
        if (name.equals("group")) {
            for (Element child : IdeaPluginDescriptorImpl.children(element, null)) {
                create(child);
            }
        }
    }

    private void fill(Element element, DefaultActionGroup parent) {
        String name = element.getNodeName();
        if (name.equals("separator")) {
            if (parent != null) {
                parent.addSeparator();
            }
            return;
        }
        AnAction action = name.equals("reference")
                ? getAction(element.hasAttribute("ref") ? element.getAttribute("ref") : element.getAttribute("id"))
                : loaded.get(element);
        if (action == null) {
            return;
        }
        if (parent != null) {
            parent.add(action);
        }
        for (Element child : IdeaPluginDescriptorImpl.children(element, null)) {
            if (child.getNodeName().equals("add-to-group")) {
                // The action is always appended to the end of the group here: the anchor and
                // relative-to-action attributes are ignored, while the platform places it first,
                // last, before or after the named action.
                AnAction group = getAction(child.getAttribute("group-id"));
                if (group instanceof DefaultActionGroup) {
                    ((DefaultActionGroup) group).add(action);
                }
            } else if (name.equals("group")) {
                fill(child, action instanceof DefaultActionGroup ? (DefaultActionGroup) action : null);
            }
        }
    }

    /**
     * An icon given as a resource path, or as Class.FIELD of a class in package "icons" (or a fully
     * qualified one, or one of com.intellij.icons).
     */
    private static Icon findIcon(String value) {
        if (value.startsWith("/")) {
            URL url = ActionManager.class.getResource(value);
            return url != null ? new ImageIcon(url) : null;
        }
        int dot = value.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        String cls = value.substring(0, dot);
        String field = value.substring(dot + 1);
        String nested = cls.replace('.', '$');
        for (String className : new String[]{"icons." + nested, cls, "com.intellij.icons." + nested}) {
            try {
                return (Icon) Class.forName(className, true, ActionManager.class.getClassLoader()).getField(field).get(null);
            } catch (Exception | LinkageError ignored) {
            }
        }
        LOG.warn("Icon not found: " + value);
        return null;
    }
}
