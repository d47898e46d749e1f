/*
 * Holds one path string, readable only through its getter.
 */
package io.midemex.idea.plugin.model.api;

public class FontDescriptor {
    private String path;

    public String getPath() {
        return path;
    }
}
