/*
 * Connects the mask settings layout to MaskSettingActivity. The constructor assigns the four input
 * views to the activity's fields and makes back, confirm and cancel call back(), saveConfig() and
 * cancel(). unbind clears those fields and listeners once.
 */
package com.lantedor.android.tdxface.ui.setting.app;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lantedor.android.tdxface.R;

public class MaskSettingActivity_ViewBinding implements Unbinder {
  private MaskSettingActivity target;

  /**
   * These views have no field in the activity. They are kept only so unbind can remove their click
   * listeners.
   */
  private View viewBack;

  private View viewConfirm;

  private View viewCancel;

  @UiThread
  public MaskSettingActivity_ViewBinding(final MaskSettingActivity target, View source) {
    this.target = target;

    View view;
    // ButterKnife throws if the view is missing or has the wrong type. The quoted text names the
    // field in that error.
    target.switchMask = Utils.findRequiredViewAsType(source, R.id.switchMask, "field 'switchMask'", Switch.class);
    target.switchMaskVoice = Utils.findRequiredViewAsType(source, R.id.switchMaskVoice, "field 'switchMaskVoice'", Switch.class);
    target.edtMaskTts = Utils.findRequiredViewAsType(source, R.id.edtMaskTts, "field 'edtMaskTts'", EditText.class);
    target.switchMaskOpenDoor = Utils.findRequiredViewAsType(source, R.id.switchMaskOpenDoor, "field 'switchMaskOpenDoor'", Switch.class);
    view = Utils.findRequiredView(source, R.id.ivBack, "method 'back'");
    viewBack = view;
    // The debouncing listener ignores rapid repeat clicks, so a quick double tap on confirm saves
    // and restarts only once.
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
    MaskSettingActivity target = this.target;
    // A second unbind fails here because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, activity code that touches these views gets null.
    target.switchMask = null;
    target.switchMaskVoice = null;
    target.edtMaskTts = null;
    target.switchMaskOpenDoor = null;

    // Each listener is removed before its reference is dropped, so the detached views no longer
    // call into the activity.
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewConfirm.setOnClickListener(null);
    viewConfirm = null;
    viewCancel.setOnClickListener(null);
    viewCancel = null;
  }
}
