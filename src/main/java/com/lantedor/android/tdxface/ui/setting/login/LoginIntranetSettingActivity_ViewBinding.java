/*
 * Connects LoginIntranetSettingActivity to its inflated layout. The constructor assigns the server
 * IP field and routes clicks on the confirm, cancel, back and network-test views to submit,
 * cancel, back and clickTest. It keeps each clicked view so that unbind can detach those
 * listeners. unbind can run only once.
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
 * 登录-内网登录界面
 */

public class LoginIntranetSettingActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind; unbind uses null here to detect a second
   * call.
   */
  private LoginIntranetSettingActivity target;

  /**
   * Held only so unbind can remove the listener that sends clicks to clickTest.
   */
  private View testNetworkView;

  private View confirmView;

  private View cancelView;

  private View backView;

  @UiThread
  public LoginIntranetSettingActivity_ViewBinding(final LoginIntranetSettingActivity target,
      View source) {
    this.target = target;

    View view;
    // The lookup fails if the layout lacks the id or the view is not an EditText. The quoted text
    // names the field in that error.
    target.mEdtServerIp = Utils.findRequiredViewAsType(source, R.id.edt_server_ip, "field 'mEdtServerIp'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tvConfirm, "method 'submit'");
    confirmView = view;
    // DebouncingOnClickListener suppresses rapid repeat clicks, which keeps a double tap from
    // starting two registration requests.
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
    view = Utils.findRequiredView(source, R.id.tvTestNetwork, "method 'clickTest'");
    testNetworkView = view;
    // The same debouncing guards the ping test, so a quick double tap does not start two ping
    // runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickTest();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginIntranetSettingActivity target = this.target;
    // A second unbind throws here instead of failing later on the already-null views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEdtServerIp = null;

    confirmView.setOnClickListener(null);
    confirmView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
    backView.setOnClickListener(null);
    backView = null;
    testNetworkView.setOnClickListener(null);
    testNetworkView = null;
  }
}
