/*
 * Stand-in for the Android-PickerView library (not served by Maven Central): told the chosen time
 * and the view the picker was shown for.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {

    void onTimeSelect(Date date, View v);
}
