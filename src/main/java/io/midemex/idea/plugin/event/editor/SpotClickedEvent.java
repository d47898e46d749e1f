package io.midemex.idea.plugin.event.editor;

/**
 * Raised when single click on the spot happened
 */
public class SpotClickedEvent {
    /**
     * Holds only the spot id, with no click position.
     */
    private String spotId;

    public SpotClickedEvent(String spotId) {
        this.spotId = spotId;
    }

    public String getSpotId() {
        return spotId;
    }
}
