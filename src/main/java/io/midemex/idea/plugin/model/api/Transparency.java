/*
 * Mutable holder pairing an opacity Value with two int positions, location and midpoint; the ints
 * default to 0 and opacity to null until set.
 */
package io.midemex.idea.plugin.model.api;

public class Transparency {
  private Value opacity;
  private int location;
  private int midpoint;

  public Value getOpacity() {
    return opacity;
  }

  public void setOpacity(Value opacity) {
    this.opacity = opacity;
  }

  public int getLocation() {
    return location;
  }

  public void setLocation(int location) {
    this.location = location;
  }

  public int getMidpoint() {
    return midpoint;
  }

  public void setMidpoint(int midpoint) {
    this.midpoint = midpoint;
  }
}
