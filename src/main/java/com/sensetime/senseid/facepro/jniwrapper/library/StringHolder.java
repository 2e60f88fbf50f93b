/*
 * Holds a String value that is exposed only through its getter.
 */
package com.sensetime.senseid.facepro.jniwrapper.library;

public class StringHolder {
  private String value;

  public String getValue() {
    return value;
  }
}
