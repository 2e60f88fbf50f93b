/*
 * Main screen of the face device: onCreate shows the version, creates FacePresenterImpl with this
 * activity for both arguments, has it sync time, fetch the device id and reset, pause and resume
 * face handling, then starts the clock. The presenter updates the screen through the DeviceView
 * callbacks: serial number, IP, network icon, company name and logo, person and feature counts,
 * device name, toasts. One clock runnable reposts itself on the time view every ten seconds. Six
 * quick logo taps show the debug panel, and a password dialog guards the settings panel.
 */
package com.lantedor.android.tdxface.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;

import butterknife.ButterKnife;

import com.lantedor.android.core.util.AppContextHolder;
import com.lantedor.android.core.util.BitmapUtils;
import com.lantedor.android.tdxface.util.ToastUtils;
import com.lantedor.android.tdxface.R;
import com.lantedor.android.tdxface.db.PersonInfo;
import com.lantedor.android.tdxface.model.CompanyInfo;
import com.lantedor.android.tdxface.mvp.MainContract;
import com.lantedor.android.tdxface.presenter.FacePresenterImpl;
import com.lantedor.android.tdxface.util.DeviceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 主界面（界面风格 1）：显示设备信息与人员数量，点击logo六次进入调试，输入密码进入设置面板
 */
public class MainActivity extends BaseActivity implements MainContract.DeviceView {

    TextView mTvVersion;
    TextView mTvIp;
    TextView mTvSN;
    TextView mTvPersonCount;
    TextView mTvFeatureCount;
    TextView mTvCompanyName;
    ImageView mIvCompanyLogo;
    ImageView mIvNetworkType;
    TextView mTvTime;
    TextView mTvDeviceName;
    ImageView mIvScreenSaver;
    TextView mTvChannel;
    TextView mTvCompareSN;
    ImageView mIvCompareCompanyLogo;
    TextView mTvUserNameTitle;
    TextView mTvUserName;
    ImageView mIvUserImage;
    Button mBtnDetectResult;
    TextView mTvStranger;
    TextView mTvStrangerTitle;
    TextView mTvUserNameNoPermission;
    TextView mTvUserNameNoPermissionTitle;
    ImageView mIvUserImageNoPermission;
    TextView mTvTakingTip;
    CircleProgressView mCircleProgress;
    ImageView mImgCountdown;
    TextView mTvCountdown;
    ImageView mImgDial;
    ImageView mImgTakePhotoBg;
    RelativeLayout mRlCamera;
    RelativeLayout mRlDetecting;
    RelativeLayout mRlDetectingBg;
    RelativeLayout mLlDetectResult;
    RelativeLayout mLlDetectResultSuccess;
    RelativeLayout mLlDetectResultFailure;
    RelativeLayout mLlDetectResultNoPermission;
    RelativeLayout mRlTakingPhoto;
    RelativeLayout mRlTakePhotoGuide;
    RelativeLayout mRlDetectingGuide;
    RelativeLayout mRlScreenSaver;
    TextView mTvScreenSaverTime;
    TextView mTvScreenSaverDate;
    TextView mTvScreenSaverWeek;
    RelativeLayout mRlIDComparing;
    TextView mTvIDCompareCountdown;
    ImageView mImgIDCompareCountdown;
    TextView mTvIDCompareDesc;
    RelativeLayout mRlIDComparingChecking;
    RelativeLayout mRlIDComparingResultSuccess;
    RelativeLayout mRlIDComparingResultNoPermission;
    RelativeLayout mRlIDComparingResultFailed;
    TextView mTvIDCompareName;
    TextView mTvIDCompareTitle;
    ImageView mImgIDCompareAvatar;
    TextView mTvIDCompareNoPermissionName;
    TextView mTvIDCompareNoPermissionTitle;
    TextView mTvIDCompareFailedTitle;
    TextView mTvIDCompareFailedDesc;
    ImageView mImgIDCompareNoPermissionAvatar;
    TextView mTvCompareDesc;
    TextView mTvCompareDeviceType;
    RelativeLayout mRlCustomSetting;
    RelativeLayout mRlOutline;
    ImageView mImgOutlineReady;
    ImageView mImgOutlineOk;
    RelativeLayout mRlRedotHead;
    TextView mTvTemperatureHint;
    LinearLayout mLlTemperature;
    TextView mTvTempTa;
    TextView mTvTempTb;
    LinearLayout mLlDebugInfo;
    TextView mTvDebugDetect;
    TextView mTvDebugRecognize;
    TextView mTvCorrection;

