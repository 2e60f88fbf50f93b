/*
 * Connects LoginSettingActivity to its inflated layout. The constructor routes clicks on the
 * password, intranet, cloud and back rows to the matching activity methods. It keeps each clicked
 * view so that unbind can detach those listeners. unbind can run only once.
 */
package com.lantedor.android.tdxface.ui.setting.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lantedor.android.tdxface.R;

/**
 * 登录-主设置界面
 */

public class LoginSettingActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind; unbind uses null here to detect a second
   * call.
   */
  private LoginSettingActivity target;

  private View pwdSettingView;

  private View loginIntranetView;

  private View loginCloudView;

  private View backView;

  @UiThread
  public LoginSettingActivity_ViewBinding(final LoginSettingActivity target, View source) {
    this.target = target;

    View view;
    // The lookup fails if the layout lacks the id, and the quoted text names the target method in
    // that error.
    view = Utils.findRequiredView(source, R.id.rlPwdSetting, "method 'jumpToPwdSetting'");
    pwdSettingView = view;
    // DebouncingOnClickListener suppresses rapid repeat clicks, which keeps a quick double tap
    // from opening the same screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.jumpToPwdSetting();
      }
    });
    view = Utils.findRequiredView(source, R.id.rlLoginIntranet, "method 'loginIntranet'");
    loginIntranetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.loginIntranet();
      }
    });
    view = Utils.findRequiredView(source, R.id.rlLoginCloud, "method 'loginCloud'");
    loginCloudView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.loginCloud();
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
    // The activity has no bound view fields, so unbind only checks and drops the target before
    // detaching the four listeners. A second call throws here.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    pwdSettingView.setOnClickListener(null);
    pwdSettingView = null;
    loginIntranetView.setOnClickListener(null);
    loginIntranetView = null;
    loginCloudView.setOnClickListener(null);
    loginCloudView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
