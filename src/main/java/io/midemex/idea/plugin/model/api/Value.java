/*
 * Measurement holder: a float with its Unit plus an inner float and Unit, where only the outer
 * value has a setter.
 */
package io.midemex.idea.plugin.model.api;

public class Value {
  private float value;
  private Unit units;
  private float innerValue;
  private Unit innerUnits;

  public float getValue() {
    return value;
  }

  public void setValue(float value) {
    this.value = value;
  }

  public Unit getUnits() {
    return units;
  }

  public float getInnerValue() {
    return innerValue;
  }

  public Unit getInnerUnits() {
    return innerUnits;
  }

  public int asInt() {
    // The cast truncates toward zero: 12.9 gives 12, and -1.5 gives -1.
    return (int) this.value;
  }

  public enum Unit {
    angleUnit,
    percentUnit,
    pointsUnit,
    densityIndependentPixels
  }
}
