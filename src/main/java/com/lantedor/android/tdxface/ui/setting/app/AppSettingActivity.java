/*
 * Shows the application settings menu, where eight rows each open a separate settings screen and
 * one row asks for confirmation before resetting the app. Clicks reach the annotated methods
 * through the binding that ButterKnife.bind attaches in onCreate. The reset path runs
 * showInitDialog and then, on confirm, confirmInit. confirmInit clears caches on the calling
 * thread and hands the remaining work to a background executor.
 */
package com.lantedor.android.tdxface.ui.setting.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lantedor.android.core.util.AppUtils;
import com.lantedor.android.core.util.DensityUtils;
import com.lantedor.android.core.util.ThreadUtils;
import com.lantedor.android.tdxface.R;
import com.lantedor.android.tdxface.ui.BaseActivity;
import com.lantedor.android.tdxface.util.DeviceUtils;
import com.lantedor.android.tdxface.util.DialogUtils;

public class AppSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before binding, because ButterKnife looks up the rows by id in
        // the content view and fails on any that are missing.
        setContentView(R.layout.activity_app_setting);
        ButterKnife.bind(this);
        initView();
        initData();
    }

    private void initView() {

    }

    private void initData() {

    }

    /**
     * Each jump method only starts the matching screen and does not finish this one, so going back
     * from that screen returns here.
     */
    @OnClick(R.id.rlAppRecognition)
    protected void jumpToRecogSetting() {
        startActivity(new Intent(this,RecogSettingActivity.class));
    }

    @OnClick(R.id.rlAppIdentifyModel)
    protected void jumpToIdentifyModelSetting() {
        startActivity(new Intent(this,IdentifyModelSettingActivity.class));
    }

    @OnClick(R.id.rlAppDevice)
    protected void jumpToDeviceSetting() {
        startActivity(new Intent(this,DeviceSettingActivity.class));
    }

    @OnClick(R.id.rlAppTemperature)
    protected void jumpToTemperatureSetting() {
        startActivity(new Intent(this,TemperatureSettingActivity.class));
    }

    @OnClick(R.id.rlAppMask)
    protected void jumpToMaskSetting() {
        startActivity(new Intent(this,MaskSettingActivity.class));
    }

    @OnClick(R.id.rlAppDisplay)
    protected void jumpToDisplaySetting() {
        startActivity(new Intent(this,UiSettingActivity.class));
    }

    @OnClick(R.id.rlAppCallback)
    protected void jumpToCallbackSetting() {
        startActivity(new Intent(this,CallbackSettingActivity.class));
    }

    @OnClick(R.id.rlAppOther)
    protected void jumpToOtherSetting() {
        startActivity(new Intent(this,OtherSettingActivity.class));
    }

    @OnClick(R.id.rlAppInit)
    protected void initApp() {
        showInitDialog();
    }

    @OnClick(R.id.ivBack)
    protected void back() {
        onBackPressed();
    }

    /**
     * Builds the reset confirmation from a custom layout. Only the confirm button leads to
     * runInit; the cancel button, the back key or a cancelling tap just closes the dialog.
     */
    private void showInitDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        View initView = getLayoutInflater().inflate(R.layout.dialog_app_init, null);
        dialog.setView(initView);
        dialog.setOnCancelListener(dialog1 -> onInitDialogCancel(dialog1));

        TextView tvConfirm = initView.findViewById(R.id.tvConfirm);
        TextView tvCancel = initView.findViewById(R.id.tvCancel);
        tvConfirm.setOnClickListener(v -> confirmInit(dialog,v));
        tvCancel.setOnClickListener(v -> dismissDialog(dialog,v));
        // The size is applied after show(), because window layout set before showing can be
        // replaced when the dialog is shown. The width 610 is passed as is, while the height is
        // 460 dp converted to pixels.
        dialog.show();
        DialogUtils.setDialogSize(dialog,610, DensityUtils.dpToPx(this,460.0F));
    }

    private static void onInitDialogCancel(DialogInterface dialog1) {
        // Nothing to do when the dialog is cancelled.
    }

    private void confirmInit(AlertDialog dialog,View v) {
        // The dialog is dismissed before the reset starts, so it does not stay on screen while
        // caches are cleared.
        dialog.dismiss();
        runInit();
    }

    private static void dismissDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    private void runInit() {
        // Cache clearing runs synchronously on the calling thread. Only handleInit moves to the
        // executor, so it starts after the caches are already gone.
        DeviceUtils.clearAllCaches();
        ThreadUtils.getExecutor().execute(() -> runInitTask());
    }

    private static void runInitTask() {
        AppUtils.handleInit("AppSettingActivity");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
