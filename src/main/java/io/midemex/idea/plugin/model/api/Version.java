package io.midemex.idea.plugin.model.api;

/**
 * Latest plug-in release. The notes are HTML.
 */
public class Version {
    private String version;
    /**
     * Kept as HTML, so showing it as plain text would show raw tags.
     */
    private String notes;

    public String getVersion() {
        return version;
    }

    public String getNotes() {
        return notes;
    }
}
