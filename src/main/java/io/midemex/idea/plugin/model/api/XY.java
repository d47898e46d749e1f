/*
 * Read-only pair of int coordinates, both 0 until assigned elsewhere.
 */
package io.midemex.idea.plugin.model.api;

public class XY {
  private int x;
  private int y;

  public int getX() {
    return x;
  }

  public int getY() {
    return y;
  }
}
