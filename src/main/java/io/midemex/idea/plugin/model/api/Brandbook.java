/*
 * Holds id, name, user, token, dates, fonts and colors, and finds the entry that matches a given
 * font or hex color. Font lookup scans the list in three passes; color lookup uses a map keyed by
 * lower-cased hex, built on first use.
 */
package io.midemex.idea.plugin.model.api;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Brandbook {

    private String id;
    private String name;
    private String user;
    private String token;
    private Date createdAt;
    private Date updatedAt;
    private List<BrandbookFont> fonts;
    private List<BrandbookColor> colors;

    /**
     * Null until the first findColor call; once built, the map does not follow later changes to
     * colors.
     */
    private volatile Map<String, BrandbookColor> colorsMap;


    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUser() {
        return user;
    }

    public String getToken() {
        return token;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public List<BrandbookFont> getFonts() {
        return fonts;
    }

    public List<BrandbookColor> getColors() {
        return colors;
    }

    /**
     * Each pass stops at its first hit: PostScript name, then family with style against subfamily,
     * then "family style" against name, so "Sans" and "Bold" give "Sans Bold". When getInfo() is
     * null every key is "". Returns null if no pass matches.
     */
    public BrandbookFont findFont(final FontItem fontItem) {

        BrandbookFont brandbookFont = null;
        final String postScriptName = fontItem.getInfo() != null ? fontItem.getInfo().getPostScriptName() : "";
        final String fontFamily = fontItem.getInfo() != null ? fontItem.getInfo().getFamily() : "";
        final String fontStyle = fontItem.getInfo() != null ? fontItem.getInfo().getStyle() : "";
        final String fontName = (fontFamily + " " + fontStyle).trim();

        for (final BrandbookFont font : fonts) {
            if (postScriptName.equals(font.getPostScriptName())) {
                brandbookFont = font;
                break;
            }
        }

        if (brandbookFont == null) {
            for (final BrandbookFont font : fonts) {
                if (fontFamily.equals(font.getFamily()) && fontStyle.equals(font.getSubfamily())) {
                    brandbookFont = font;
                    break;
                }
            }
        }

        if (brandbookFont == null) {
            for (final BrandbookFont font : fonts) {
                if (fontName.equals(font.getName())) {
                    brandbookFont = font;
                    break;
                }
            }
        }

        return brandbookFont;
    }

    /**
     * The argument is used as given while the keys were lower-cased, so callers pass lower-case
     * hex: "FFAA00" misses an entry stored as "ffaa00".
     */
    public BrandbookColor findColor(final String hex) {
        initColorsMap();

        return colorsMap.get(hex);
    }

    private void initColorsMap() {
        if (colorsMap != null) {
            return;
        }

        colorsMap = new HashMap<>();
        if (colors == null || colors.isEmpty()) {
            return;
        }

        // A later color whose hex matches an earlier one, ignoring case, replaces it in the map.
        for (final BrandbookColor ci : colors) {
            colorsMap.put(ci.getHex().toLowerCase(), ci);
        }
    }

}
