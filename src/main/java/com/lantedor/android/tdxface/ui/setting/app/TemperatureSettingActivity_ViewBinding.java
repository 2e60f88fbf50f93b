/*
 * Connects TemperatureSettingActivity to its layout. The constructor looks up each annotated view
 * in source, casts it into the activity's field, and attaches debounced click listeners that call
 * popTemperatureUnitWindow, back, saveConfig and cancel. The four clickable views are kept in
 * fields so unbind can detach their listeners later. unbind clears every view field and listener
 * and may run only once; a second call throws IllegalStateException.
 */
package com.lantedor.android.tdxface.ui.setting.app;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lantedor.android.tdxface.R;

public class TemperatureSettingActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; null marks the bindings as already released.
   */
  private TemperatureSettingActivity target;

  /**
   * This field and the next three hold the clickable views so unbind can remove their listeners;
   * of these, only tvTemperatureUnit is also stored on the activity.
   */
  private View viewBack;

  private View viewCancel;

  private View viewConfirm;

  private View viewTemperatureUnit;

  @UiThread
  public TemperatureSettingActivity_ViewBinding(final TemperatureSettingActivity target,
      View source) {
    this.target = target;

    View view;
    // Each lookup throws with the given description when the id is missing or the view has the
    // wrong type, so the layout must contain every bound id.
    target.switchTemperature = Utils.findRequiredViewAsType(source, R.id.switchTemperature, "field 'switchTemperature'", Switch.class);
    target.switchTemperatureAlarm = Utils.findRequiredViewAsType(source, R.id.switchTemperatureAlarm, "field 'switchTemperatureAlarm'", Switch.class);
    target.switchHighTemperatureOpenDoor = Utils.findRequiredViewAsType(source, R.id.switchHighTemperatureOpenDoor, "field 'switchHighTemperatureOpenDoor'", Switch.class);
    target.edtHighThreshold = Utils.findRequiredViewAsType(source, R.id.edtHighThreshold, "field 'edtHighThreshold'", EditText.class);
    // tvTemperatureUnit is both a field and a click target, so it is found once, cast into the
    // field, and kept for unbind.
    view = Utils.findRequiredView(source, R.id.tvTemperatureUnit, "field 'tvTemperatureUnit' and method 'popTemperatureUnitWindow'");
    target.tvTemperatureUnit = Utils.castView(view, R.id.tvTemperatureUnit, "field 'tvTemperatureUnit'", TextView.class);
    viewTemperatureUnit = view;
    // DebouncingOnClickListener suppresses rapid repeated clicks, so a quick double tap does not
    // open two popups.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.popTemperatureUnitWindow();
      }
    });
    target.tvTemperatureFixManual = Utils.findRequiredViewAsType(source, R.id.tvTemperatureFixManual, "field 'tvTemperatureFixManual'", TextView.class);
    target.switchTemperatureFix = Utils.findRequiredViewAsType(source, R.id.switchTemperatureFix, "field 'switchTemperatureFix'", Switch.class);
    target.edtTemperatureFixDown = Utils.findRequiredViewAsType(source, R.id.edtTemperatureFixDown, "field 'edtTemperatureFixDown'", EditText.class);
    target.edtTemperatureFixUp = Utils.findRequiredViewAsType(source, R.id.edtTemperatureFixUp, "field 'edtTemperatureFixUp'", EditText.class);
    target.edtTemperatureFixManual = Utils.findRequiredViewAsType(source, R.id.edtTemperatureFixManual, "field 'edtTemperatureFixManual'", EditText.class);
    view = Utils.findRequiredView(source, R.id.ivBack, "method 'back'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvConfirm, "method 'saveConfig'");
    viewConfirm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.saveConfig();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvCancel, "method 'cancel'");
    viewCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.cancel();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TemperatureSettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so a repeated call fails at the check above instead of touching fields that
    // are already null.
    this.target = null;

    target.switchTemperature = null;
    target.switchTemperatureAlarm = null;
    target.switchHighTemperatureOpenDoor = null;
    target.edtHighThreshold = null;
    target.tvTemperatureUnit = null;
    target.tvTemperatureFixManual = null;
    target.switchTemperatureFix = null;
    target.edtTemperatureFixDown = null;
    target.edtTemperatureFixUp = null;
    target.edtTemperatureFixManual = null;

    // Listeners are removed so the views no longer reach the activity through the anonymous
    // handlers.
    viewTemperatureUnit.setOnClickListener(null);
    viewTemperatureUnit = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewConfirm.setOnClickListener(null);
    viewConfirm = null;
    viewCancel.setOnClickListener(null);
    viewCancel = null;
  }
}
