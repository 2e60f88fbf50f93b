/*
 * Connects LoginPwdSettingActivity to its inflated layout. The constructor assigns the three
 * password inputs and routes clicks on the confirm, cancel and back views to submit, cancel and
 * back. It keeps each clicked view so that unbind can detach those listeners and clear the fields.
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
 * 登录-密码修改界面
 */

public class LoginPwdSettingActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind; unbind uses null here to detect a second
   * call.
   */
  private LoginPwdSettingActivity target;

  /**
   * Held only so unbind can remove the listener set on the confirm view.
   */
  private View confirmView;

  private View cancelView;

  private View backView;

  @UiThread
  public LoginPwdSettingActivity_ViewBinding(final LoginPwdSettingActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup fails if the layout lacks the id or the view is not an EditText. The quoted text
    // names the field in that error.
    target.mEdtOrigPwd = Utils.findRequiredViewAsType(source, R.id.edt_orig_pwd, "field 'mEdtOrigPwd'", EditText.class);
    target.mEdtNewPwd1 = Utils.findRequiredViewAsType(source, R.id.edt_new_pwd_1, "field 'mEdtNewPwd1'", EditText.class);
    target.mEdtNewPwd2 = Utils.findRequiredViewAsType(source, R.id.edt_new_pwd_2, "field 'mEdtNewPwd2'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tvConfirm, "method 'submit'");
    confirmView = view;
    // DebouncingOnClickListener suppresses rapid repeat clicks, which keeps a double tap from
    // submitting the password change twice.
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
    LoginPwdSettingActivity target = this.target;
    // A second unbind throws here instead of failing later on the already-null views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these drops the activity's references to the password inputs after unbinding.
    target.mEdtOrigPwd = null;
    target.mEdtNewPwd1 = null;
    target.mEdtNewPwd2 = null;

    confirmView.setOnClickListener(null);
    confirmView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
