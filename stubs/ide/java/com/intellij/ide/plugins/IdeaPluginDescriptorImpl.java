// IDE stand-in: plain replacement of the IntelliJ Platform's IdeaPluginDescriptorImpl: a plugin.xml read with the JDK's DOM parser.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class IdeaPluginDescriptorImpl implements IdeaPluginDescriptor {
    private final Element root;

    public IdeaPluginDescriptorImpl(InputStream in) throws Exception {
        root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
    }

    @Override
    public PluginId getPluginId() {
        String id = text("id");
        return PluginId.getId(id != null ? id : text("name"));
    }

    @Override
    public String getName() {
        return text("name");
    }

    @Override
    public String getVersion() {
        return text("version");
    }

    /**
     * {key class, implementation class} of each component under the given section, e.g.
     * "application-components".
     */
    public List<String[]> getComponents(String section) {
        List<String[]> result = new ArrayList<>();
        for (Element sectionElement : children(root, section)) {
            for (Element component : children(sectionElement, "component")) {
                String impl = childText(component, "implementation-class");
                String key = childText(component, "interface-class");
                result.add(new String[]{key != null ? key : impl, impl});
            }
        }
        return result;
    }

    /**
     * {key class, implementation class} of each "applicationService" or "projectService".
     */
    public List<String[]> getServices(String kind) {
        List<String[]> result = new ArrayList<>();
        for (Element service : getExtensions(kind)) {
            String impl = service.getAttribute("serviceImplementation");
            String key = service.getAttribute("serviceInterface");
            result.add(new String[]{key.isEmpty() ? impl : key, impl});
        }
        return result;
    }

    /**
     * The elements of the given name under every "extensions" section.
     */
    public List<Element> getExtensions(String name) {
        List<Element> result = new ArrayList<>();
        for (Element extensions : children(root, "extensions")) {
            result.addAll(children(extensions, name));
        }
        return result;
    }

    /**
     * The "actions" sections.
     */
    public List<Element> getActionSections() {
        return children(root, "actions");
    }

    private String text(String name) {
        return childText(root, name);
    }

    private static String childText(Element parent, String name) {
        List<Element> list = children(parent, name);
        return list.isEmpty() ? null : list.get(0).getTextContent().trim();
    }

    public static List<Element> children(Element parent, String name) {
        List<Element> result = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (name == null || name.equals(n.getNodeName()))) {
                result.add((Element) n);
            }
        }
        return result;
    }
}
