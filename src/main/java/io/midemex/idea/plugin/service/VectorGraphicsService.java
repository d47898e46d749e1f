/*
 * Builds Android vector drawable XML from the SVG files behind bundle layers and merges several
 * layers into one drawable. Each layer's SVG is converted through VectorDrawableService into an
 * .xml file beside it, and that file is parsed with JDOM. combineVds then unites the layers'
 * bounds and writes a new vector root holding copies of their elements. A set of already converted
 * output files serves as a cache that clearCache empties. If the converter cannot be constructed,
 * isAvailable reports false and the converting and rendering methods return null.
 */
package io.midemex.idea.plugin.service;

import com.google.common.io.Closeables;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.JDOMUtil;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.FileUtil;

import io.midemex.idea.plugin.PluginUtil;
import io.midemex.idea.plugin.common.ui.model.BundleModel;
import io.midemex.idea.plugin.model.api.Bounds;
import io.midemex.idea.plugin.model.api.Bundle;
import io.midemex.idea.plugin.model.api.Layer;
import io.midemex.idea.plugin.service.vd.VectorDrawable;
import io.midemex.idea.plugin.service.vd.VectorDrawableService;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;

public class VectorGraphicsService {
    private static final Logger LOG = Logger.getInstance(VectorGraphicsService.class);
    private static final String ATTR_VIEWPORT_WIDTH = "viewportWidth";
    private static final String ATTR_VIEWPORT_HEIGHT = "viewportHeight";

    /**
     * Output files converted since the last clearCache; each is converted at most once, even if
     * conversion produced no file.
     */
    private Set<File> vdFiles = new HashSet<File>();
    private VectorDrawableService vdService;
    private Namespace androidNs;

    public VectorGraphicsService() {
        init();
    }

    public static VectorGraphicsService getInstance() {
        return ServiceManager.getService(VectorGraphicsService.class);
    }

    private void init() {
        // Any exception while building the converter leaves vdService null, and each converting
        // method checks for that before use.
        try {
            this.vdService = new VectorDrawableService();
            this.androidNs = Namespace.getNamespace("android", "http://schemas.android.com/apk/res/android");
        } catch (Exception ioe) {
            LOG.info("Svg2Xml converter is available in Android Studio environment only", ioe);
            this.vdService = null;
        }
    }

    public boolean isAvailable() {
        return vdService != null;
    }

    /**
     * A write failure is only logged, and the method returns normally either way.
     */
    public void saveVectorDrawable(VectorDrawable vd, File vdFile) {
        try {
            FileUtil.writeToFile(vdFile, vd.getContent());
        } catch (IOException ioe) {
            LOG.warn("Cannot save Vector Drawable to file, path=" + vdFile, ioe);
        }
    }

    public String parseSvgToXml(File svgFile, File outputFile) {
        if (!isAvailable()) {
            return null;
        }
        return vdService.parseSvgToXml(svgFile, outputFile);
    }

