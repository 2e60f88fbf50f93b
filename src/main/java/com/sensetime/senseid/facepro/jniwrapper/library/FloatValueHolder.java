/*
 * Holds a float value that is exposed only through its getter.
 */
package com.sensetime.senseid.facepro.jniwrapper.library;

public class FloatValueHolder {
  private float value;

  public float getValue() {
    return value;
  }
}
