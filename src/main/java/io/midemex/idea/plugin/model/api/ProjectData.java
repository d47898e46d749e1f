/*
 * Project-level color and font lists plus an order list, with a hex lookup map for colors built
 * lazily on the first findColor call.
 */
package io.midemex.idea.plugin.model.api;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProjectData {

    private List<ColorItem> colors;
    private List<FontItem> fonts;
    private List<String> order;

    private volatile Map<String, ColorItem> colorsMap;

    public List<ColorItem> getColors() {
        return colors;
    }

    public List<FontItem> getFonts() {
        return fonts;
    }

    public List<String> getOrder() {
        return order;
    }

    public void setOrder(List<String> order) {
        this.order = order;
    }

    /**
     * Keys are lowercased hex strings, so pass lowercase input; e.g. a stored "#FFAA00" is found
     * by "#ffaa00" only.
     */
    public ColorItem findColor(String hex) {
        initColorsMap();
        return colorsMap.get(hex);
    }

    private void initColorsMap() {
        if (colorsMap != null) {
            return;
        }
        colorsMap = new HashMap<>();
        if (colors != null && !colors.isEmpty()) {
            for (ColorItem ci : colors) {
                // A later color with the same lowercased hex replaces the earlier one.
                colorsMap.put(ci.getHex().toLowerCase(), ci);
            }
        }
    }
}
