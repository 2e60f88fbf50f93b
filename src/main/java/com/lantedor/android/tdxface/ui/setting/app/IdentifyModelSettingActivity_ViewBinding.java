/*
 * Connects the settings layout to IdentifyModelSettingActivity. The constructor looks up each
 * required view by id, assigns it to the activity's field and, for clickable views, sets a
 * listener that calls the matching activity method. unbind undoes all of this once and clears the
 * references.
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

public class IdentifyModelSettingActivity_ViewBinding implements Unbinder {
  private IdentifyModelSettingActivity target;

  /**
   * These hold the clickable views so unbind can remove their listeners. ivBack, tvConfirm and
   * tvCancel have no field in the activity, so these are the only references to them.
   */
  private View viewCardInterface;

  private View viewCardOutDevice;

  private View viewIdFaceInterface;

  private View viewBack;

  private View viewConfirm;

  private View viewCancel;

  @UiThread
  public IdentifyModelSettingActivity_ViewBinding(final IdentifyModelSettingActivity target,
      View source) {
    this.target = target;

    View view;
    // ButterKnife throws if the view is missing or has the wrong type. The quoted text names the
    // field in that error.
    target.switchFaceModel = Utils.findRequiredViewAsType(source, R.id.switchFaceModel, "field 'switchFaceModel'", Switch.class);
    target.switchCardModel = Utils.findRequiredViewAsType(source, R.id.switchCardModel, "field 'switchCardModel'", Switch.class);
    target.switchCardFaceModel = Utils.findRequiredViewAsType(source, R.id.switchCardFaceModel, "field 'switchCardFaceModel'", Switch.class);
    target.switchIdFaceModel = Utils.findRequiredViewAsType(source, R.id.switchIdFaceModel, "field 'switchIdFaceModel'", Switch.class);
    target.switchQrcodeModel = Utils.findRequiredViewAsType(source, R.id.switchQrcodeModel, "field 'switchQrcodeModel'", Switch.class);
    // This view is both a field and a click target, so it is fetched once as a View, then cast for
    // the field and kept for the listener.
    view = Utils.findRequiredView(source, R.id.tvCardInterface, "field 'tvCardInterface' and method 'popCardInterfaceWindow'");
    target.tvCardInterface = Utils.castView(view, R.id.tvCardInterface, "field 'tvCardInterface'", TextView.class);
    viewCardInterface = view;
    // The debouncing listener ignores rapid repeat clicks, so one tap opens one popup. On
    // tvConfirm it likewise prevents a double save.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.popCardInterfaceWindow();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvCardOutDevice, "field 'tvCardOutDevice' and method 'popCardOutDeviceWindow'");
    target.tvCardOutDevice = Utils.castView(view, R.id.tvCardOutDevice, "field 'tvCardOutDevice'", TextView.class);
    viewCardOutDevice = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.popCardOutDeviceWindow();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvIdFaceInterface, "field 'tvIdFaceInterface' and method 'popIdFaceInterfaceWindow'");
    target.tvIdFaceInterface = Utils.castView(view, R.id.tvIdFaceInterface, "field 'tvIdFaceInterface'", TextView.class);
    viewIdFaceInterface = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.popIdFaceInterfaceWindow();
      }
    });
    target.edt1v1Score = Utils.findRequiredViewAsType(source, R.id.edt1v1Score, "field 'edt1v1Score'", EditText.class);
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
    IdentifyModelSettingActivity target = this.target;
    // unbind may run only once. A second call fails here because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, activity code that touches these fields gets null.
    target.switchFaceModel = null;
    target.switchCardModel = null;
    target.switchCardFaceModel = null;
    target.switchIdFaceModel = null;
    target.switchQrcodeModel = null;
    target.tvCardInterface = null;
    target.tvCardOutDevice = null;
    target.tvIdFaceInterface = null;
    target.edt1v1Score = null;

    // Listeners are removed before the references are dropped, so later clicks no longer reach the
    // activity.
    viewCardInterface.setOnClickListener(null);
    viewCardInterface = null;
    viewCardOutDevice.setOnClickListener(null);
    viewCardOutDevice = null;
    viewIdFaceInterface.setOnClickListener(null);
    viewIdFaceInterface = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewConfirm.setOnClickListener(null);
    viewConfirm = null;
    viewCancel.setOnClickListener(null);
    viewCancel = null;
  }
}
