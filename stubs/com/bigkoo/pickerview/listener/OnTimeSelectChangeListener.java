/*
 * Stand-in for the Android-PickerView library (not served by Maven Central): told the time each
 * time a wheel turns.
 */
package com.bigkoo.pickerview.listener;

import java.util.Date;

public interface OnTimeSelectChangeListener {

    void onTimeSelectChanged(Date date);
}
