/*
 * Holds four font naming strings with no setters or constructor, so each stays null unless it is
 * set reflectively.
 */
package io.midemex.idea.plugin.model.api;

public class FontInfo {
    private String name;
    private String family;
    private String style;
    private String postScriptName;

    public String getName() {
        return name;
    }

    public String getFamily() {
        return family;
    }

    public String getStyle() {
        return style;
    }

    public String getPostScriptName() {
        return postScriptName;
    }
}
