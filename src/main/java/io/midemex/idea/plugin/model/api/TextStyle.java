/*
 * Read-only text style holder: font strings, a Color, and Value-typed size and line spacing;
 * nothing here assigns the fields, so each getter returns whatever was set from outside.
 */
package io.midemex.idea.plugin.model.api;

public class TextStyle {
  private String fontUID;
  private String fontFamily;
  private String fontName;
  private String fontStyleName;
  private Color color;
  private Value size;
  /**
   * This is a primitive int, so an absent value reads as 0, whereas letterSpacing below is a Float
   * and can be null.
   */
  private int tracking;
  private Float letterSpacing;
  private Value lineSpacing;

  public String getFontUID() {
    return fontUID;
  }

  public String getFontFamily() {
    return fontFamily;
  }

  public String getFontName() {
    return fontName;
  }

  public String getFontStyleName() {
    return fontStyleName;
  }

  public Color getColor() {
    return color;
  }

  public Value getSize() {
    return size;
  }

  public int getTracking() {
    return tracking;
  }

  public Float getLetterSpacing() {
    return letterSpacing;
  }

  public Value getLineSpacing() {
    return lineSpacing;
  }
}
