/*
 * Connects LoginCloudSettingActivity to its inflated layout. The constructor assigns the three
 * input fields and routes clicks on the confirm, cancel and back views to submit, cancel and back.
 * It keeps each clicked view so that unbind can later detach those listeners and clear the fields.
 * unbind can run only once.
 */
package com.lantedor.android.tdxface.ui.setting.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lantedor.android.tdxface.R;

/**
 * 登录-云登录界面
 */

public class LoginCloudSettingActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind; unbind uses null here to detect a second
   * call.
   */
  private LoginCloudSettingActivity target;

  /**
   * Held only so unbind can remove the listener set on this view.
   */
  private View confirmView;

  private View cancelView;

  private View backView;

  @UiThread
  public LoginCloudSettingActivity_ViewBinding(final LoginCloudSettingActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup fails if the layout lacks the id or the view is not an EditText. The quoted text
    // names the field in that error.
    target.mEdtServerIp = Utils.findRequiredViewAsType(source, R.id.edt_server_ip, "field 'mEdtServerIp'", EditText.class);
    target.mEdtServerPort = Utils.findRequiredViewAsType(source, R.id.edt_server_port, "field 'mEdtServerPort'", EditText.class);
    target.mEdtServerSecret = Utils.findRequiredViewAsType(source, R.id.edt_server_secret, "field 'mEdtServerSecret'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tvConfirm, "method 'submit'");
    confirmView = view;
    // DebouncingOnClickListener suppresses rapid repeat clicks, which keeps a quick double tap
    // from running submit twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.submit();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvCancel, "method 'cancel'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.cancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivBack, "method 'back'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginCloudSettingActivity target = this.target;
    // A second unbind throws here instead of failing later on the already-null views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields and listeners means neither the activity nor the views keep the other
    // reachable after unbinding.
    target.mEdtServerIp = null;
    target.mEdtServerPort = null;
    target.mEdtServerSecret = null;

    confirmView.setOnClickListener(null);
    confirmView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
