/*
 * Holds an Object value that is exposed only through its getter.
 */
package com.sensetime.senseid.facepro.jniwrapper.library;

public class ObjectHolder {
  private Object value;

  public Object getValue() {
    return value;
  }
}
