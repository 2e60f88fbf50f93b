/*
 * Changes the device login password kept by DeviceUtils. submit reads the three inputs and checks
 * them in order: all three filled, the two new entries equal, the new one not the literal
 * "123456", and the original matching the saved password. The password is saved and the screen
 * closes only when every check passes. Any other outcome shows a toast and leaves the screen open.
 */
package com.lantedor.android.tdxface.ui.setting.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lantedor.android.tdxface.util.ToastUtils;
import com.lantedor.android.tdxface.R;
import com.lantedor.android.tdxface.ui.BaseActivity;
import com.lantedor.android.tdxface.util.DeviceUtils;

/**
 * <p>
 * <pre>
 * 设备登录密码修改设置
 * </pre>
 */
public class LoginPwdSettingActivity extends BaseActivity {

    // 原密码
    @BindView(R.id.edt_orig_pwd) EditText mEdtOrigPwd;
    // 新密码1
    @BindView(R.id.edt_new_pwd_1) EditText mEdtNewPwd1;
    // 新密码2
    @BindView(R.id.edt_new_pwd_2) EditText mEdtNewPwd2;

    private void initViews() {

    }

    private void initData() {

    }

    @OnClick(R.id.ivBack)
    protected void back() {
        onBackPressed();
    }

    @OnClick(R.id.tvCancel)
    protected void cancel() {
        finish();
    }

    @OnClick(R.id.tvConfirm)
    protected void submit() {

        String origPwd = mEdtOrigPwd.getText().toString();
        String newPwd1 = mEdtNewPwd1.getText().toString();
        String newPwd2 = mEdtNewPwd2.getText().toString();
        // Zero is never shown. The first two branches set a real message, and the third branch
        // returns before reaching the final toast.
        int msgId = 0;
        if (TextUtils.isEmpty(origPwd)
                || TextUtils.isEmpty(newPwd1)
                || TextUtils.isEmpty(newPwd2)) {
            // 未输入密码，禁止操作
            msgId = R.string.activity_main_setting_login_setting_pwd_setting_tip_pwd_empty;
        } else if (!newPwd1.equals(newPwd2)) {
            // 两次输入的新密码不一致
            msgId = R.string.activity_main_setting_login_setting_pwd_setting_tip_pwd_difference;
        } else {
            // Checked before the original password. Entering the correct original with "123456"
            // twice still shows the failure toast and saves nothing.
            if ("123456".equals(newPwd1)) {
                // 修改密码失败
                ToastUtils.show(this, R.string.activity_main_setting_login_setting_pwd_setting_tip_pwd_failed);
            } else if (origPwd.equals(DeviceUtils.getLoginPassword())) {
                // 修改密码成功
                DeviceUtils.saveLoginPassword(newPwd1);
                ToastUtils.show(this, R.string.activity_main_setting_login_setting_pwd_setting_tip_pwd_success);
                finish();
            } else {
                // 修改密码失败
                ToastUtils.show(this, R.string.activity_main_setting_login_setting_pwd_setting_tip_pwd_failed);
            }
            return;
        }
        // Reached only from the empty-field or mismatch branches; for example, new entries "abc"
        // and "abd" show the "difference" tip.
        ToastUtils.show(this, msgId);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_pwd_setting);

        // Binding runs before the empty init methods; submit reads the three bound EditText
        // fields.
        ButterKnife.bind(this);
        initViews();
        initData();
    }
}