    /**
     * Created in onCreate; the callbacks and onDestroy use it without a null check.
     */
    private MainContract.Presenter presenter;
    /**
     * One Runnable instance is kept so removeCallbacks can match and cancel the pending post; a
     * new lambda at each call would not match it.
     */
    private final Runnable clock = this::updateClock;
    /**
     * Taps in the current streak; restarts at 1 when more than 2000 ms pass between taps.
     */
    private int logoClickCount;
    private long lastLogoClickTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        mTvVersion.setText("v" + AppContextHolder.getVersionName());
        presenter = new FacePresenterImpl(this, this);
        presenter.syncTime();
        presenter.getDeviceId();
        presenter.resetFace();
        presenter.pauseFace();
        presenter.resumeFace();
        // Draws the time now and schedules the next tick.
        updateClock();
    }

    @Override
    protected void onDestroy() {
        // Removing the pending tick first keeps the clock from running after the activity is gone.
        mTvTime.removeCallbacks(clock);
        presenter.setup();
        super.onDestroy();
    }

    private void updateClock() {
        // A new SimpleDateFormat is built on each tick from the R.string.activity_main_date_format
        // pattern in the default locale.
        mTvTime.setText(new SimpleDateFormat(getString(R.string.activity_main_date_format), Locale.getDefault()).format(new Date()));
        // Posting the same runnable makes the update repeat every 10 000 ms until removeCallbacks
        // cancels it.
        mTvTime.postDelayed(clock, 10000L);
    }

    /* 连续点击logo六次进入调试模式 */
    public void clickLogo() {
        long now = SystemClock.uptimeMillis();
        // Example: taps at 0, 500, 900, 1500, 2100 and 2600 ms each come within 2000 ms of the one
        // before, so the sixth reaches 6; a pause of 2500 ms restarts the count at 1.
        logoClickCount = now - lastLogoClickTime > 2000 ? 1 : logoClickCount + 1;
        lastLogoClickTime = now;
        if (logoClickCount >= 6) {
            // Reset so the next quick tap starts a new streak at 1 rather than showing the panel
            // again.
            logoClickCount = 0;
            mLlDebugInfo.setVisibility(View.VISIBLE);
        }
    }

    public void closeDebug() {
        mLlDebugInfo.setVisibility(View.GONE);
    }

    public void stopScreenSaver() {
        mRlScreenSaver.setVisibility(View.GONE);
    }

    /* 使用密码对话框访问设置 */
    public void switchToSetting() {
        // A new dialog and view are inflated on each call.
        AlertDialog passwordDialog = new AlertDialog.Builder(this).create();
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_password, null);
        passwordDialog.setView(dialogView);
        EditText edtPassword = dialogView.findViewById(R.id.edtPassword);
        dialogView.findViewById(R.id.tvConfirm).setOnClickListener(v -> {
            String password = edtPassword.getText().toString();
            // Empty input is refused before comparing; on a wrong password the dialog stays open
            // and only a toast is shown.
            if (!TextUtils.isEmpty(password) && password.equals(DeviceUtils.getLoginPassword())) {
                passwordDialog.dismiss();
                mRlCustomSetting.setVisibility(View.VISIBLE);
            } else {
                ToastUtils.show(this, R.string.activity_main_setting_dialog_tip_password_error);
            }
        });
        passwordDialog.show();
    }

    public void saveSetting() {
        // Only hides the panel, exactly as cancelSetting does.
        mRlCustomSetting.setVisibility(View.GONE);
    }

    public void cancelSetting() {
        mRlCustomSetting.setVisibility(View.GONE);
    }

    @Override
    public void onPrintResult(String msg, boolean speak) {
        // Speech is optional; the toast is shown either way.
        if (speak) {
            presenter.speak(msg);
        }
        ToastUtils.show(this, msg);
    }

    @Override
    public void onPhotoResult(boolean success, String text) {
        ToastUtils.show(this, text);
    }

    @Override
    public void onNetworkChanged(int type) {
        // Codes follow NetworkState: 0 no network, 2 WiFi, 3 mobile data, and 1 or any other value
        // shows the wired icon.
        mIvNetworkType.setImageResource(type == 0 ? R.drawable.no_network : type == 2 ? R.drawable.wifi : type == 3 ? R.drawable.mobile : R.drawable.icon_line);
    }

    @Override
    public void onPersonRegistered(PersonInfo personInfo, String tag) {
        // A null person clears the name.
        mTvUserName.setText(personInfo == null ? "" : personInfo.getName());
    }

    @Override
    public void onSnChanged(String sn) {
        mTvSN.setText(getString(R.string.device_sn) + sn);
        mTvCompareSN.setText(sn);
    }

    @Override
    public void onIpChanged(String ip) {
        // A null or empty ip shows the no-IP text instead of the prefix and address.
        mTvIp.setText(TextUtils.isEmpty(ip) ? getString(R.string.activity_main_no_ip) : getString(R.string.activity_main_ip_desc) + ip);
    }

    @Override
    public void onTimeChanged() {
        // Cancels the pending tick before redrawing so only one chain of ticks stays posted.
        mTvTime.removeCallbacks(clock);
        updateClock();
    }

    @Override
    public void onCompanyInfo(CompanyInfo companyInfo) {
        // A null info leaves the current name and logo in place.
        if (companyInfo == null) {
            return;
        }
        mTvCompanyName.setText(companyInfo.getCompanyName());
        String logo = companyInfo.getCompanyLogo();
        // The logo arrives as Base64 text; an empty value or "-1" keeps the current image.
        if (!TextUtils.isEmpty(logo) && !"-1".equals(logo)) {
            mIvCompanyLogo.setImageBitmap(BitmapUtils.decodeBase64(logo));
        }
    }

    @Override
    public void onPersonCount(long count) {
        mTvPersonCount.setText("" + count);
    }

    @Override
    public void onFeatureCount(long count) {
        mTvFeatureCount.setText("" + count);
    }

    @Override
    public void setDeviceName(String deviceName) {
        mTvDeviceName.setText(deviceName);
    }

    @Override
    public void onDiskNone() {
        ToastUtils.show(this, R.string.activity_main_disk_none);
    }

    @Override
    public void onScreenToggle(boolean turnOff) {
    }
}
