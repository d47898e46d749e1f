/*
 * Tracks whether bitmap and vector imports are available and selected; each selection is gated by
 * availability both when set and when read, and a null remote asset leaves all four flags false.
 */
package io.midemex.idea.plugin.model.merge;

public class ImportSettings {
  private boolean bitmapAvailable;
  private boolean vectorAvailable;
  private boolean bitmapSelected;
  private boolean vectorSelected;

  public static ImportSettings generateImportSettings(Asset remoteAsset) {
    ImportSettings settings = new ImportSettings();

    if (remoteAsset != null) {
      // Availability must be set before the selection setters below, which otherwise clamp to
      // false; with no vector file, setVectorSelected(true) stores false.
      settings.bitmapAvailable = true;
      settings.vectorAvailable = remoteAsset.getVectorImage() != null;

      // default to true if available
      settings.setBitmapSelected(true);
      settings.setVectorSelected(true);
    }

    return settings;
  }

  public boolean isBitmapAvailable() {
    return bitmapAvailable;
  }

  public void setBitmapAvailable(boolean bitmapAvailable) {
    this.bitmapAvailable = bitmapAvailable;
  }

  public boolean isVectorAvailable() {
    return vectorAvailable;
  }

  public void setVectorAvailable(boolean vectorAvailable) {
    this.vectorAvailable = vectorAvailable;
  }

  public boolean isBitmapSelected() {
    // Reads re-check availability, so clearing availability hides a stored selection, and setting
    // it again brings that selection back.
    return bitmapAvailable && bitmapSelected;
  }

  public void setBitmapSelected(boolean bitmapSelected) {
    this.bitmapSelected = bitmapAvailable && bitmapSelected;
  }

  public boolean isVectorSelected() {
    return vectorAvailable && vectorSelected;
  }

  public void setVectorSelected(boolean vectorSelected) {
    this.vectorSelected = vectorAvailable && vectorSelected;
  }

  public boolean isSelected() {
    return (bitmapAvailable && bitmapSelected) || (vectorAvailable && vectorSelected);
  }

  public boolean isAllSelected() {
    // A missing vector does not block this: a bitmap that is available and selected, with no
    // vector, gives true.
    return bitmapAvailable && bitmapSelected && (!vectorAvailable || vectorSelected);
  }
}
