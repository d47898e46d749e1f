/*
 * Read-only record of one font: its names in several forms, a file name, a URL and an id.
 * Brandbook.findFont matches on postScriptName, family with subfamily, and name; the other fields
 * are not used there.
 */
package io.midemex.idea.plugin.model.api;

public class BrandbookFont {

    private String postScriptName;
    private String family;
    private String subfamily;
    private String fullName;
    private String fileName;
    private String url;
    private String name;
    private String id;

    public String getPostScriptName() {
        return postScriptName;
    }

    public String getFamily() {
        return family;
    }

    public String getSubfamily() {
        return subfamily;
    }

    public String getFullName() {
        return fullName;
    }

    public String getFileName() {
        return fileName;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }
}
