package io.midemex.idea.plugin.model.api;

import java.util.Date;

/**
 * Numbered annotation spot on a design. Until the server gives it an id, a spot carries one of the
 * placeholder ids "NEW_SPOT_ID" (draft) or "NEW_SUBMITTED_SPOT_ID" (sent, not yet confirmed).
 */
public class BundleSpot {
    /**
     * Default spot colour, RGB 228, 77, 77.
     */
    public static final java.awt.Color COLOR_DEFAULT = new java.awt.Color(228, 77, 77);

    private String id;
    /**
     * Id of the parent bundle, shared by all versions of a design.
     */
    private String bundle;
    private String user;
    private String hex;
    private Position position;
    /**
     * The number shown on the spot.
     */
    private int number;
    private Date createdAt;
    private Date updatedAt;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBundle() {
        return bundle;
    }

    public void setBundle(String bundle) {
        this.bundle = bundle;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getHex() {
        return hex;
    }

    public void setHex(String hex) {
        this.hex = hex;
    }

    public Position getPosition() {
        return position;
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * The hex colour, or the default colour when hex is missing or not a colour.
     */
    public java.awt.Color getColor() {
        try {
            // decode also accepts forms such as "0xE44D4D" and plain decimal numbers, not only
            // "#E44D4D".
            return java.awt.Color.decode(hex);
        } catch (Exception e) {
            return COLOR_DEFAULT;
        }
    }

    public boolean isNew() {
        // Either placeholder counts as new; any other id, including null, does not.
        return "NEW_SPOT_ID".equals(id) || "NEW_SUBMITTED_SPOT_ID".equals(id);
    }

    /**
     * Takes every field from the other spot, keeping this object (and whoever holds it).
     */
    public void copy(BundleSpot other) {
        id = other.id;
        bundle = other.bundle;
        user = other.user;
        hex = other.hex;
        // The position and dates become the same objects as the other spot's, not copies.
        position = other.position;
        number = other.number;
        createdAt = other.createdAt;
        updatedAt = other.updatedAt;
    }
}
