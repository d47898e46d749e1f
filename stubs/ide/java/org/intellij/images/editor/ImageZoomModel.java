// IDE stand-in: plain replacement of the Images plug-in's ImageZoomModel, only the members this plug-in calls.
package org.intellij.images.editor;

public interface ImageZoomModel {
    int MACRO_ZOOM_LIMIT = 32;
    int MICRO_ZOOM_LIMIT = 8;

    double getZoomFactor();

    void setZoomFactor(double zoomFactor);

    void fitZoomToWindow();

    void zoomOut();

    void zoomIn();

    void setZoomLevelChanged(boolean value);

    boolean canZoomOut();

    boolean canZoomIn();

    boolean isZoomLevelChanged();
}