    public VectorDrawable createVectorDrawable(BundleModel bundleModel, List<Layer> layers, boolean generatePreview) {
        if (!isAvailable()) {
            return null;
        }

        if (layers == null || layers.isEmpty()) {
            return null;
        }

        List<Pair<Layer, Document>> vds = new ArrayList<Pair<Layer, Document>>(layers.size());
        // Sorting a copy leaves the caller's list untouched; Layer's natural ordering decides the
        // order of the parts in the merged drawable.
        List<Layer> sortedList = new ArrayList<Layer>(layers);
        Collections.sort(sortedList);
        for (Layer layer : sortedList) {
            BundleModel.LayerInfo layerInfo = bundleModel.getLayerInfo(layer.getUid());
            // The layer's shape file is preferred, and the asset vector file is the fallback; a
            // layer with neither on disk is skipped. The output keeps the source's folder and base
            // name with an .xml extension, so icon.svg gives icon.xml.
            File vectorFile = layerInfo.getShapeFile();

            File vdFile;
            if (vectorFile != null && vectorFile.exists()) {
                vdFile = new File(vectorFile.getParentFile(), FileUtil.getNameWithoutExtension(vectorFile) + ".xml");
            } else {
                vectorFile = layerInfo.getAssetVectorFile();
                if (vectorFile != null && vectorFile.exists()) {
                    vdFile = new File(vectorFile.getParentFile(), FileUtil.getNameWithoutExtension(vectorFile) + ".xml");
                } else {
                    continue;
                }
            }
            // Conversion runs only for files not yet cached. The file is added even when
            // conversion fails, so a failing SVG is not retried until clearCache.
            if (!vdFiles.contains(vdFile)) {
                vdService.parseSvgToXml(vectorFile, vdFile);
                vdFiles.add(vdFile);
            }

            // Only files that exist and parse to a document with a root element take part in the
            // merge.
            if (vdFile.exists()) {
                Document vd = loadVdDocument(vdFile);
                if (vd != null) {
                    vds.add(new Pair<Layer, Document>(layer, vd));
                }
            }
        }

        if (vds.isEmpty()) {
            return null;
        }

        VectorDrawable vd = combineVds(bundleModel.getBundle(), vds);
        if (vd == null) {
            return null;
        }
        // The name comes from the first layer of the caller's unsorted list, lowercased with
        // spaces replaced by underscores; for example, Home Icon becomes home_icon.xml.
        vd.setName(layers.get(0).getName().toLowerCase().replace(' ', '_') + ".xml");

        // The preview is rendered from the merged bounds and the bundle data's baseline.
        if (generatePreview) {
            vdService.getImage(vd, vd.getBounds(), bundleModel.getBundle().getData().getBaseline());
        }
        return vd;
    }

    public void clearCache() {
        this.vdFiles.clear();
    }

    /**
     * Unites the bounds of every layer that has them, keeping the smallest top and left and the
     * largest bottom and right. For example, (left 10, top 20, right 50, bottom 60) and (30, 5,
     * 80, 40) give (10, 5, 80, 60).
     */
    private VectorDrawable combineVds(Bundle bundle, List<Pair<Layer, Document>> vds) {
        Bounds totalBounds = null;

        for (Pair<Layer, Document> pair : vds) {
            Layer layer = pair.getFirst();
            Bounds bounds = layer.getBounds();
            if (bounds == null) {
                continue;
            }
            if (totalBounds == null) {
                totalBounds = new Bounds(bounds);
            } else {
                totalBounds.setTop(Math.min(totalBounds.getTop(), bounds.getTop()));
                totalBounds.setBottom(Math.max(totalBounds.getBottom(), bounds.getBottom()));
                totalBounds.setLeft(Math.min(totalBounds.getLeft(), bounds.getLeft()));
                totalBounds.setRight(Math.max(totalBounds.getRight(), bounds.getRight()));
            }
        }

        if (totalBounds == null) {
            return null; // none of the layers has bounds
        }
        // The size in dp is the union size divided by the baseline's scale factor; a width of 140
        // at factor 2 gives 70dp. The viewport stays in source units.
        float vdWidth = totalBounds.getWidth() / bundle.getBaseline().getScaleFactor();
        float vdHeight = totalBounds.getHeight() / bundle.getBaseline().getScaleFactor();

        Document doc;
        if (vds.size() == 1) { // Just copy document with path data
            Document vd = vds.get(0).getSecond();
            // The source's own viewport is kept, falling back to the union size when the attribute
            // is missing or not a number.
            float viewportWidth = getAttributeValue(vd.getRootElement(), ATTR_VIEWPORT_WIDTH, androidNs,
                totalBounds.getWidth());
            float viewportHeight = getAttributeValue(vd.getRootElement(), ATTR_VIEWPORT_HEIGHT, androidNs,
                totalBounds.getHeight());
            doc = newVdDocument(vdWidth, vdHeight, viewportWidth, viewportHeight);
            for (Element child : (List<Element>) vd.getRootElement().getChildren()) {
                doc.getRootElement().addContent((Element) child.clone());
            }
        } else { // Multiple paths: create a group of paths to combine them all properly
            List<Element> groups = new ArrayList<Element>();
            // The viewport grows to the largest of the union size and every source viewport, so it
            // covers each one.
            float viewportWidth = totalBounds.getWidth();
            float viewportHeight = totalBounds.getHeight();
            for (Pair<Layer, Document> pair : vds) {
                Document vd = pair.getSecond();
                viewportWidth = Math.max(viewportWidth,
                    getAttributeValue(vd.getRootElement(), ATTR_VIEWPORT_WIDTH, androidNs, viewportWidth));
                viewportHeight = Math.max(viewportHeight,
                    getAttributeValue(vd.getRootElement(), ATTR_VIEWPORT_HEIGHT, androidNs, viewportHeight));
                // Each layer is offset by its distance from the union's top-left corner. A layer
                // without bounds is placed at that corner with no offset.
                Bounds layerBounds = pair.getFirst().getBounds();
                Element group = createPathGroup(androidNs, totalBounds, layerBounds != null ? layerBounds : totalBounds,
                    bundle.getBaseline().getScaleFactor());
                for (Element child : (List<Element>) vd.getRootElement().getChildren()) {
                    group.addContent((Element) child.clone());
                }
                groups.add(group);
            }

            doc = newVdDocument(vdWidth, vdHeight, viewportWidth, viewportHeight);
            for (Element group : groups) {
                doc.getRootElement().addContent(group);
            }
        }

        // Serialized with \n line separators; a null result makes the whole merge return null.
        String content = JDOMUtil.writeDocument(doc, "\n");
        if (content == null) {
            return null;
        }

        VectorDrawable vd = new VectorDrawable(content);
        // The union bounds travel with the drawable and are what createVectorDrawable passes to
        // the preview render.
        vd.setBounds(totalBounds);
        return vd;
    }

