/*
 * Exposes a bundle's data as a read-only Swing tree without building node objects: the root is the
 * BundleData, its children are its fonts, and each font's children are the Text objects of layers
 * whose style ranges name that font. The children are found again by walking the whole layer tree
 * on every getChild, getChildCount and getIndexOfChild call, so indexes agree between calls only
 * while the data stays unchanged. Listeners are not stored, so a view is never told of changes.
 */
package io.midemex.idea.plugin.workbench.ui.font;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import io.midemex.idea.plugin.model.api.BundleData;
import io.midemex.idea.plugin.model.api.FontItem;
import io.midemex.idea.plugin.model.api.Layer;
import io.midemex.idea.plugin.model.api.Text;
import io.midemex.idea.plugin.model.api.TextStyle;
import io.midemex.idea.plugin.model.api.TextStyleRange;

import java.util.List;
import java.util.Map;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class FontTreeModel implements TreeModel {
    private Map<FontItem, List<Text>> fontMap = Maps.newHashMap();
    private BundleData root;

    public FontTreeModel(BundleData root) {
        this.root = root;
    }

    @Override
    public Object getRoot() {
        return root;
    }

    @Override
    public Object getChild(Object parent, int index) {
        // Bundle-level children are the bundle's fonts, in the same order that getChildCount
        // counts them.
        if (parent instanceof BundleData) {
            return root.hasFonts() ? root.getFonts().get(index) : null;
        } else if (parent instanceof FontItem) {
            // The index must be below getChildCount for the same font; the list is rebuilt for
            // this call, so each lookup costs a full walk of the layers.
            return getTextStyleRanges((FontItem) parent).get(index);
        }
        return null;
    }

    @Override
    public int getChildCount(Object parent) {
        if (parent instanceof BundleData) {
            return root.hasFonts() ? root.getFonts().size() : 0;
        } else if (parent instanceof FontItem) {
            return getTextStyleRanges((FontItem) parent).size();
        }
        return 0;
    }

    @Override
    public boolean isLeaf(Object node) {
        // Only Text objects are leaves, so a font that no text uses still shows as an expandable
        // node with zero children.
        return node instanceof Text;
    }

    @Override
    public void valueForPathChanged(TreePath path, Object newValue) {
        // doing nothing
    }

    @Override
    public int getIndexOfChild(Object parent, Object child) {
        if (parent instanceof BundleData) {
            return root.hasFonts() ? root.getFonts().indexOf(child) : -1;
        } else if (parent instanceof FontItem) {
            // A text with two ranges in this font sits in the list twice, so indexOf reports only
            // its first position.
            return getTextStyleRanges((FontItem) parent).indexOf(child);
        }
        return -1;
    }

    @Override
    public void addTreeModelListener(TreeModelListener l) {
        // doing nothing
    }

    @Override
    public void removeTreeModelListener(TreeModelListener l) {
        // doing nothing
    }

    private Map<FontItem, List<Text>> getFontMap() {
        if (fontMap == null) {
            fontMap = Maps.newHashMap();
            if (root.hasFonts()) {
                for (FontItem fontItem : root.getFonts()) {
                    List<Text> texts = getTextStyleRanges(fontItem);
                    if (!texts.isEmpty()) {
                        fontMap.put(fontItem, texts);
                    }
                }
            }
        }
        return fontMap;
    }

    private List<Text> getTextStyleRanges(FontItem fontItem) {
        List<Text> texts = Lists.newArrayList();
        // Fonts are matched to styles by exact name only.
        getTextStyleRange(root.getLayers(), texts, fontItem.getName());
        return texts;
    }

    private void getTextStyleRange(List<Layer> layers, List<Text> texts, String fontName) {
        if (layers == null) {
            return;
        }

        for (Layer layer : layers) {
            // Nested layers are searched before the layer's own text, so a group's descendants
            // come ahead of it in the list.
            getTextStyleRange(layer.getLayers(), texts, fontName);
            if (layer.getText() == null) {
                continue;
            }

            Text text = layer.getText();

            if (text.getTextStyleRange() == null) {
                continue;
            }

            for (TextStyleRange textStyleRange : text.getTextStyleRange()) {
                if (textStyleRange.getTextStyle() == null) {
                    continue;
                }

                TextStyle textStyle = textStyleRange.getTextStyle();
                if (fontName.equals(textStyle.getFontName())) {
                    // The text is added once per matching range, not once per layer.
                    texts.add(text);
                }
            }
        }
    }
}
