/*
 * Entry screen for login settings. Three rows open the password, intranet and cloud screens, and
 * back defers to onBackPressed. Each screen is started on top of this one without finishing it, so
 * closing any of them returns here.
 */
package com.lantedor.android.tdxface.ui.setting.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lantedor.android.tdxface.R;
import com.lantedor.android.tdxface.ui.BaseActivity;

/**
 * <p>
 * <pre>
 * 登录入口设置页面
 * 1、密码设置
 * 2、登录方式切换
 * </pre>
 */
public class LoginSettingActivity extends BaseActivity {

    private void initViews() {

    }

    private void initData() {

    }

    @OnClick(R.id.ivBack)
    protected void back() {
        onBackPressed();
    }

    @OnClick(R.id.rlPwdSetting)
    protected void jumpToPwdSetting() {
        // 跳到密码设置界面
        startActivity(new Intent(this, LoginPwdSettingActivity.class));
    }

    @OnClick(R.id.rlLoginIntranet)
    protected void loginIntranet() {
        // 跳到设置内网登录界面
        startActivity(new Intent(this, LoginIntranetSettingActivity.class));
    }

    @OnClick(R.id.rlLoginCloud)
    protected void loginCloud() {
        // 跳到设置云端登录界面
        startActivity(new Intent(this, LoginCloudSettingActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_setting);

        // Binding attaches the four click handlers; this screen binds no view fields.
        ButterKnife.bind(this);
        initViews();
        initData();
    }
}
