/*
 * Connects UiSettingActivity to its layout. The constructor finds and casts each annotated view
 * into the activity's fields and attaches debounced click listeners for the style picker, back,
 * confirm and cancel. unbind may run once: it nulls those fields and removes each listener, and a
 * second call throws IllegalStateException.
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

public class UiSettingActivity_ViewBinding implements Unbinder {
  private UiSettingActivity target;

  /**
   * These four views are held only so unbind can detach their click listeners.
   */
  private View viewBack;

  private View viewCancel;

  private View viewConfirm;

  private View viewUiStyle;

  @UiThread
  public UiSettingActivity_ViewBinding(final UiSettingActivity target, View source) {
    this.target = target;

    View view;
    // tvUiStyle is both a field and a click target, so one lookup feeds the field, the listener
    // and viewUiStyle.
    view = Utils.findRequiredView(source, R.id.tvUiStyle, "field 'mTvUiStyle' and method 'popUiStyleWindow'");
    target.mTvUiStyle = Utils.castView(view, R.id.tvUiStyle, "field 'mTvUiStyle'", TextView.class);
    viewUiStyle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.popUiStyleWindow();
      }
    });
    // Any missing id or wrong view type makes these lookups throw with the given description.
    target.switchHideBottomInfo = Utils.findRequiredViewAsType(source, R.id.switchHideBottomInfo, "field 'switchHideBottomInfo'", Switch.class);
    target.switchShowForeheadTemperature = Utils.findRequiredViewAsType(source, R.id.switchShowForeheadTemperature, "field 'switchShowForeheadTemperature'", Switch.class);
    target.switchShowPopupTemperature = Utils.findRequiredViewAsType(source, R.id.switchShowPopupTemperature, "field 'switchShowPopupTemperature'", Switch.class);
    target.edtScreenSaverTimeout = Utils.findRequiredViewAsType(source, R.id.edtScreenSaverTimeout, "field 'edtScreenSaverTimeout'", EditText.class);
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
    UiSettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the other work so a second unbind hits the check above.
    this.target = null;

    target.mTvUiStyle = null;
    target.switchHideBottomInfo = null;
    target.switchShowForeheadTemperature = null;
    target.switchShowPopupTemperature = null;
    target.edtScreenSaverTimeout = null;

    // Removing the listeners drops the views' references to the activity held through the
    // anonymous handlers.
    viewUiStyle.setOnClickListener(null);
    viewUiStyle = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewConfirm.setOnClickListener(null);
    viewConfirm = null;
    viewCancel.setOnClickListener(null);
    viewCancel = null;
  }
}