    /**
     * Reads a float attribute in the given namespace; an absent or unparsable value gives
     * defaultValue.
     */
    private float getAttributeValue(Element element, String name, Namespace namespace, float defaultValue) {
        Attribute attr = element.getAttribute(name, namespace);
        if (attr != null) {
            try {
                return attr.getFloatValue();
            } catch (Exception e) {
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }

    private Element createPathGroup(Namespace androidNs, Bounds totalBounds, Bounds pathBounds, float scale) {
        Element group = new Element("group");
        // Offsets are measured from the union's top-left corner and written only when positive; a
        // union left of 10 and a layer left of 30 give translateX 20, and a layer at the corner
        // gets no attribute.
        float tx = pathBounds.getLeft() - totalBounds.getLeft();
        if (tx > 0) {
            group.setAttribute("translateX", PluginUtil.getFloatStr(tx), androidNs);
        }

        float ty = pathBounds.getTop() - totalBounds.getTop();
        if (ty > 0) {
            group.setAttribute("translateY", PluginUtil.getFloatStr(ty), androidNs);
        }

        return group;
    }

    private Document newVdDocument(float width, float height, float viewportWidth, float viewportHeight) {
        Element root = new Element("vector");
        root.addNamespaceDeclaration(androidNs);
        // Width and height carry a dp suffix, while the viewport values are bare numbers.
        root.setAttribute("width", PluginUtil.getFloatStr(width) + "dp", androidNs);
        root.setAttribute("height", PluginUtil.getFloatStr(height) + "dp", androidNs);
        root.setAttribute(ATTR_VIEWPORT_WIDTH, PluginUtil.getFloatStr(viewportWidth), androidNs);
        root.setAttribute(ATTR_VIEWPORT_HEIGHT, PluginUtil.getFloatStr(viewportHeight), androidNs);
        return new Document(root);
    }

    /**
     * Returns null for an unreadable file, for a parse error, which is logged, and for a document
     * without a root. The stream is closed in finally with any close error swallowed.
     */
    private Document loadVdDocument(File vdFile) {
        try {
            FileInputStream fis = new FileInputStream(vdFile);
            try {
                Document doc = JDOMUtil.loadDocument(fis);
                if (doc.hasRootElement()) {
                    return doc;
                } else {
                    return null;
                }
            } finally {
                Closeables.close(fis, true);
            }
        } catch (Exception e) {
            LOG.warn("Cannot parse " + vdFile.getAbsolutePath());
        }
        return null;
    }

    public BufferedImage getVDImage(String vdString) {
        // Returns null without the converter; otherwise it renders the given XML string through
        // VectorDrawableService.
        if (vdService == null) {
            return null;
        }

        return vdService.getImage(vdString, 1f);
    }

}
