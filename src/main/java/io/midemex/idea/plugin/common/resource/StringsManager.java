/*
 * Appends a named string resource to values/strings.xml in the resource directory of the Android
 * facet that owns a given file, creating the directory and file when they are missing. The public
 * method finds the facet, loads or creates the resources document, appends one string element and
 * writes the whole document back. All of this happens inside a write-action runner. Parse and
 * write failures are logged as warnings instead of being passed to the caller.
 */
package io.midemex.idea.plugin.common.resource;

import com.google.common.io.Closeables;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.JDOMUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import io.midemex.idea.plugin.PluginUtil;
import io.midemex.idea.plugin.common.thread.WriteActionRunner;

import java.io.File;
import java.io.OutputStream;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;
import org.jetbrains.android.facet.AndroidFacet;

public class StringsManager {

    private static final Logger LOG = Logger.getInstance(StringsManager.class);

    /**
     * Element and attribute names shared by entry creation and by name matching.
     */
    private final String stringElement = "string";
    private final String nameAttr = "name";

    public void addStringRes(final Project project,
                             final VirtualFile file,
                             final String name,
                             final String text) {
        // The body creates and writes virtual files, which the IntelliJ platform requires to
        // happen inside a write action.
        new WriteActionRunner() {
            public void run() {

                AndroidFacet facet = PluginUtil.findAndroidAssetByFile(project, file);
                // Without an Android facet there is no resource directory, so nothing is written.
                if (facet == null) return;

                try {
                    File resDir = new File(PluginUtil.getFacetResDir(facet).getPath());
                    File valuesDir = new File(resDir, "values");
                    File stringsFile = new File(valuesDir, "strings.xml");
                    // Null when strings.xml does not exist yet; that null selects an empty
                    // document below and triggers creation of the file.
                    VirtualFile stringsVirtFile = LocalFileSystem.getInstance().findFileByIoFile(stringsFile);
                    org.jdom.Document doc = initStringsDocument(stringsVirtFile);
                    Element stringElem = createStringElement(name, text);
                    // No check is made for an existing entry with the same name, so a repeated
                    // name adds a second element.
                    doc.getRootElement().addContent(stringElem);

                    if (stringsVirtFile == null) {
                        // The directory is created on disk first. The local file system is then
                        // refreshed synchronously so the virtual lookup on the next line can see
                        // it.
                        valuesDir.mkdirs();
                        LocalFileSystem.getInstance().refresh(false);
                        VirtualFile valuesVirtDir = LocalFileSystem.getInstance().findFileByIoFile(valuesDir);
                        // The document object is passed as the requestor of this file change.
                        stringsVirtFile = valuesVirtDir.findOrCreateChildData(doc, "strings.xml");
                    }

                    if (stringsVirtFile == null) return;
                    stringsVirtFile.setWritable(true);
                    OutputStream os = stringsVirtFile.getOutputStream(doc);
                    try {
                        // Serializes the complete document with newline separators, replacing the
                        // file's previous contents.
                        JDOMUtil.writeDocument(doc, os, "\n");
                    } finally {
                        // Closes the stream even when writing throws; false makes a close error
                        // propagate to the catch below instead of being swallowed.
                        Closeables.close(os, false);
                    }

                } catch (Exception e) {
                    // Any failure, including a parse error rethrown by initStringsDocument, ends
                    // here as a warning.
                    LOG.warn("Cannot add a new string to strings.xml", e);
                }
            }
        }.start();
    }

    private Element createStringElement(String name, String text) {
        Element stringElem = new Element(stringElement);
        stringElem.setAttribute(nameAttr, name);
        stringElem.setText(text);
        return stringElem;
    }

    /**
     * Removes every string element whose name attribute matches, ignoring case for both the tag
     * and the name.
     */
    private void removeStringRes(org.jdom.Document doc, String name) {
        Element resourcesElem = doc.getRootElement();
        Iterator<Element> it = resourcesElem.getChildren().iterator();
        while (it.hasNext()) {
            Element child = it.next();
            if (child.getName().equalsIgnoreCase(stringElement)
                    && child.getAttributeValue(nameAttr).equalsIgnoreCase(name)) {
                it.remove();
            }
        }
    }

    /**
     * Returns an empty resources document when the file is missing or has no root. A parse error
     * is logged with the path and rethrown, so the caller stops instead of overwriting the file
     * with a fresh document.
     */
    private Document initStringsDocument(VirtualFile stringsFile) throws Exception {
        if (stringsFile == null) {
            return createNewDocument();
        }
        try {
            Document doc = JDOMUtil.loadDocument(stringsFile.getInputStream());
            if (doc.hasRootElement()) {
                return doc;
            }
            return createNewDocument();
        } catch (Exception e) {
            LOG.warn("Cannot parse " + stringsFile.getPath());
            throw e;
        }
    }

    private Document createNewDocument() {
        return new Document(new Element("resources"));
    }

}
