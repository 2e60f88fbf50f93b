/*
 * Drives the main screen of a face-recognition access terminal. Camera frames go from
 * CameraPreview through onFrame into FaceProvider, whose callbacks (onIdentifySuccess,
 * onIdentifyFailed, onAliveResult, updateFaces, stopTracking) decide what the screen, speaker,
 * LEDs, door output and serial port do. Wiegand, serial, ID-card and QR readers feed parallel
 * flows: each looks up the person, may run a face comparison, and shows the outcome on the
 * ID-comparing panel. A single ScreenState field, changed only by setScreenState, gates which
 * callbacks act, and many handlers hop to the UI thread with runOnUiThread or the App handler.
 * Timers turn LEDs off, hide results, start the screensaver and update the clock; onDestroy
 * cancels them and releases cameras, services and the wake lock.
 */
package com.lantedor.android.tdxface.ui.v2;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.ExceptionUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;
import at.grabner.circleprogress.TextMode;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lantedor.android.core.andserver.TdxAndServer;
import com.lantedor.android.core.thread.TaskExecutor;
import com.lantedor.android.core.log.Logger;
import com.lantedor.android.core.util.AppContextHolder;
import com.lantedor.android.core.util.AppUtils;
import com.lantedor.android.core.util.BitmapUtils;
import com.lantedor.android.core.util.DateUtils;
import com.lantedor.android.core.util.DensityUtils;
import com.lantedor.android.core.util.FileUtils;
import com.lantedor.android.core.util.JsonUtils;
import com.lantedor.android.core.util.ServiceUtils;
import com.lantedor.android.core.util.StorageUtils;
import com.lantedor.android.core.util.StringUtils2;
import com.lantedor.android.core.util.ThreadUtils;
import com.lantedor.android.core.util.TimerUtils;
import com.lantedor.android.tdxface.util.ToastUtils;
import com.lantedor.android.core.util.UriUtils;
import com.lantedor.android.tdxface.R;
import com.lantedor.android.tdxface.alive.ServiceHolder;
import com.lantedor.android.tdxface.app.App;
import com.lantedor.android.tdxface.app.DeviceProfile;
import com.lantedor.android.tdxface.db.AdInfo;
import com.lantedor.android.tdxface.db.FaceInfo;
import com.lantedor.android.tdxface.db.PersonInfo;
import com.lantedor.android.tdxface.db.dao2.AdInfoCache;
import com.lantedor.android.tdxface.db.dao2.FaceInfoCache;
import com.lantedor.android.tdxface.db.dao2.FaceRecognitionRecordManager;
import com.lantedor.android.tdxface.db.dao2.PersonCache;
import com.lantedor.android.tdxface.device.DeviceCallbacks;
import com.lantedor.android.tdxface.device.DeviceFactory;
import com.lantedor.android.tdxface.device2.CardDeviceFactory;
import com.lantedor.android.tdxface.device2.DeviceProvider;
import com.lantedor.android.tdxface.device2.FaceProvider;
import com.lantedor.android.tdxface.device2.TemperatureSensorFactory;
import com.lantedor.android.tdxface.event.EvtAdUpdate;
import com.lantedor.android.tdxface.event.EvtFeatureNum;
import com.lantedor.android.tdxface.event.EvtStorageFull;
import com.lantedor.android.tdxface.event.EvtTtyInfo;
import com.lantedor.android.tdxface.face.FaceTracker;
import com.lantedor.android.tdxface.face.model.AliveResult;
import com.lantedor.android.tdxface.face.model.FaceInfo2;
import com.lantedor.android.tdxface.face.model.FaceResult;
import com.lantedor.android.tdxface.identify.IdentifyTaskManager;
import com.lantedor.android.tdxface.model.CompanyInfo;
import com.lantedor.android.tdxface.model.DeviceConfig;
import com.lantedor.android.tdxface.model.UpdateInfo;
import com.lantedor.android.tdxface.network.NetworkMonitor;
import com.lantedor.android.tdxface.network.NetworkState;
import com.lantedor.android.tdxface.outdevice.model.CardInfo;
import com.lantedor.android.tdxface.mvp.MainContract;
import com.lantedor.android.tdxface.mvp.NetworkContract;
import com.lantedor.android.tdxface.presenter.FacePresenterImpl;
import com.lantedor.android.tdxface.presenter.UpdatePresenter;
import com.lantedor.android.tdxface.service.HeartbeatService;
import com.lantedor.android.tdxface.sound.SoundPlayer;
import com.lantedor.android.tdxface.sound.SoundPlayerHolder;
import com.lantedor.android.tdxface.ui.BaseActivity;
import com.lantedor.android.tdxface.ui.CameraPreview;
import com.lantedor.android.tdxface.ui.FaceInputActivity;
import com.lantedor.android.tdxface.ui.FrameCallback;
import com.lantedor.android.tdxface.ui.screensaver.ScreensaverAdController;
import com.lantedor.android.tdxface.ui.setting.FaceLibActivity;
import com.lantedor.android.tdxface.ui.setting.RecordActivity;
import com.lantedor.android.tdxface.ui.setting.app.AppSettingActivity;
import com.lantedor.android.tdxface.ui.setting.login.LoginSettingActivity;
import com.lantedor.android.tdxface.util.AlarmUtils;
import com.lantedor.android.tdxface.util.CircleAvatar;
import com.lantedor.android.tdxface.util.CustomSettings;
import com.lantedor.android.tdxface.util.DeviceUtils;
import com.lantedor.android.tdxface.util.DialogUtils;
import com.lantedor.android.tdxface.util.ExifUtils;
import com.lantedor.android.tdxface.util.PathManager;
import com.lantedor.android.tdxface.util.TemperatureFormatter;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives presenter callbacks (MainContract.DeviceView), update and network callbacks
 * (NetworkContract.NetworkCallbacks), face tracking events (FaceTracker) and camera frames
 * (FrameCallback). The private helpers come first and the interface methods after them.
 */
public class MainActivity extends BaseActivity implements MainContract.DeviceView, NetworkContract.NetworkCallbacks, FaceTracker, FrameCallback {

    /**
     * Static, so it outlives this activity instance. The first too-far or too-many-faces prompt in
     * updateFaces clears it and nothing here sets it back, so each of those prompts is spoken at
     * most once per process; the on-screen tips still update every time.
     */
    private static boolean faceTipShown = true;

    /**
     * Acquired without a timeout in acquireWakeLock and released only in onDestroy, and only if it
     * is still held.
     */
    private PowerManager.WakeLock wakeLock;

    /* 屏保 */
    private ScreensaverAdController screenSaverController;
    /**
     * True while the password or settings dialog is open. showScreenSaverIfIdle and
     * resumeAfterAction read it through isSettingNotShowing so the screensaver never starts over
     * an open dialog. Every dismiss or cancel path has to reset it, or the screensaver stays
     * blocked.
     */
    private boolean settingDialogShowing;
    private Animation scanAnimation;
    private Animation resultInAnimation;
    private Animation resultOutAnimation;
    /**
     * Set by the animation listeners in showDetectResultAnim so that a second show or hide request
     * does not restart an animation that is already running.
     */
    private boolean resultInAnimating;
    private boolean resultOutAnimating;
    /**
     * Written by identifySuccessFace on the calling thread, together with personName, and read by
     * showFaceResultPanel after the runOnUiThread hop.
     */
    private Drawable userAvatar;
    private Animation countdownAnimation;
    private Animation dialAnimation;
    /**
     * Each TimerUtils field here is null when no task is pending. Start methods schedule only when
     * the field is null and cancel methods set it back to null, so a caller that wants a fresh
     * countdown must cancel first.
     */
    private TimerUtils screenSaverTimer;
    /**
     * Pending task that turns the green LED off 3 s after the last successful pass.
     */
    private TimerUtils deviceHeartbeatTimer;
    /**
     * Pending task that turns the red LED off 3 s after the last failure or warning.
     */
    private TimerUtils recognizeTimer;
    private TimerUtils resultHideTimer;
    private TimerUtils correctionHideTimer;
    private AlertDialog settingDialog;
    /**
     * java.util.Timer that runs the clock task. startClock replaces it without cancelling the old
     * one, so stopClock must run first, as onTimeChanged does.
     */
    private Timer clockTimer;
    private Animation screenSaverLogoAnimation;
    /**
     * Presenter for the version check and the APK download. Its results come back through
     * onUpdateInfo, onDownloadProgress, onDownloadSuccess and onDownloadFailed.
     */
    private NetworkContract.NetworkPresenter updateManager;
    /**
     * Presenter used for speech, record upload, saving enrolled persons and face-service control.
     * It is created in initServices, so any speak call must come after onCreate has reached that
     * point.
     */
    private MainContract.Presenter voiceController;
    /**
     * Guards the photo-capture flow. updateFaces sets it when a face appears in TAKINGPHOTO;
     * failure, timeout or the end of a successful capture clears it. While it is set, no second
     * capture starts.
     */
    private boolean photoCaptureBusy;
    /**
     * Path of the JPEG written by processCameraData; onPhotoSaved passes it to savePerson.
     */
    private String snapshotPath;
    private FaceView faceView;
    private ProgressDialog progressDialog;
    /**
     * Set by onPersonRegistered before photo capture starts and passed unchanged to savePerson
     * when the capture succeeds.
     */
    private PersonInfo currentPerson;
    private String currentTag;
    /**
     * Time of the last stranger result accepted in onIdentifyFailed. identifySuccessFace resets it
     * to 0, so a stranger right after a known face is never throttled.
     */
    private long lastStrangerTime;

    @BindView(R.id.btn_debug_close) Button mBtnDebugClose;
    @BindView(R.id.circleView) CircleProgressView mCircleProgress;
    @BindView(R.id.img_countdown) ImageView mImgCountdown;
    @BindView(R.id.img_dial) ImageView mImgDial;
    @BindView(R.id.img_id_comparing_result_avatar) ImageView mImgIDCompareAvatar;
    @BindView(R.id.img_id_comparing_countdown) ImageView mImgIDCompareCountdown;
    @BindView(R.id.img_id_comparing_result_no_permission_avatar) ImageView mImgIDCompareNoPermissionAvatar;
    @BindView(R.id.img_id_card_scanning_line) ImageView mImgIDComparingScanningLine;
    @BindView(R.id.img_id_card_sight) ImageView mImgIDComparingSight;
    @BindView(R.id.iv_outline_ok) ImageView mImgOutlineOk;
    @BindView(R.id.iv_outline_ready) ImageView mImgOutlineReady;
    @BindView(R.id.iv_outline_redothead) ImageView mImgRedotHead;
    @BindView(R.id.iv_company_logo) ImageView mIvCompanyLogo;
    @BindView(R.id.iv_compare_company_logo) ImageView mIvCompareCompanyLogo;
    @BindView(R.id.iv_network_type) ImageView mIvNetworkType;
    @BindView(R.id.iv_screensaver) ImageView mIvScreenSaver;
    @BindView(R.id.iv_user_image) ImageView mIvUserImage;
    @BindView(R.id.iv_user_image_no_permission) ImageView mIvUserImageNoPermission;
    @BindView(R.id.ll_debug_info) LinearLayout mLlDebugInfo;
    @BindView(R.id.ll_detect_result) RelativeLayout mLlDetectResult;
    @BindView(R.id.rl_detect_result_failure) RelativeLayout mLlDetectResultFailure;
    @BindView(R.id.rl_detect_result_no_permission) RelativeLayout mLlDetectResultNoPermission;
    @BindView(R.id.rl_detect_result_success) RelativeLayout mLlDetectResultSuccess;
    @BindView(R.id.rl_screensaver_ad) LinearLayout mLlScreensaverAd;
    @BindView(R.id.ll_temperature) LinearLayout mLlTemperature;
    @BindView(R.id.rl_camera) RelativeLayout mRlCamera;
    @BindView(R.id.rl_custom_setting) RelativeLayout mRlCustomSetting;
    @BindView(R.id.rl_detecting) RelativeLayout mRlDetecting;
    @BindView(R.id.rl_detecting_bg) RelativeLayout mRlDetectingBg;
    @BindView(R.id.rl_detecting_guide) RelativeLayout mRlDetectingGuide;
    @BindView(R.id.rl_detecting_tips) RelativeLayout mRlDetectingTips;
    @BindView(R.id.rl_id_comparing) RelativeLayout mRlIDComparing;
    @BindView(R.id.rl_id_comparing_checking) RelativeLayout mRlIDComparingChecking;
    @BindView(R.id.rl_id_comparing_result_failed) RelativeLayout mRlIDComparingResultFailed;
    @BindView(R.id.rl_id_comparing_result_no_permission) RelativeLayout mRlIDComparingResultNoPermission;
    @BindView(R.id.rl_id_comparing_result_success) RelativeLayout mRlIDComparingResultSuccess;
    @BindView(R.id.rl_outline) RelativeLayout mRlOutline;
    @BindView(R.id.rl_outline_redothead) RelativeLayout mRlRedotHead;
    @BindView(R.id.rl_screensaver) RelativeLayout mRlScreenSaver;
    @BindView(R.id.rl_screensaver_default) RelativeLayout mRlScreensaverDefault;
    @BindView(R.id.rl_takephoto_guide) RelativeLayout mRlTakePhotoGuide;
    @BindView(R.id.rl_taking_photo) RelativeLayout mRlTakingPhoto;
    @BindView(R.id.tv_channel) TextView mTvChannel;
    @BindView(R.id.tv_company_name) TextView mTvCompanyName;
    @BindView(R.id.tv_compare_desc) TextView mTvCompareDesc;
    @BindView(R.id.tv_compare_device_type) TextView mTvCompareDeviceType;
    @BindView(R.id.tv_compare_sn) TextView mTvCompareSN;
    @BindView(R.id.tv_detect_correction) TextView mTvCorrection;
    @BindView(R.id.tv_countdown) TextView mTvCountdown;
    @BindView(R.id.tv_debug_detect) TextView mTvDebugDetect;
    @BindView(R.id.tv_debug_recognize) TextView mTvDebugRecognize;
    @BindView(R.id.tv_detecting_tips) TextView mTvDetectingTips;
    @BindView(R.id.tv_device_name) TextView mTvDeviceName;
    @BindView(R.id.tv_feature_count) TextView mTvFeatureCount;
    @BindView(R.id.tv_id_comparing_countdown) TextView mTvIDCompareCountdown;
    @BindView(R.id.tv_id_comparing_desc) TextView mTvIDCompareDesc;
    @BindView(R.id.tv_id_comparing_result_failed_detail) TextView mTvIDCompareFailDetail;
    @BindView(R.id.tv_id_comparing_result_failed_title) TextView mTvIDCompareFailTitle;
    @BindView(R.id.tv_id_comparing_name) TextView mTvIDCompareName;
    @BindView(R.id.tv_id_comparing_no_permission_name) TextView mTvIDCompareNoPermissionName;
    @BindView(R.id.tv_id_comparing_no_permission_title) TextView mTvIDCompareNoPermissionTitle;
    @BindView(R.id.tv_id_comparing_title) TextView mTvIDCompareTitle;
    @BindView(R.id.tv_ip) TextView mTvIp;
    @BindView(R.id.tv_person_count) TextView mTvPersonCount;
    @BindView(R.id.tv_result) TextView mTvResult;
    @BindView(R.id.tv_sn) TextView mTvSN;
    @BindView(R.id.tv_screensaver_date) TextView mTvScreenSaverDate;
    @BindView(R.id.tv_screensaver_time) TextView mTvScreenSaverTime;
    @BindView(R.id.tv_screensaver_week) TextView mTvScreenSaverWeek;
    @BindView(R.id.tv_stranger) TextView mTvStranger;
    @BindView(R.id.tv_taking_tip) TextView mTvTakingTip;
    @BindView(R.id.tv_temp_ta) TextView mTvTempTa;
    @BindView(R.id.tv_temp_tb) TextView mTvTempTb;
    @BindView(R.id.tv_time) TextView mTvTime;
    @BindView(R.id.tv_title_no_permission) TextView mTvTitleNoPermission;
    @BindView(R.id.tv_user_name) TextView mTvUserName;
    @BindView(R.id.tv_user_name_no_permission) TextView mTvUserNameNoPermission;
    @BindView(R.id.tv_version) TextView mTvVersion;

    /**
     * Face token from the latest AliveResult, or null when that result is missing or not alive.
     */
    private String aliveToken;
    /**
     * When recRank is above 1, a match waits here between onIdentifySuccess and onAliveResult and
     * is acted on only after a live result carries the same face token. stopTracking and an
     * accepted stranger result clear it.
     */
    private FaceResult lastIdentifyResult;
    private CameraPreview cameraPreview;
    /**
     * Created only when DeviceProfile.highRecRank is set. Its frames go to feedSecondaryFrame.
     */
    private CameraPreview secondCameraPreview;
    private String personName;
    private boolean debugMode;
    /**
     * Track id of the last face shown as a pass. The card and QR flows clear it after each
     * outcome.
     */
    private String lastFaceToken;
    /**
     * Name shown and spoken by the card-comparison result methods. It is set from the ID card or
     * the person record before the comparison starts.
     */
    private String currentName;
    /**
     * Formats the per-day folder name for saveSnapshot. It is created only in startCardReader, so
     * saveSnapshot is reached only from the ID-card flow that method sets up.
     */
    private SimpleDateFormat dateFormatter;
    private final String logTag = this.getClass().getSimpleName();
    /**
     * Eight key/value EditText pairs on the custom-setting screen, filled in bindViews.
     * loadSettingFields and saveSettingFields both assume exactly eight entries.
     */
    private EditText[] settingKeyFields = new EditText[8];
    private EditText[] settingValueFields = new EditText[8];
    /**
     * Current screen mode. Only setScreenState changes it, and it does so after updating the
     * views. Most face callbacks act only in DETECTING.
     */
    private ScreenState currentState = ScreenState.DETECTING;
    /**
     * Frames from this camera go to feedFrame. setupCameras switches it to the back camera when
     * DeviceProfile.mirrorImage is false.
     */
    private int primaryCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private int secondaryCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    private String lastRecognizeInfo = "";
    /**
     * Last type seen by onNetworkChanged. It starts at 1, so the first callback restarts services
     * only if an earlier value was 0.
     */
    private int networkType = 1;
    private NetworkState.ConnectionListener networkListener = new NetworkState.ConnectionListener() {};
    /**
     * Time at which lightOnIfIdle last turned all LEDs off. Those resets are spaced at least
     * delay4light seconds apart.
     */
    private long lastLightTime = 0L;

    /**
     * Five-second countdown on the ID-comparing panel, started by startCountdownAnimation. Ticks
     * come every second; the first arrives with about 4999 ms left and shows 4 because of integer
     * division. When it finishes, it cancels the running face action and starts a QR-code action.
     */
    private CountDownTimer idCompareCountdown = new CountDownTimer(5000L, 1000L) {
        @Override
        public void onFinish() {
            // Cancels whatever action FaceProvider is running before the QR action starts.
            FaceProvider.getInstance().cancelAction();
            FaceProvider.getInstance().performAction("action_type_qrcode", null);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            String seconds = String.valueOf((int) (millisUntilFinished / 1000L));
            mTvIDCompareCountdown.setText(seconds);
        }
    };

    /**
     * Sixty-second limit for photo capture. Each tick shows the remaining whole seconds on the
     * text view and on the progress ring. If time runs out without a photo, the busy flag is
     * cleared, the screen goes back through DETECTING_GUIDE and a failure prompt is spoken.
     */
    private CountDownTimer takePhotoCountdown = new CountDownTimer(60000L, 1000L) {
        @Override
        public void onFinish() {
            photoCaptureBusy = false;
            setScreenState(ScreenState.DETECTING_GUIDE);
            voiceController.speak(getString(R.string.taking_photo_tip_take_failure_enter_detect));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            String seconds = String.valueOf((int) (millisUntilFinished / 1000L));
            mCircleProgress.setText(seconds);
            // The ring value is the same whole-seconds number, so it steps down once per tick from
            // the 60 set in startTakePhotoCountdown.
            mCircleProgress.setValueAnimated(Float.parseFloat(seconds));
            mTvCountdown.setText(seconds);
        }
    };

    /**
     * Uptime in ms of the previous counted logo tap, 0 when no streak is running; used by the
     * six-tap debug gesture in clickLogo.
     */
    private long lastLogoClickTime = 0L;
    private int logoClickCount = 0;

    /**
     * Shows the bundled logos when company info carries the value "-1". Disk caching is off for
     * both loads, and both logos show at 70% opacity, unlike the full opacity used for a logo sent
     * by the server.
     */
    private void showCompanyLogo() {
        Glide.with(this).load(Integer.valueOf(R.drawable.logo_main_company))
                .diskCacheStrategy(DiskCacheStrategy.NONE).into(mIvCompanyLogo);
        mIvCompanyLogo.setVisibility(View.VISIBLE);
        mIvCompanyLogo.setAlpha(0.7f);
        Glide.with(this).load(Integer.valueOf(R.drawable.def_logo)).dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.NONE).into(mIvCompareCompanyLogo);
        mIvCompareCompanyLogo.setVisibility(View.VISIBLE);
        mIvCompareCompanyLogo.setAlpha(0.7f);
    }

    /* 设置菜单对话框 */
    private void showSettingDialog() {
        // Settings menu shown after the password check. Cancelling it stops recognition and clears
        // settingDialogShowing, and the Close text does the same and dismisses it. The login, app,
        // face-lib and pass-record rows open separate activities and leave the dialog open; the
        // custom-config row dismisses it and switches this activity to CUSTOM_SETTING.
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_setting, null);
        dialog.setView(dialogView);
        dialog.setOnCancelListener(this::closeSettingOnCancel);

        LinearLayout layoutLoginSetting = dialogView.findViewById(R.id.llLoginSetting);
        layoutLoginSetting.setOnClickListener(this::openLoginSetting);
        LinearLayout layoutAppSetting = dialogView.findViewById(R.id.llAppSetting);
        layoutAppSetting.setOnClickListener(this::openAppSetting);
        LinearLayout layoutFaceInput = dialogView.findViewById(R.id.llFaceInput);
        layoutFaceInput.setOnClickListener(this::openFaceInputFromSetting);
        LinearLayout layoutPassRecord = dialogView.findViewById(R.id.llPassRecord);
        layoutPassRecord.setOnClickListener(this::openPassRecord);
        LinearLayout layoutFacelib = dialogView.findViewById(R.id.llFaceLib);
        layoutFacelib.setOnClickListener(this::openFaceLib);
        LinearLayout layoutCustomSetting = dialogView.findViewById(R.id.llCustomConfig);
        layoutCustomSetting.setOnClickListener(v -> this.openCustomSetting(dialog, v));

        TextView tvClose = dialogView.findViewById(R.id.tvClose);
        tvClose.setOnClickListener(v -> this.stopRecognitionAndDismiss(dialog, v));

        dialog.show();
        // Sized after show(): 740 by 983 dp, converted to pixels.
        DialogUtils.setDialogSize(dialog, DensityUtils.dpToPx(this, 740f), DensityUtils.dpToPx(this, 983f));
        // Marks the dialog as open so the screensaver timer task does not switch modes over it.
        settingDialogShowing = true;
    }

    /* 使用密码对话框访问设置参数 */
    private void showPasswordDialog() {
        // Password gate for the settings menu. Cancelling goes through resetRecognizeOnCancel,
        // which stops recognition and clears the flag. The right password replaces this dialog
        // with the settings menu.
        AlertDialog passwordDialog = new AlertDialog.Builder(this).create();
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_password, null);
        passwordDialog.setView(dialogView);
        passwordDialog.setOnCancelListener(this::resetRecognizeOnCancel);

        EditText edtPassword = dialogView.findViewById(R.id.edtPassword);
        TextView tvConfirm = dialogView.findViewById(R.id.tvConfirm);
        tvConfirm.setOnClickListener(v -> this.verifySettingPassword(edtPassword, passwordDialog, v));

        passwordDialog.show();
        // The width is a raw 464 px while the height is 380 dp converted to pixels, so only the
        // height scales with screen density.
        DialogUtils.setDialogSize(passwordDialog, 464, DensityUtils.dpToPx(this, 380f));
        settingDialogShowing = true;
    }

    /**
     * Opened through AppUtils.startActivitySafely rather than the plain startActivity used by the
     * other setting rows.
     */
    private void openFaceInput() {
        Intent mIntent = new Intent(this, FaceInputActivity.class);
        AppUtils.startActivitySafely(mIntent);
    }

    /* 加载预定义的设置内容到输入框中 */
    private void loadSettingFields() {
        // Clears all eight pairs first so that values from a previous edit do not remain when
        // fewer entries are stored. At most eight stored entries are shown, in the map's iteration
        // order; any further entries do not appear.
        for (int i = 0; i < 8; i++) {
            settingKeyFields[i].setText("");
            settingValueFields[i].setText("");
        }

        Map<String, String> paramMap = CustomSettings.getSettingMap();
        if (!paramMap.isEmpty()) {
            int i = 0;
            for (Map.Entry<String, String> item : paramMap.entrySet()) {
                if (i >= 8) break;
                settingKeyFields[i].setText(item.getKey());
                settingValueFields[i].setText(item.getValue());
                i++;
            }
        }
    }

    /* 保存自定义输入框内容 */
    private void saveSettingFields() {
        // Builds a fresh map from the eight pairs, trimming both key and value. Rows with an empty
        // key are ignored. A row with a key but an empty value removes an earlier row's entry for
        // that key, and a later non-empty value overwrites it. Example: rows (a,1),(a,"") save
        // nothing for a; rows (a,1),(a,2) save a=2.
        Map<String, String> paramMap = new HashMap<>();
        for (int i = 0; i < 8; i++) {
            String settingKey = settingKeyFields[i].getText().toString().trim();
            String settingValue = settingValueFields[i].getText().toString().trim();

            if (!TextUtils.isEmpty(settingKey)) {
                if (TextUtils.isEmpty(settingValue)) {
                    paramMap.remove(settingKey);
                } else {
                    paramMap.put(settingKey, settingValue);
                }
            }
        }

        boolean saveResult = CustomSettings.saveSettingMap(paramMap);
        Logger.withTag(logTag).debug("saveParams result = " + saveResult);
        // After saving, enableHardwareLight runs on a background executor.
        ThreadUtils.getExecutor().execute(() -> enableHardwareLight());
    }

    /* 启动屏保计时器 */
    private void startScreenSaverTimer() {
        // The delay is the configured wait in seconds times 1000, computed as an int before it is
        // widened: 30 gives 30000 ms. If a timer is already pending nothing is rescheduled, so
        // repeated calls do not push the screensaver further back.
        int waitTime = CustomSettings.getScreenSaverWaitTime();
        long runAfterMillis = waitTime * 1000;

        if (screenSaverTimer == null) {
            screenSaverTimer = TimerUtils.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Clears the field before showing the screensaver, so the next
                    // resumeAfterAction can schedule a new timer.
                    cancelScreenSaverTimer();
                    showScreenSaverIfIdle();
                }
            }, runAfterMillis);
        }
    }

    /* 取消屏保计时器 */
    private void cancelScreenSaverTimer() {
        if (screenSaverTimer != null) {
            screenSaverTimer.cancel();
            screenSaverTimer = null;
        }
    }

    /**
     * Turns the green LED off 3 s after it was switched on. Callers cancel, enable the LED and
     * then call this. Skipping the cancel would make this call a no-op, and the older pending task
     * would turn the LED off early.
     */
    private void startHeartbeatTimer() {
        if (deviceHeartbeatTimer == null) {
            deviceHeartbeatTimer = TimerUtils.schedule(new TimerTask() {
                @Override
                public void run() {
                    DeviceFactory.getInstance().disableGreenLed();
                }
            }, 3000L);
        }
    }

    private void cancelHeartbeatTimer() {
        if (deviceHeartbeatTimer != null) {
            deviceHeartbeatTimer.cancel();
            deviceHeartbeatTimer = null;
        }
    }

    /**
     * Red-LED counterpart of startHeartbeatTimer, with the same cancel, enable, start pattern at
     * the call sites so each failure gets a full 3 s of red.
     */
    private void startRecognizeTimer() {
        if (recognizeTimer == null) {
            recognizeTimer = TimerUtils.schedule(new TimerTask() {
                @Override
                public void run() {
                    DeviceFactory.getInstance().disableRedLed();
                }
            }, 3000L);
        }
    }

    private void cancelRecognizeTimer() {
        if (recognizeTimer != null) {
            recognizeTimer.cancel();
            recognizeTimer = null;
        }
    }

    /**
     * Called from stopTracking. When any LED is still on and at least delay4light seconds have
     * passed since the last reset, it turns every LED off and records the time. With delay4light
     * 5, a call 3 s after the previous reset leaves the LEDs alone; a call at 6 s turns them off.
     */
    private void lightOnIfIdle() {
        if (DeviceFactory.getInstance().isAnyOn()) {
            long timeDiff = System.currentTimeMillis() - lastLightTime;
            int delay4light = DeviceUtils.getDeviceConfig().getDelay4light();
            if (timeDiff >= delay4light * 1000) {
                DeviceFactory.getInstance().allOff();
                lastLightTime = System.currentTimeMillis();
            }
        }
    }

    /* 启动识别结果自动关闭倒计时器 */
    private void startResultHideTimer() {
        // Hides the detection result 2 s after it is shown. The task runs on a timer thread, so it
        // posts the hide to the UI thread. showFaceResultPanel and showFaceResult cancel before
        // starting, which gives each new result a full 2 s.
        if (resultHideTimer == null) {
            resultHideTimer = TimerUtils.schedule(new TimerTask() {
                private void hideResult() {
                    showDetectResultAnim(false);
                }

                @Override
                public void run() {
                    runOnUiThread(() -> hideResult());
                }
            }, 2000L);
        }
    }

    /* 取消识别结果自动关闭倒计时器 */
    private void cancelResultHideTimer() {
        if (resultHideTimer != null) {
            resultHideTimer.cancel();
            resultHideTimer = null;
        }
    }

    /* 启动提示关闭倒计时器 */
    private void startCorrectionHideTimer() {
        // Hides the correction tip 1 s after it was last shown. Like the result timer, it posts
        // the view change to the UI thread.
        if (correctionHideTimer == null) {
            correctionHideTimer = TimerUtils.schedule(new TimerTask() {
                private void hideCorrection() {
                    mTvCorrection.setVisibility(View.INVISIBLE);
                }

                @Override
                public void run() {
                    runOnUiThread(() -> hideCorrection());
                }
            }, 1000L);
        }
    }

    /* 取消提示关闭倒计时器 */
    private void cancelCorrectionHideTimer() {
        if (correctionHideTimer != null) {
            correctionHideTimer.cancel();
            correctionHideTimer = null;
        }
    }

    private boolean isSettingNotShowing() {
        return !settingDialogShowing;
    }

    /**
     * Runs on the screensaver timer thread. It returns while a setting dialog is open. Otherwise
     * it dismisses the progress dialog (and settingDialog if set) and switches to SCREENSAVER
     * unless already there; both view changes are posted to the UI thread.
     */
    private void showScreenSaverIfIdle() {
        if (!isSettingNotShowing()) {
            return;
        }

        runOnUiThread(() -> dismissDialogs());

        if (currentState == ScreenState.SCREENSAVER) {
            return;
        }

        runOnUiThread(() -> enterScreenSaver());
    }

    /**
     * Returns the detection overlay to idle: result mask off, face boxes hidden, default
     * background, tips hidden. Used when no face is present and after tracking stops.
     */
    private void resetDetectView() {
        showDetectResultLayout(false);
        faceView.setVisibility(View.GONE);
        setDetectingBackground();
        hideDetectingTips();
    }

    /* 检查版本 */
    private void uploadDeviceInfo() {
        // Sends the package name, the channel string "01FE0" and the version code to the version
        // check. If an update URL comes back, onUpdateInfo starts the download.
        String packageName = getPackageName();
        updateManager.checkVersion(packageName, "01FE0", AppContextHolder.getVersionCode());
    }

    private void showExitPasswordDialog() {
        // Shown by onBackPressed in DETECTING and in other modes with no back action of their own.
        // Cancelling only stops recognition; this dialog never sets settingDialogShowing.
        AlertDialog passwordDialog = new AlertDialog.Builder(this).create();
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_password, null);
        passwordDialog.setView(dialogView);
        passwordDialog.setOnCancelListener(dialog -> stopRecognitionOnCancel(dialog));

        EditText edtPassword = dialogView.findViewById(R.id.edtPassword);
        TextView tvConfirm = dialogView.findViewById(R.id.tvConfirm);
        tvConfirm.setOnClickListener(v -> this.verifyExitPassword(edtPassword, passwordDialog, v));

        passwordDialog.show();
        DialogUtils.setDialogSize(passwordDialog, 464, DensityUtils.dpToPx(this, 380f));
    }

    /**
     * Fires at once and then every 10 s. The formatters are built inside run() on the timer thread
     * and the four text views are updated on the UI thread, so the HH:mm display can trail a
     * minute change by up to 10 s.
     */
    private void startClock() {
        // Replaces clockTimer without cancelling an existing timer; callers stop the old one
        // first.
        clockTimer = new Timer();
        clockTimer.schedule(new TimerTask() {
            private void updateClock(SimpleDateFormat formatDefault, SimpleDateFormat formatTime, SimpleDateFormat formatDate, SimpleDateFormat formatWeek) {
                mTvTime.setText(DateUtils.format(formatDefault));
                mTvScreenSaverTime.setText(DateUtils.format(formatTime));
                mTvScreenSaverDate.setText(DateUtils.format(formatDate));
                mTvScreenSaverWeek.setText(DateUtils.format(formatWeek));
            }

            @Override
            public void run() {
                SimpleDateFormat formatDefault = new SimpleDateFormat(getString(R.string.activity_main_date_format), Locale.getDefault());
                SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm", Locale.getDefault());
                SimpleDateFormat formatDate = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
                SimpleDateFormat formatWeek = new SimpleDateFormat("EEEE", Locale.getDefault());
                runOnUiThread(() -> this.updateClock(formatDefault, formatTime, formatDate, formatWeek));
            }
        }, 0L, 10000L);
    }

    private void stopClock() {
        if (clockTimer != null) {
            clockTimer.cancel();
            clockTimer = null;
        }
    }

    private void hideDetectingTips() {
        mRlDetectingTips.setVisibility(View.GONE);
    }

    private void resetTrackState() {
    }

    /**
     * A null result gives null, a failed result the bundled stranger image, and a success the
     * registered face bitmap from the result. That bitmap may itself be null, and
     * identifySuccessFace returns early in that case.
     */
    private Bitmap getDrawableBitmap(FaceResult faceResult, boolean isSuccess) {
        if (faceResult == null) {
            return null;
        }
        if (!isSuccess) {
            return BitmapFactory.decodeResource(getResources(), R.drawable.stranger);
        }
        return faceResult.getRegFace();
    }

    /* 按日期目录保存图片，返回保存路径 */
    private String saveSnapshot(Bitmap bitmap, String rootPath) {
        // Returns an empty string, never null, on every failure: no bitmap, not enough space
        // (which also posts EvtStorageFull), or a failed JPEG write. On success the file is
        // rootPath/<day folder>/<current millis>.jpg, with the folder name from dateFormatter.
        if (bitmap == null) {
            return "";
        }

        if (!StorageUtils.hasEnoughSpace(600)) {
            EventBus.getDefault().post(new EvtStorageFull());
            return "";
        }

        String datePath = rootPath + File.separator + DateUtils.format(dateFormatter);
        FileUtils.mkdirs(datePath);
        String photoPath = datePath + File.separator + System.currentTimeMillis() + ".jpg";
        return !BitmapUtils.saveBitmap(bitmap, photoPath, Bitmap.CompressFormat.JPEG) ? "" : photoPath;
    }

    /* 停止识别并关闭设置对话框 */
    private void stopRecognitionAndDismiss(AlertDialog dialog, View v) {
        // Close action of the settings menu. It stops recognition, dismisses the dialog and clears
        // the flag so the screensaver can start again.
        FaceProvider.getInstance().performAction("action_type_stop_recognition", null);
        dialog.dismiss();
        settingDialogShowing = false;
    }

    private static void stopRecognitionOnCancel(DialogInterface dialog) {
        // Cancel handler of the exit-password dialog. It only stops recognition.
        FaceProvider.getInstance().performAction("action_type_stop_recognition", null);
    }

    /* 显示韦根卡人脸比对结果（带温度） */
    private void showFaceIdCompare(Drawable userFace, PersonInfo imagePerson, FaceResult faceResult) {
        // Result screen for a Wiegand card-and-face comparison that matched (recogResult 3); runs
        // on the UI thread. With temperature off it speaks success, drives the door or card
        // output, records the pass as -1 and lights green. With temperature on,
        // compareTemperatureText picks one of three outcomes: -1 shows check-failed with no record
        // and red; 1 records and warns with red; any other value records, speaks the normal text
        // and ends green.
        stopCountdownAnimation();

        mImgIDCompareAvatar.setImageDrawable(userFace);

        if (DeviceUtils.isTemperatureOpen()) {
            // In the -1 branch nothing is recorded and there is no door or serial output. The
            // no-permission panel shows and the red LED stays on for 3 s.
            if (TemperatureFormatter.compareTemperatureText(faceResult.getTemperature()) == -1) {
                mTvIDCompareNoPermissionTitle.setText(getString(R.string.activity_main_id_compare_result_success));
                mTvIDCompareNoPermissionName.setText(getString(R.string.activity_main_temperature_check_failed));
                mImgIDCompareNoPermissionAvatar.setImageDrawable(userFace);

                mTvIDCompareFailTitle.setText(getString(R.string.activity_main_id_compare_result_success));
                mTvIDCompareName.setText(getString(R.string.activity_main_temperature_check_failed));

                showIdCompareResultPanel(false, true);
                speakText(currentName, getString(R.string.activity_main_temperature_check_failed));

                cancelRecognizeTimer();
                DeviceFactory.getInstance().enableRedLed();
                startRecognizeTimer();
                return;
            }
            if (TemperatureFormatter.compareTemperatureText(faceResult.getTemperature()) == 1) {
                // High temperature is recorded with isPassed 1, which recordFaceIdentify turns
                // into -1 unless mask checking is on.
                recordFaceIdentify(faceResult, imagePerson.getIdCard(), 1);

                mTvIDCompareFailTitle.setText(getString(R.string.activity_main_id_compare_result_success));
                mTvIDCompareFailDetail.setText(currentName + TemperatureFormatter.fillTemperatureWithUnit(getString(R.string.activity_main_temperature_warning), faceResult.getTemperature()));

                if (CustomSettings.isHighTemperatureAlarm()) {
                    playSound(UriUtils.resourceUri(String.valueOf(R.raw.black_alerm)), null);
                } else {
                    speakText(currentName, TemperatureFormatter.fillTemperatureValue(getString(R.string.activity_main_temperature_warning), faceResult.getTemperature()));
                }

                showIdCompareResultPanel(false, false);

                // Door or card output happens here only when the high-temperature option is set.
                // The normal branch below does it only when that option is off.
                if (CustomSettings.isHighTemperatureOpen()) {
                    sendComControl(null, imagePerson.getIdCard());
                }
                // Writes a line with the person's id, name, id card and temperature to the
                // outbound serial port, if one is configured.
                sendCommunication(imagePerson.getPersonId(), imagePerson.getName(), imagePerson.getIdCard(), TemperatureFormatter.formatTemperatureValueText(faceResult.getTemperature()));

                cancelRecognizeTimer();
                DeviceFactory.getInstance().enableRedLed();
                startRecognizeTimer();
                return;
            }
            recordFaceIdentify(faceResult, imagePerson.getIdCard(), 1);

            faceView.setDisplayType(FaceView.DisplayType.RECTANGLE_RESULT_SUCCESS);
            mTvIDCompareName.setText(currentName + TemperatureFormatter.fillTemperatureWithUnit(getString(R.string.activity_main_temperature_normal), faceResult.getTemperature()));

            showIdCompareResultPanel(true, true);

            speakText(currentName, TemperatureFormatter.fillTemperatureValue(getString(R.string.activity_main_temperature_normal), faceResult.getTemperature()));

            if (!CustomSettings.isHighTemperatureOpen()) {
                sendComControl(null, imagePerson.getIdCard());
            }
            sendCommunication(imagePerson.getPersonId(), imagePerson.getName(), imagePerson.getIdCard(), TemperatureFormatter.formatTemperatureValueText(faceResult.getTemperature()));
        } else {
            // Temperature off: the door or card output always runs with the person id, and the
            // record is saved with -1.
            voiceController.speak(getString(R.string.activity_main_id_compare_result_success));
            sendComControl(imagePerson.getPersonId(), imagePerson.getIdCard());
            recordFaceIdentify(faceResult, imagePerson.getIdCard(), -1);
            faceView.setDisplayType(FaceView.DisplayType.RECTANGLE_RESULT_SUCCESS);
            showIdCompareResultPanel(true, true);
            mTvIDCompareName.setText(currentName);
        }

        // Only the passing branches reach this point; the failure branches have already returned
        // with the red LED on.
        cancelHeartbeatTimer();
        DeviceFactory.getInstance().enableGreenLed();
        startHeartbeatTimer();
    }

    /* 处理韦根卡人脸对比识别结果 */
    private void handleFaceIdentify(Drawable userFace, PersonInfo imagePerson, FaceResult faceResult, String info) {
        // FaceProvider.identify callback for the Wiegand card-face flow. It stores the info string
        // for the debug panel, clears the face overlay and dispatches on recogResult: 3 goes to
        // showFaceIdCompare, 5 records a mask result with isPassed 0 before the warning, and any
        // value other than 1, 3 or 5 is a failed comparison with the red LED.
        lastRecognizeInfo = info;

        runOnUiThread(() -> clearWiegandFaceOverlay());

        switch (faceResult.getRecogResult()) {
            case 1:
                // 活体检测失败
                runOnUiThread(() -> showWiegandLivenessFailedUi());
                break;
            case 3:
                runOnUiThread(() -> showFaceIdCompare(userFace, imagePerson, faceResult));
                break;
            case 5:
                // 口罩识别
                recordFaceIdentify(faceResult, imagePerson.getIdCard(), 0);
                runOnUiThread(() -> showWiegandMaskWarningUi());
                break;
            default:
                cancelRecognizeTimer();
                DeviceFactory.getInstance().enableRedLed();
                startRecognizeTimer();
                // 比对失败
                runOnUiThread(() -> showWiegandCompareFailedUi());
                break;
        }

        // Whatever the outcome, the screen returns to DETECTING after 1 s and the card reader
        // restarts; processWiegandCard stopped it before calling identify.
        lastFaceToken = null;
        App.getHandler().postDelayed(() -> resetToDetectingAfterWiegand(), 1000L);
        DeviceFactory.getInstance().startCardReader();
    }

    /* 显示身份证人证比对结果 */
    private void showCardFaceCompare(Drawable userFace, CardInfo imageCard, FaceResult faceResult) {
        // Same three temperature outcomes as showFaceIdCompare, but for an ID card. Records store
        // the card serialized as JSON instead of an id-card string, door output uses the card's id
        // number, and no serial text is written in any branch.
        stopCountdownAnimation();

        mImgIDCompareAvatar.setImageDrawable(userFace);

        if (DeviceUtils.isTemperatureOpen()) {
            if (TemperatureFormatter.compareTemperatureText(faceResult.getTemperature()) == -1) {
                mTvIDCompareNoPermissionTitle.setText(getString(R.string.activity_main_id_compare_result_success));
                mTvIDCompareNoPermissionName.setText(getString(R.string.activity_main_temperature_check_failed));
                mImgIDCompareNoPermissionAvatar.setImageDrawable(userFace);

                mTvIDCompareFailTitle.setText(getString(R.string.activity_main_id_compare_result_success));
                mTvIDCompareName.setText(getString(R.string.activity_main_temperature_check_failed));

                speakText(currentName, getString(R.string.activity_main_temperature_check_failed));
                showIdCompareResultPanel(false, true);

                cancelRecognizeTimer();
                DeviceFactory.getInstance().enableRedLed();
                startRecognizeTimer();
                return;
            }
            if (TemperatureFormatter.compareTemperatureText(faceResult.getTemperature()) == 1) {
                // The card is serialized into the record's card field, including the photo path
                // set in handleCardFaceIdentify.
                recordFaceIdentify(faceResult, JSON.toJSONString(imageCard), 1);

                mTvIDCompareFailTitle.setText(getString(R.string.activity_main_id_compare_result_success));
                mTvIDCompareFailDetail.setText(currentName + TemperatureFormatter.fillTemperatureWithUnit(getString(R.string.activity_main_temperature_warning), faceResult.getTemperature()));

                if (CustomSettings.isHighTemperatureAlarm()) {
                    playSound(UriUtils.resourceUri(String.valueOf(R.raw.black_alerm)), null);
                } else {
                    speakText(currentName, TemperatureFormatter.fillTemperatureValue(getString(R.string.activity_main_temperature_warning), faceResult.getTemperature()));
                }

                showIdCompareResultPanel(false, false);

                if (CustomSettings.isHighTemperatureOpen()) {
                    sendComControl(null, imageCard.getIdNum());
                }
                cancelRecognizeTimer();
                DeviceFactory.getInstance().enableRedLed();
                startRecognizeTimer();
                return;
            }
            recordFaceIdentify(faceResult, JSON.toJSONString(imageCard), 1);

            faceView.setDisplayType(FaceView.DisplayType.RECTANGLE_RESULT_SUCCESS);
            mTvIDCompareName.setText(currentName + TemperatureFormatter.fillTemperatureWithUnit(getString(R.string.activity_main_temperature_normal), faceResult.getTemperature()));

            showIdCompareResultPanel(true, true);

            speakText(currentName, TemperatureFormatter.fillTemperatureValue(getString(R.string.activity_main_temperature_normal), faceResult.getTemperature()));

            if (!CustomSettings.isHighTemperatureOpen()) {
                sendComControl(null, imageCard.getIdNum());
            }
        } else {
            voiceController.speak(getString(R.string.activity_main_id_compare_result_success));
            sendComControl(null, imageCard.getIdNum());
            recordFaceIdentify(faceResult, JSON.toJSONString(imageCard), -1);
            faceView.setDisplayType(FaceView.DisplayType.RECTANGLE_RESULT_SUCCESS);
            showIdCompareResultPanel(true, true);
            mTvIDCompareName.setText(currentName);
        }

        cancelHeartbeatTimer();
        DeviceFactory.getInstance().enableGreenLed();
        startHeartbeatTimer();
    }

    /**
     * Shows a QR pass after onActionResult succeeds. Without temperature checking it is always a
     * success. With it, a value that compares as 1 shows the warning with the red LED and returns;
     * every other value, -1 included, is shown as normal with the green LED. The record is saved
     * separately by saveQrcodeRecord.
     */
    private void showQrcodeResult(Drawable userFace, String temperature) {
        stopCountdownAnimation();

        mImgIDCompareAvatar.setImageDrawable(userFace);

        if (!DeviceUtils.isTemperatureOpen()) {
            voiceController.speak(getString(R.string.activity_main_qrcode_success));
            faceView.setDisplayType(FaceView.DisplayType.RECTANGLE_RESULT_SUCCESS);
            showIdCompareResultPanel(true, true);
            mTvIDCompareTitle.setText(getString(R.string.activity_main_qrcode_success));
            mTvIDCompareName.setText("");
        } else {
            if (TemperatureFormatter.compareTemperatureText(temperature) == 1) {
                faceView.setDisplayType(FaceView.DisplayType.RECTANGLE_RESULT_FAILED);

                mTvIDCompareFailTitle.setText(getString(R.string.activity_main_qrcode_success));
                mTvIDCompareFailDetail.setText(TemperatureFormatter.fillTemperatureWithUnit(getString(R.string.activity_main_temperature_warning), temperature));

                showIdCompareResultPanel(false, false);

                if (CustomSettings.isHighTemperatureAlarm()) {
                    playSound(UriUtils.resourceUri(String.valueOf(R.raw.black_alerm)), null);
                } else {
                    speakText("", getString(R.string.activity_main_qrcode_success) + TemperatureFormatter.fillTemperatureValue(getString(R.string.activity_main_temperature_warning), temperature));
                }

                cancelRecognizeTimer();
                DeviceFactory.getInstance().enableRedLed();
                startRecognizeTimer();
                return;
            }
            faceView.setDisplayType(FaceView.DisplayType.RECTANGLE_RESULT_SUCCESS);
            mTvIDCompareTitle.setText(getString(R.string.activity_main_qrcode_success));
            mTvIDCompareName.setText(TemperatureFormatter.fillTemperatureWithUnit(getString(R.string.activity_main_temperature_normal), temperature));

            showIdCompareResultPanel(true, true);

            speakText("", getString(R.string.activity_main_qrcode_success) + TemperatureFormatter.fillTemperatureValue(getString(R.string.activity_main_temperature_normal), temperature));
        }

        cancelHeartbeatTimer();
        DeviceFactory.getInstance().enableGreenLed();
        startHeartbeatTimer();
    }

    //播放音效
    private void playSound(Uri uri, SoundPlayer.PlayCallback playCallback) {
        // The two-argument form passes a null gain; the three-argument form below is used with 1f
        // for the card and scanner beep.
        SoundPlayerHolder.getInstance().play(uri, null, playCallback);
    }

    //播放音效
    private void playSound(Uri uri, Float gain, SoundPlayer.PlayCallback playCallback) {
        SoundPlayerHolder.getInstance().play(uri, gain, playCallback);
    }

    private void openFaceLib(View v) {
        Intent mIntent = new Intent(this, FaceLibActivity.class);
        startActivity(mIntent);
    }

    private void verifyExitPassword(EditText edtPassword, AlertDialog passwordDialog, View v) {
        // An empty entry is rejected even when the stored password is empty. On a match the cancel
        // listener is removed, the dialog dismissed and the activity finished; a mismatch only
        // shows a toast and keeps the dialog open.
        if (!TextUtils.isEmpty(edtPassword.getText().toString()) && edtPassword.getText().toString().equals(DeviceUtils.getLoginPassword())) {
            passwordDialog.setOnCancelListener(null);
            passwordDialog.dismiss();

            finish();
        } else {
            ToastUtils.show(this, R.string.activity_main_setting_dialog_tip_password_error);
        }
    }

    // 按显示模式拼接显示文字
    private void showDisplayText(TextView target, String name, String temperatureText) {
        // displayModType 1 shows the name followed by the temperature text. Type 100 uses the
        // configured template: each {name} is replaced by the name, and a template without {name}
        // is shown as is, followed by the temperature text. Example: template "Welcome {name}",
        // name "Alex" and temperature text T give "Welcome Alex" + T. Any other type leaves the
        // text empty but still makes the view visible.
        DeviceConfig deviceConfig = DeviceUtils.getDeviceConfig();
        int displayModType = deviceConfig.getDisplayModType();
        String displayModContent = deviceConfig.getDisplayModContent();
        String displayText = "";
        switch (displayModType) {
            case 1:
                displayText = name + temperatureText;
                break;
            case 100:
                if (TextUtils.isEmpty(displayModContent)) {
                    displayText = name + temperatureText;
                } else {
                    if (!displayModContent.contains("{name}")) {
                        displayText = displayModContent + temperatureText;
                    } else {
                        displayText = displayModContent.replace("{name}", name) + temperatureText;
                    }
                }
                break;
        }

        target.setText(displayText);
        target.setVisibility(View.VISIBLE);
    }

    /* 显示识别结果 */
    private void showNameCardResult(PersonInfo personInfo, Drawable headPortrait) {
        // Card-only Wiegand success: name, avatar and IC-card success title on the comparing
        // panel. The following showIdCompareOutcome call switches the panel itself.
        mTvIDCompareName.setText(personInfo.getName());
        mImgIDCompareAvatar.setImageDrawable(headPortrait);

        mTvIDCompareTitle.setText(R.string.activity_main_ic_card_result_success);
    }

    private void printLabel(FaceResult faceResult, String cardNo) {
        // Prints only when the printer option is on. It skips card-only (card_) and QR results,
        // and stranger results (face_2) unless stranger printing is on. The name comes from the
        // person matched by id card for faceAndcard_ types, from the JSON card for idcard_ types,
        // and from the face token's person otherwise; STRANGERBABY or any failed lookup leaves the
        // stranger label.
        boolean isPrinterOpen = CustomSettings.isPrinterOpen();
        if (!isPrinterOpen) {
            return;
        }

        if (faceResult == null) {
            return;
        }

        if (faceResult.getRecogType().startsWith("card_") || faceResult.getRecogType().equals("qrcode")) {
            return;
        }

        if (faceResult.getRecogType().equals("face_2") && !CustomSettings.isPrinterStrangerOpen()) return;

        String userName = getString(R.string.stranger);

        if (faceResult.getRecogType().startsWith("faceAndcard_")) {
            PersonInfo imagePerson = PersonCache.getInstance().getByIdCard(cardNo);
            if (imagePerson != null) {
                userName = imagePerson.getName();
            }
        } else if (faceResult.getRecogType().startsWith("idcard_")) {
            CardInfo imageCard = JsonUtils.fromJson(cardNo, CardInfo.class);
            if (imageCard != null) {
                userName = imageCard.getName();
            }
        } else {
            String personId = FaceInfoCache.getInstance().getPersonIdByToken(faceResult.getFaceToken());
            if (!TextUtils.isEmpty(personId)) {
                if ("STRANGERBABY".equals(personId)) {
                    userName = getString(R.string.stranger);
                } else {
                    PersonInfo imagePerson = PersonCache.getInstance().getByPersonId(personId);
                    if (imagePerson != null) {
                        userName = imagePerson.getName();
                    }
                }
            }
        }

        Map<String, Object> data = new HashMap<>(3);
        data.put("name", userName);
        data.put("temperature", TemperatureFormatter.formatTemperatureText(faceResult.getTemperature()));
        data.put("image", faceResult.getSnapshotPath());

        DeviceProvider.getProvider().performAction("PRINT_LABEL", data, null);
    }

    private void recordFaceIdentify(FaceResult faceResult, String cardNo, Integer isPassed) {
        // Common record path for face results. It drops the record when the result is null,
        // stranger upload is off for face_2, the temperature is outside the allowed range, or none
        // of the face, card-face and ID-card-face modes equals 2. isPassed is then normalized; it
        // must not be null because it is unboxed.
        if (faceResult == null) {
            return;
        }

        if ("face_2".equals(faceResult.getRecogType()) && CustomSettings.isCloseStrangerUpload()) {
            return;
        }

        // An empty or non-numeric temperature stays 0f, and isTemperatureWithinLimit decides
        // whether 0 passes.
        float temperatureValueFloat = 0f;
        try {
            temperatureValueFloat = Float.parseFloat(faceResult.getTemperature());
        } catch (NumberFormatException e) {
            //ignore
        }

        if (!DeviceUtils.isTemperatureWithinLimit(temperatureValueFloat)) {
            return;
        }

        if (!(DeviceUtils.getIdentifyModelConfig().getRecModeFaceEnable() == 2 || DeviceUtils.getIdentifyModelConfig().getRecModeCardFaceEnable() == 2 || DeviceUtils.getIdentifyModelConfig().getRecModeIdcardFaceEnable() == 2)) {
            return;
        }

        // Without mask checking every 0 or 1 becomes -1. Example: isPassed 1 with isMaskOpen 0
        // becomes -1; isPassed 1 with isMaskOpen 1 stays 1.
        if (isPassed >= 0 && 1 != DeviceUtils.getMaskConfig().getIsMaskOpen()) {
            isPassed = -1;
        }

        // A mask result with no person id is recorded under the id "STRANGERBABY", the same string
        // printLabel treats as a stranger.
        if (isPassed == 0 && 1 == DeviceUtils.getMaskConfig().getIsMaskOpen()) {
            if (TextUtils.isEmpty(faceResult.getPersonId())) {
                faceResult.setPersonId("STRANGERBABY");
            }
        }

        // The label prints before the record is saved, and only for results that got past the
        // filters above.
        printLabel(faceResult, cardNo);

        Pair resultPair = FaceRecognitionRecordManager.getInstance().addRecord(faceResult.getPersonId(),
                faceResult.getRecogResult(), faceResult.getSnapshotPath(), faceResult.getScore(), faceResult.getLivenessScore(),
                faceResult.getRecogType(), cardNo, isPassed, faceResult.getTemperature());
        // The second element is expected to be the numeric record id. A non-numeric value is
        // logged as a repeat and recordId stays 0, so nothing is uploaded.
        if ((Boolean) resultPair.first) {
            long recordId = 0;
            try {
                recordId = Long.parseLong((String) resultPair.second);
            } catch (NumberFormatException e) {
                Logger.withTag(logTag).info("identifyCallback(%s) saveResult -> %s , is repeat!", faceResult.toString(), JsonUtils.toJson(resultPair));
            }

            if (recordId > 0) {
                // Without a snapshot, the registered image stored for the face token is used
                // instead; when no face info is found the path is empty.
                String imagePath = faceResult.getSnapshotPath();
                if (TextUtils.isEmpty(imagePath) && !TextUtils.isEmpty(faceResult.getFaceToken())) {
                    FaceInfo faceInfo = FaceInfoCache.getInstance().getByFaceToken(faceResult.getFaceToken());
                    if (faceInfo == null) {
                        imagePath = "";
                    } else {
                        imagePath = faceInfo.getImgPath();
                    }
                }
                voiceController.saveFaceRecord(recordId, faceResult.getPersonId(), faceResult.getRecogType(), imagePath, cardNo, isPassed, faceResult.getTemperature());
            }
        }
    }

    /**
     * UI-thread result for a recognized face; isPassed is the pass-time check from
     * identifySuccessFace. A pass with temperature off records -1, lights green, shows the welcome
     * text and drives the door. With temperature on: 1 records and warns on the failure panel with
     * red; other values except -1 record and pass with green; -1 lights white and shows
     * check-failed without a record. Outside pass time nothing is recorded and the no-permission
     * panel shows with red.
     */
    private void showFaceResultPanel(FaceResult faceResult, boolean isPassed, String personId, PersonInfo imagePerson) {
        /* 显示识别结果框 */
        mLlDetectResultFailure.setVisibility(View.GONE);
        showDetectResultLayout(true);

        hideDetectingTips();
        faceView.setLockedFace(faceResult.getTrackId(), true);
        faceView.setHiddenFace(faceResult.getTrackId(), isPassed);

        if (isPassed) {
            // Door and serial output get the id card of the matched person, or null when the
            // person record is missing.
            String idCard = imagePerson != null ? imagePerson.getIdCard() : null;
            setOutlineReadyVisible(false);
            setOutlineOkVisible(true);

            if (!DeviceUtils.isTemperatureOpen()) {
                recordFaceIdentify(faceResult, null, -1);

                cancelHeartbeatTimer();
                DeviceFactory.getInstance().enableGreenLed();
                startHeartbeatTimer();

                faceView.setDisplayType(FaceView.DisplayType.CIRCLE_RESULT_SUCCESS);
                mLlDetectResultSuccess.setVisibility(View.VISIBLE);
                mLlDetectResultNoPermission.setVisibility(View.GONE);
                mLlDetectResultFailure.setVisibility(View.GONE);
                showDisplayText(mTvUserName, personName, "");
                speakText(personName, "");
                mIvUserImage.setImageDrawable(userAvatar);

                // Remembers which track was last shown as a pass; the condition only avoids
                // rewriting the same value.
                if (TextUtils.isEmpty(lastFaceToken) || !lastFaceToken.equals(faceResult.getTrackId())) {
                    lastFaceToken = faceResult.getTrackId();
                }

                sendComControl(personId, idCard);
            } else if (TemperatureFormatter.compareTemperatureText(faceResult.getTemperature()) != -1) {
                if (TemperatureFormatter.compareTemperatureText(faceResult.getTemperature()) == 1) {
                    recordFaceIdentify(faceResult, null, 1);

                    cancelRecognizeTimer();
                    DeviceFactory.getInstance().enableRedLed();
                    startRecognizeTimer();

                    mTvResult.setText(R.string.identify_success);
                    hideDetectingTips();
                    faceView.setDisplayType(FaceView.DisplayType.CIRCLE_RESULT_FAILED);
                    mLlDetectResultSuccess.setVisibility(View.GONE);
                    mLlDetectResultNoPermission.setVisibility(View.GONE);
                    mLlDetectResultFailure.setVisibility(View.VISIBLE);
                    mTvStranger.setText(personName + TemperatureFormatter.fillTemperatureWithUnit(getString(R.string.activity_main_temperature_warning), faceResult.getTemperature()));

                    if (CustomSettings.isHighTemperatureAlarm()) {
                        playSound(UriUtils.resourceUri(String.valueOf(R.raw.black_alerm)), null);
                    } else {
                        speakText(personName, TemperatureFormatter.fillTemperatureValue(getString(R.string.activity_main_temperature_warning), faceResult.getTemperature()));
                    }

                    if (CustomSettings.isHighTemperatureOpen()) {
                        sendComControl(personId, idCard);
                    }
                } else {
                    recordFaceIdentify(faceResult, null, 1);

                    cancelHeartbeatTimer();
                    DeviceFactory.getInstance().enableGreenLed();
                    startHeartbeatTimer();

                    faceView.setDisplayType(FaceView.DisplayType.CIRCLE_RESULT_SUCCESS);
                    mLlDetectResultSuccess.setVisibility(View.VISIBLE);
                    mLlDetectResultNoPermission.setVisibility(View.GONE);
                    mLlDetectResultFailure.setVisibility(View.GONE);
                    showDisplayText(mTvUserName, personName, TemperatureFormatter.fillTemperatureWithUnit(getString(R.string.activity_main_temperature_normal), faceResult.getTemperature()));
                    speakText(personName, TemperatureFormatter.fillTemperatureValue(getString(R.string.activity_main_temperature_normal), faceResult.getTemperature()));
                    mIvUserImage.setImageDrawable(userAvatar);

                    if (TextUtils.isEmpty(lastFaceToken) || !lastFaceToken.equals(faceResult.getTrackId())) {
                        lastFaceToken = faceResult.getTrackId();
                    }

                    if (!CustomSettings.isHighTemperatureOpen()) {
                        sendComControl(personId, idCard);
                    }
                }
                // Serial output runs for both the high and the normal temperature branches, but
                // not for the -1 branch.
                sendCommunication(personId, personName, idCard, TemperatureFormatter.formatTemperatureValueText(faceResult.getTemperature()));
            } else {
                DeviceFactory.getInstance().enableWhiteLed();

                mTvTitleNoPermission.setText(R.string.identify_success);
                hideDetectingTips();
                faceView.setDisplayType(FaceView.DisplayType.CIRCLE_RESULT_NO_PERMISSION);
                mLlDetectResultSuccess.setVisibility(View.GONE);
                mLlDetectResultNoPermission.setVisibility(View.VISIBLE);
                mLlDetectResultFailure.setVisibility(View.GONE);
                showDisplayText(mTvUserNameNoPermission, personName, getString(R.string.activity_main_temperature_check_failed));
                speakText(personName, getString(R.string.activity_main_temperature_check_failed));
                mIvUserImageNoPermission.setImageDrawable(userAvatar);
            }
        } else {
            cancelRecognizeTimer();
            DeviceFactory.getInstance().enableRedLed();
            startRecognizeTimer();

            speakText(personName, getString(R.string.identify_permission_denied));
            mTvTitleNoPermission.setText(R.string.identify_permission_denied);
            faceView.setDisplayType(FaceView.DisplayType.CIRCLE_RESULT_NO_PERMISSION);
            mLlDetectResultSuccess.setVisibility(View.GONE);
            mLlDetectResultNoPermission.setVisibility(View.VISIBLE);
            mLlDetectResultFailure.setVisibility(View.GONE);

            showDisplayText(mTvUserNameNoPermission, personName, "");
            mIvUserImageNoPermission.setImageDrawable(userAvatar);
        }
        // 显示识别结果
        showDetectResultAnim(true);
        cancelResultHideTimer();
        startResultHideTimer();
    }

    /* 识别身份证读卡器的刷卡数据 */
    private void handleIdCardRead(CardInfo imageCard, String cardNo) {
        // ID-card reader callback. An empty name on the card ends the flow before the beep, with
        // only the welcome text updated. Otherwise it waits 1 s on the calling thread after the
        // beep, releases the reader and saves the card photo. With the whitelist on and no person
        // for this id number it rejects; otherwise it starts FaceProvider.identify with the card
        // photo.
        runOnUiThread(() -> showIdCompareWelcome());

        Logger.withTag(logTag).info("idReader card = " + imageCard.getIdNum());
        String idName = imageCard.getName();
        if (TextUtils.isEmpty(idName)) {
            return;
        }

        Uri compareSoundUri = UriUtils.resourceUri(String.valueOf(R.raw.di));
        String personId = null;
        playSound(compareSoundUri, 1f, null);

        currentName = idName;

        // Released before the comparison; handleCardFaceIdentify and the rejection branch stop it
        // after each outcome.
        CardDeviceFactory.getInstance().release();

        try {
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        Bitmap identifyBitmap = imageCard.getPhoto();
        // The path is empty if saving failed; handleCardFaceIdentify still converts it to a server
        // URL.
        String idSnapshot = saveSnapshot(identifyBitmap, PathManager.getInstance().getIdcardImgsPath());
        Drawable userFace = CircleAvatar.createCircleAvatar(this, identifyBitmap, "#ffffff", false);

        // With the whitelist off, personId stays null and identify is called without a person id.
        if (DeviceUtils.isWhitelisted()) {
            if (TextUtils.isEmpty(imageCard.getIdNum())) {
                Logger.withTag(logTag).info("idReader id_card is null");
            }
            PersonInfo imagePerson = PersonCache.getInstance().getByIdCard(imageCard.getIdNum());
            if (imagePerson == null) {
                cancelRecognizeTimer();
                DeviceFactory.getInstance().enableRedLed();
                startRecognizeTimer();

                runOnUiThread(() -> showIdCardFailure(idName, userFace));

                lastFaceToken = null;
                App.getHandler().postDelayed(() -> resetToDetectingFromCard(), 1000L);

                CardDeviceFactory.getInstance().stop();
                return;
            }
            personId = imagePerson.getPersonId();
        }

        FaceProvider.getInstance().identify("idcard_0", personId, currentName, identifyBitmap,
                (faceResult, info) -> handleCardFaceIdentify(idSnapshot, imageCard, userFace, faceResult, info));
        runOnUiThread(() -> startIdCompare());
    }

    /* 设置屏幕显示状态 */
    private void setScreenState(ScreenState state) {
        // Applies the full set of view visibilities for the target mode, then stores the mode.
        // Because currentState is assigned last, anything called from a case (showScreensaverAd,
        // startTakePhotoCountdown) still sees the previous mode. ID_COMPARE_RESULT has no case and
        // only changes currentState.
        switch (state) {
            case DETECTING:
                setDetectingBackground();
                mRlCamera.setVisibility(View.VISIBLE);
                showDetectingVisible();
                mRlDetectingBg.setVisibility(View.VISIBLE);
                mLlDetectResult.setVisibility(View.INVISIBLE);
                mRlTakingPhoto.setVisibility(View.INVISIBLE);
                mRlTakePhotoGuide.setVisibility(View.INVISIBLE);
                mRlDetectingGuide.setVisibility(View.INVISIBLE);
                mRlScreenSaver.setVisibility(View.INVISIBLE);
                mTvIp.setVisibility(View.VISIBLE);
                mTvSN.setVisibility(View.VISIBLE);
                mRlIDComparing.setVisibility(View.INVISIBLE);
                faceView.setDisplayType(FaceView.DisplayType.CIRCLE);
                mRlCustomSetting.setVisibility(View.INVISIBLE);
                break;
            case SCREENSAVER:
                mRlCamera.setVisibility(View.VISIBLE);
                mTvCorrection.setVisibility(View.INVISIBLE);
                mRlDetecting.setVisibility(View.INVISIBLE);
                mRlDetectingBg.setVisibility(View.INVISIBLE);
                mLlDetectResult.setVisibility(View.INVISIBLE);
                mLlDetectResult.clearAnimation();
                mRlTakingPhoto.setVisibility(View.INVISIBLE);
                mRlTakePhotoGuide.setVisibility(View.INVISIBLE);
                mRlDetectingGuide.setVisibility(View.INVISIBLE);
                mTvIp.setVisibility(View.INVISIBLE);
                mTvSN.setVisibility(View.INVISIBLE);
                mRlIDComparing.setVisibility(View.INVISIBLE);
                mRlCustomSetting.setVisibility(View.INVISIBLE);
                mRlScreenSaver.setVisibility(View.VISIBLE);

                // Chooses the ad layout or the clock layout depending on whether an ad list is
                // available right now.
                showScreensaverAd(hasScreenSaverAd());
                break;
            case TAKEPHOTO_GUIDE:
                mRlCamera.setVisibility(View.VISIBLE);
                mTvCorrection.setVisibility(View.INVISIBLE);
                mRlDetecting.setVisibility(View.INVISIBLE);
                mRlDetectingBg.setVisibility(View.INVISIBLE);
                mLlDetectResult.setVisibility(View.INVISIBLE);
                mLlDetectResult.clearAnimation();
                mRlTakingPhoto.setVisibility(View.INVISIBLE);
                mRlTakePhotoGuide.setVisibility(View.VISIBLE);
                mRlDetectingGuide.setVisibility(View.INVISIBLE);
                mRlScreenSaver.setVisibility(View.INVISIBLE);
                mTvIp.setVisibility(View.INVISIBLE);
                mTvSN.setVisibility(View.INVISIBLE);
                mRlIDComparing.setVisibility(View.INVISIBLE);
                mLlDebugInfo.setVisibility(View.INVISIBLE);
                mRlCustomSetting.setVisibility(View.INVISIBLE);
                // TAKEPHOTO_GUIDE is a 1.5 s prompt; the posted task then switches to TAKINGPHOTO.
                App.getHandler().postDelayed(() -> startTakingPhoto(), 1500L);
                break;
            case TAKINGPHOTO:
                resetTrackState();
                mRlCamera.setVisibility(View.VISIBLE);
                mTvCorrection.setVisibility(View.INVISIBLE);
                mRlDetecting.setVisibility(View.INVISIBLE);
                mRlDetectingBg.setVisibility(View.VISIBLE);
                mLlDetectResult.setVisibility(View.INVISIBLE);
                mLlDetectResult.clearAnimation();
                mRlTakingPhoto.setVisibility(View.VISIBLE);
                mRlTakePhotoGuide.setVisibility(View.INVISIBLE);
                mRlDetectingGuide.setVisibility(View.INVISIBLE);
                mRlScreenSaver.setVisibility(View.INVISIBLE);
                mRlIDComparing.setVisibility(View.INVISIBLE);
                mTvIp.setVisibility(View.INVISIBLE);
                mTvSN.setVisibility(View.INVISIBLE);
                mRlCustomSetting.setVisibility(View.INVISIBLE);

                // Capture mode cancels the screensaver timer and starts the 60 s countdown; the
                // tip and the voice prompt ask the user to place the face.
                cancelScreenSaverTimer();
                startTakePhotoCountdown();
                mTvTakingTip.setText(R.string.activity_main_id_compare_desc);
                voiceController.speak(getString(R.string.taking_photo_tip_put_face_in));
                break;
            case DETECTING_GUIDE:
                mRlCamera.setVisibility(View.VISIBLE);
                mTvCorrection.setVisibility(View.INVISIBLE);
                mRlDetecting.setVisibility(View.INVISIBLE);
                mRlDetectingBg.setVisibility(View.INVISIBLE);
                mLlDetectResult.setVisibility(View.INVISIBLE);
                mLlDetectResult.clearAnimation();
                mRlTakingPhoto.setVisibility(View.INVISIBLE);
                mRlTakePhotoGuide.setVisibility(View.INVISIBLE);
                mRlDetectingGuide.setVisibility(View.VISIBLE);
                mRlScreenSaver.setVisibility(View.INVISIBLE);
                mRlCustomSetting.setVisibility(View.INVISIBLE);
                mTvIp.setVisibility(View.INVISIBLE);
                mTvSN.setVisibility(View.INVISIBLE);
                mRlIDComparing.setVisibility(View.INVISIBLE);

                // Resumes the camera preview, then the posted task returns to DETECTING after 1.5
                // s.
                if (cameraPreview != null) {
                    cameraPreview.resumePreview();
                }

                App.getHandler().postDelayed(() -> resetToDetectingGuide(), 1500L);
                break;
            case ID_COMPARING:
                mRlIDComparing.setVisibility(View.VISIBLE);

                mRlCamera.setVisibility(View.VISIBLE);
                mTvCorrection.setVisibility(View.INVISIBLE);
                showDetectingVisible();
                mRlDetectingBg.setVisibility(View.VISIBLE);
                mLlDetectResult.setVisibility(View.INVISIBLE);
                mLlDetectResult.clearAnimation();
                mRlTakingPhoto.setVisibility(View.INVISIBLE);
                mRlTakePhotoGuide.setVisibility(View.INVISIBLE);
                mRlDetectingGuide.setVisibility(View.INVISIBLE);
                mRlScreenSaver.setVisibility(View.INVISIBLE);
                mRlCustomSetting.setVisibility(View.INVISIBLE);
                mTvIp.setVisibility(View.VISIBLE);
                mTvSN.setVisibility(View.VISIBLE);
                // ID comparing draws rectangular face boxes instead of the circle used in
                // DETECTING.
                faceView.setDisplayType(FaceView.DisplayType.RECTANGLE);

                // When card-only mode is not 2, the device info is hidden and the 5 s countdown
                // starts; when it finishes, FaceProvider is switched to a QR action.
                if (2 != DeviceUtils.getIdentifyModelConfig().getRecModeCardEnable()) {
                    mRlDetecting.setVisibility(View.INVISIBLE);
                    mRlDetectingBg.setVisibility(View.INVISIBLE);
                    mTvIp.setVisibility(View.INVISIBLE);
                    mTvSN.setVisibility(View.INVISIBLE);
                    startCountdownAnimation();
                }
                break;
            case CUSTOM_SETTING:
                mRlCustomSetting.setVisibility(View.VISIBLE);

                mRlCamera.setVisibility(View.INVISIBLE);
                mTvCorrection.setVisibility(View.INVISIBLE);
                mRlDetecting.setVisibility(View.INVISIBLE);
                mRlDetectingBg.setVisibility(View.INVISIBLE);
                mLlDetectResult.setVisibility(View.INVISIBLE);
                mLlDetectResult.clearAnimation();
                mRlTakingPhoto.setVisibility(View.INVISIBLE);
                mRlTakePhotoGuide.setVisibility(View.INVISIBLE);
                mRlDetectingGuide.setVisibility(View.INVISIBLE);
                mRlScreenSaver.setVisibility(View.INVISIBLE);
                mRlIDComparing.setVisibility(View.INVISIBLE);
                mTvIp.setVisibility(View.INVISIBLE);
                mTvSN.setVisibility(View.INVISIBLE);
                cancelScreenSaverTimer();
                break;
            default:
                break;
        }

        currentState = state;
    }

    /**
     * Whitelist rejection for an ID card: no-permission panel with the card's name and photo. The
     * outcome call speaks the denial and returns to DETECTING after 1 s.
     */
    private void showIdCardFailure(String personName, Drawable userFace) {
        mTvIDCompareNoPermissionName.setText(personName);
        mImgIDCompareNoPermissionAvatar.setImageDrawable(userFace);

        mTvIDCompareDesc.setText(R.string.activity_main_id_compare_result_failed);
        showIdCompareOutcome(false, true);
    }

    private void handleCardFaceIdentify(String idSnapshot, CardInfo imageCard, Drawable userFace, FaceResult faceResult, String info) {
        // Callback of the ID-card comparison. It sets the card's photo path from the saved
        // snapshot before any record serializes the card, then dispatches on recogResult as
        // handleFaceIdentify does. It returns to DETECTING after 2 s rather than 1 s and stops the
        // card device.
        lastRecognizeInfo = info;

        imageCard.setPhotoPath(PathManager.getInstance().toServerUrl(idSnapshot));

        runOnUiThread(() -> clearIdCardFaceOverlay());

        switch (faceResult.getRecogResult()) {
            case 1:
                // 活体检测失败
                runOnUiThread(() -> showIdCardLivenessFailedUi());
                break;
            case 3:
                runOnUiThread(() -> showCardFaceCompare(userFace, imageCard, faceResult));
                break;
            case 5:
                // 口罩识别
                recordFaceIdentify(faceResult, JSON.toJSONString(imageCard), 0);
                runOnUiThread(() -> showIdCardMaskWarningUi());
                break;
            default:
                cancelRecognizeTimer();
                DeviceFactory.getInstance().enableRedLed();
                startRecognizeTimer();
                // 比对失败
                runOnUiThread(() -> showIdCardFailedUi());
                break;
        }

        lastFaceToken = null;
        App.getHandler().postDelayed(() -> resetToDetectingAfterIdCard(), 2000L);
        CardDeviceFactory.getInstance().stop();
    }

    /* 保存二维码通行记录 */
    private void saveQrcodeRecord(String snapshotPath, String qrcode, String temperature) {
        // Stores a QR pass under the fixed person id "QRCODE", with the scanned text as card
        // number. When the first element is true, the second is parsed as the numeric record id
        // and uploaded.
        Pair addRecordResult = FaceRecognitionRecordManager.getInstance().addRecordWithType("qrcode".toUpperCase(), snapshotPath, "qrcode", qrcode, temperature);
        if ((Boolean) addRecordResult.first) {
            voiceController.saveFaceRecord(Long.parseLong((String) addRecordResult.second), "qrcode".toUpperCase(), "qrcode", snapshotPath, qrcode, null, temperature);
        }
    }

    private void sendCommunication(String personId, String name, String idCard, String temperature) {
        // Writes one text line to the configured outbound serial port and does nothing when no
        // port is set. A missing id or id card becomes "0" and a missing temperature "0.0".
        // comModType 100 with a template replaces {id}, {name}, {idCard} and {temperature};
        // otherwise the fields are joined as id:idCard:name:temperature, e.g. "12:0:Alex:36.5".
        if (StringUtils2.isEmpty(CustomSettings.getOut232Port())) {
            return;
        }

        if (StringUtils2.isEmpty(personId)) {
            personId = "0";
        }
        if (StringUtils2.isEmpty(idCard)) {
            idCard = "0";
        }
        if (StringUtils2.isEmpty(temperature)) {
            temperature = "0.0";
        }

        String sendStr;
        DeviceConfig config = DeviceUtils.getDeviceConfig();
        if (config.getComModType() == 100 && StringUtils2.isNotEmpty(config.getComModContent())) {
            sendStr = config.getComModContent();
            sendStr = sendStr.replace("{id}", personId);
            sendStr = sendStr.replace("{name}", name);
            sendStr = sendStr.replace("{idCard}", idCard);
            sendStr = sendStr.replace("{temperature}", temperature);
        } else {
            sendStr = personId + ":" + idCard + ":" + name + ":" + temperature;
        }

        DeviceFactory.getInstance().writeSerial(sendStr);
    }

    private void onActionResult(String code, String action, boolean success, Map data, String message) {
        // Completion callback of the QR action started in processQrcode. On success it reads the
        // snapshot path and temperature from the result map, builds a round avatar, shows the
        // result and saves a record with the scanned code. On failure it lights red and shows the
        // failure panel. Either way the screen returns to DETECTING after 2 s and the face reader,
        // stopped in processQrcode, starts again.
        Logger.withTag(logTag).debug("onActionResult: " + success + ",message: " + message);
        if (success) {
            String idSnapshot = (String) data.get("action_key_snapshot_path");
            String temperature = (String) data.get("action_key_temperature");
            Drawable userFace = CircleAvatar.createCircleAvatar(this, BitmapUtils.decodeBitmap(idSnapshot), "#ffffff", false);
            runOnUiThread(() -> showQrcodeResult(userFace, temperature));

            saveQrcodeRecord(idSnapshot, code, temperature);
        } else {
            cancelRecognizeTimer();
            DeviceFactory.getInstance().enableRedLed();
            startRecognizeTimer();
            runOnUiThread(() -> showQrcodeFailedUi());
        }

        App.getHandler().postDelayed(() -> resetToDetectingQrcode(), 2000L);
        DeviceFactory.getInstance().startFaceReader();
    }

    private void showPrinterState(String state, boolean value, Map params, String msg) {
        // Turns printer connection states from the DeviceProvider action callback into toasts;
        // other states are ignored, as are value, params and msg.
        if ("CONN_STATE_NOT_CONNECTED".equals(state)) {
            ToastUtils.show(this, R.string.printer_connect_not_connected);
        } else if ("CONN_STATE_CONNECTING".equals(state)) {
            ToastUtils.show(this, R.string.printer_connect_connecting);
        } else if ("CONN_STATE_CONNECTED".equals(state)) {
            ToastUtils.show(this, R.string.printer_connect_connected);
        } else if ("CONN_STATE_CONNECT_FAILED".equals(state)) {
            ToastUtils.show(this, R.string.printer_connect_connect_failed);
        } else if ("CONN_STATE_DISCONNECTED".equals(state)) {
            ToastUtils.show(this, R.string.printer_connect_disconnect);
        } else if ("PRINTER_COMMAND_ERROR".equals(state)) {
            ToastUtils.show(this, R.string.printer_command_error);
        }
    }

    private void showIdCompareOutcome(boolean idMatched, boolean hasPermission) {
        // Lets the background card handlers show an outcome; the work happens in
        // showIdCompareCardResult on the UI thread.
        runOnUiThread(() -> showIdCompareCardResult(idMatched, hasPermission));
    }

    private void processCameraData(byte[] bytes) {
        // Turns captured JPEG bytes into the enrollment photo. On devices other than SMDT, a
        // non-zero DeviceProfile.captureRotation is applied with a matrix, flipped vertically when
        // enableMask is set. On SMDT the EXIF orientation is read back after saving and the file
        // is rewritten rotated. Any throwable, including a decode that returns null, ends in
        // onPhotoFailed.
        try {
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (DeviceProfile.captureRotation != 0 && DeviceProfile.model != DeviceProfile.DeviceModel.SMDT) {
                Matrix matrix = new Matrix();
                matrix.setRotate(DeviceProfile.captureRotation);
                if (DeviceProfile.enableMask) {
                    matrix.postScale(1.0f, -1f);
                }
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            // The file name is the current time in ms; an existing file with that name is deleted
            // first.
            snapshotPath = PathManager.getInstance().getApkImgsPath() + File.separator + System.currentTimeMillis() + ".jpg";
            File file = new File(snapshotPath);
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream fosRegister = new FileOutputStream(snapshotPath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fosRegister);
            fosRegister.flush();
            fosRegister.close();

            if (DeviceProfile.model == DeviceProfile.DeviceModel.SMDT) {
                try {
                    int rotation = ExifUtils.readExifOrientation(snapshotPath);
                    if (rotation != 0) {
                        Bitmap bmp = ExifUtils.rotateBitmap(rotation, BitmapFactory.decodeFile(snapshotPath));
                        ExifUtils.saveBitmap(snapshotPath, bmp, 100);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The person is saved only after the file has been fully written and closed.
            onPhotoSaved();
        } catch (Throwable e) {
            Logger.withTag(logTag).errorException(e, "dealWithCameraData error");
            onPhotoFailed();
        }
    }

    private void onPreviewFrame(byte[] bytes, Camera camera) {
        // Adapter that lets takePhoto hand its bytes straight to processCameraData.
        processCameraData(bytes);
    }

    private void startTakingPhotoDial() {
        // Starts the rotating dial shown while capture waits for a usable face.
        mTvTakingTip.setText(R.string.activity_main_id_compare_desc);
        mImgDial.setImageResource(R.drawable.icon_camera_dial);
        mImgDial.clearAnimation();
        mImgDial.startAnimation(dialAnimation);
    }

    private void resumeAfterAction() {
        // Runs on the UI thread after tracking stops. It resets the overlay and hides the result,
        // restarts the screensaver countdown when in DETECTING with no dialog open, and restarts
        // the dial animation if capture is still waiting for a face.
        resetDetectView();

        showDetectResultAnim(false);
        if (ScreenState.DETECTING == currentState && isSettingNotShowing()) {
            startScreenSaverTimer();
        }

        if (ScreenState.TAKINGPHOTO == currentState && !photoCaptureBusy) {
            mImgDial.setImageResource(R.drawable.icon_camera_dial);
            mImgDial.clearAnimation();
            mImgDial.startAnimation(dialAnimation);
        }
    }

    private void showOutlineReady() {
        // Shows the ready outline and hides the OK mark; both calls do nothing when temperature
        // checking is off.
        setOutlineReadyVisible(true);
        setOutlineOkVisible(false);
    }

    private void showOutlineOk() {
        setOutlineOkVisible(true);
    }

    private void startIdCompare() {
        // Switches to the comparing screen after an identify call has started.
        // startWiegandCompare, startSerialCompare and startQrcodeScan run the same four steps.
        voiceController.speak(getString(R.string.activity_main_id_compare_desc));
        setScreenState(ScreenState.ID_COMPARING);
        showIdCompareStart();
        hideDetectResult();
    }

    private void resetToDetectingAfterIdCard() {
        setScreenState(ScreenState.DETECTING);
    }

    private void showIdCardFailedUi() {
        // Failed ID-card comparison: title, spoken text and red rectangle; the red LED is set by
        // handleCardFaceIdentify before this is posted.
        mTvIDCompareFailTitle.setText(R.string.activity_main_id_compare_result_failed);
        mTvIDCompareFailDetail.setText("");
        voiceController.speak(getString(R.string.activity_main_id_compare_result_failed));
        faceView.setDisplayType(FaceView.DisplayType.RECTANGLE_RESULT_FAILED);
        stopCountdownAnimation();
        showIdCompareResultPanel(false, false);
    }

    private void showIdCardLivenessFailedUi() {
        // Liveness failure during an ID-card comparison. This method sets the red LED itself
        // because handleCardFaceIdentify does not for code 1.
        mTvIDCompareFailTitle.setText(getString(R.string.activity_main_warning));
        mTvIDCompareFailDetail.setText(getString(R.string.identify_non_liveness));
        voiceController.speak(getString(R.string.identify_non_liveness));
        faceView.setDisplayType(FaceView.DisplayType.RECTANGLE_RESULT_FAILED);
        stopCountdownAnimation();
        showIdCompareResultPanel(false, false);
        cancelRecognizeTimer();
        DeviceFactory.getInstance().enableRedLed();
        startRecognizeTimer();
    }

    private void showIdCardMaskWarningUi() {
        // Mask warning. The configured mask text, or the default when it is empty, is spoken only
        // if mask voice is on. With the un-mask option on, the door is opened and closed again
        // after the configured delay.
        mTvIDCompareFailTitle.setText(R.string.activity_main_warning);
        mTvIDCompareFailDetail.setText(getString(R.string.activity_main_wear_mask_please));

        if (DeviceUtils.getMaskConfig().getIsVoiceOpen() == 1) {
            String voiceContent = DeviceUtils.getMaskConfig().getVoiceContext();
            if (StringUtils2.isNotEmpty(voiceContent)) {
                voiceController.speak(voiceContent);
            } else {
                voiceController.speak(getString(R.string.activity_main_wear_mask_please));
            }
        }
        if (CustomSettings.isUnMaskOpen()) {
            DeviceFactory.getInstance().openDoor();
            // The delay goes to postDelayed, so the configured close-door value is in
            // milliseconds.
            App.getHandler().postDelayed(() -> closeDoorIdCard(), DeviceUtils.getDeviceConfig().getDelayTimeForCloseDoor());
        }

        faceView.setDisplayType(FaceView.DisplayType.RECTANGLE_RESULT_FAILED);
        stopCountdownAnimation();
        showIdCompareResultPanel(false, false);
        cancelRecognizeTimer();
        DeviceFactory.getInstance().enableRedLed();
        startRecognizeTimer();
    }

    private static void closeDoorIdCard() {
        // Posted after the close-door delay of the ID-card mask warning; it closes the door.
        DeviceFactory.getInstance().closeDoor();
    }

    private void clearIdCardFaceOverlay() {
        // Removes face boxes before the ID-card outcome is drawn.
        faceView.setDisplayType(FaceView.DisplayType.NONE);
    }

    private void resetToDetectingFromCard() {
        setScreenState(ScreenState.DETECTING);
    }

    private void showIdCompareWelcome() {
        // Welcome text shown as soon as an ID card is read, before the name is checked.
        faceView.setDisplayType(FaceView.DisplayType.RECTANGLE);
        mTvCompareDesc.setText(R.string.activity_main_id_compare_desc_welcome);
        mTvCompareDeviceType.setText(R.string.activity_main_id_compare_desc_device_type);
    }

    private void resetToDetectingDelayed() {
        // Called from the handler; runOnUiThread runs the switch at once when already on the UI
        // thread.
        runOnUiThread(() -> resetToDetectingNow());
    }

    private void resetToDetectingNow() {
        setScreenState(ScreenState.DETECTING);
    }

    private void startWiegandCompare() {
        voiceController.speak(getString(R.string.activity_main_id_compare_desc));
        setScreenState(ScreenState.ID_COMPARING);
        showIdCompareStart();
        hideDetectResult();
    }

    private void resetToDetectingAfterWiegand() {
        setScreenState(ScreenState.DETECTING);
    }

    private void showWiegandCompareFailedUi() {
        // Failed Wiegand comparison: failure title, retry hint, spoken failure and red rectangle.
        mTvIDCompareFailTitle.setText(getString(R.string.activity_main_id_compare_result_failed));
        mTvIDCompareFailDetail.setText(R.string.activity_main_id_compare_result_failed_again);
        voiceController.speak(getString(R.string.activity_main_id_compare_result_failed));
        faceView.setDisplayType(FaceView.DisplayType.RECTANGLE_RESULT_FAILED);
        stopCountdownAnimation();
        showIdCompareResultPanel(false, false);
    }

    private void showWiegandLivenessFailedUi() {
        // Liveness failure in the Wiegand flow; it sets the red LED itself, like the ID-card
        // version.
        mTvIDCompareFailTitle.setText(getString(R.string.activity_main_warning));
        mTvIDCompareFailDetail.setText(getString(R.string.identify_non_liveness));
        voiceController.speak(getString(R.string.identify_non_liveness));
        faceView.setDisplayType(FaceView.DisplayType.RECTANGLE_RESULT_FAILED);
        stopCountdownAnimation();
        showIdCompareResultPanel(false, false);
        cancelRecognizeTimer();
        DeviceFactory.getInstance().enableRedLed();
        startRecognizeTimer();
    }

    private void showWiegandMaskWarningUi() {
        // Wiegand copy of the mask warning, with the same voice and un-mask door rules as
        // showIdCardMaskWarningUi.
        mTvIDCompareFailTitle.setText(R.string.activity_main_warning);
        mTvIDCompareFailDetail.setText(getString(R.string.activity_main_wear_mask_please));

        if (DeviceUtils.getMaskConfig().getIsVoiceOpen() == 1) {
            String voiceContent = DeviceUtils.getMaskConfig().getVoiceContext();
            if (StringUtils2.isNotEmpty(voiceContent)) {
                voiceController.speak(voiceContent);
            } else {
                voiceController.speak(getString(R.string.activity_main_wear_mask_please));
            }
        }
        if (CustomSettings.isUnMaskOpen()) {
            DeviceFactory.getInstance().openDoor();
            App.getHandler().postDelayed(() -> closeDoorWiegand(), DeviceUtils.getDeviceConfig().getDelayTimeForCloseDoor());
        }
        faceView.setDisplayType(FaceView.DisplayType.RECTANGLE_RESULT_FAILED);
        stopCountdownAnimation();
        showIdCompareResultPanel(false, false);
        cancelRecognizeTimer();
        DeviceFactory.getInstance().enableRedLed();
        startRecognizeTimer();
    }

    private static void closeDoorWiegand() {
        // Posted after the close-door delay of the Wiegand mask warning; it closes the door.
        DeviceFactory.getInstance().closeDoor();
    }

    private void clearWiegandFaceOverlay() {
        faceView.setDisplayType(FaceView.DisplayType.NONE);
    }

    private void showBitmapMissingUi() {
        // Failure text for a person whose stored face image no longer decodes.
        mTvIDCompareFailTitle.setText(getString(R.string.activity_main_id_compare_result_failed));
        mTvIDCompareFailDetail.setText(R.string.activity_main_id_compare_result_failed_again);
    }

    private void showFaceInfoMissingUi() {
        // Failure text for a person with no stored face image.
        mTvIDCompareFailTitle.setText(getString(R.string.activity_main_id_compare_result_failed));
        mTvIDCompareFailDetail.setText(R.string.activity_main_id_compare_result_failed_again);
    }

    private void showCardNotFoundUi() {
        // Wiegand card with no matching person. In card-only mode it shows the IC-card failure
        // title, otherwise the ID-compare failure text; the outcome call speaks and returns to
        // DETECTING after 1 s.
        if (2 == DeviceUtils.getIdentifyModelConfig().getRecModeCardEnable()) {
            mTvIDCompareFailTitle.setText(getString(R.string.activity_main_ic_card_result_failed));
            mTvIDCompareFailDetail.setText("");
        } else {
            mTvIDCompareFailTitle.setText(getString(R.string.activity_main_id_compare_result_failed));
            mTvIDCompareFailDetail.setText(R.string.activity_main_id_compare_result_failed_again);
        }

        showIdCompareOutcome(false, false);
        stopCountdownAnimation();
    }

    private void showIcCardDescUi() {
        // Welcome text for an IC card, set as soon as a Wiegand value arrives.
        mTvCompareDesc.setText(R.string.activity_main_ic_card_desc_welcome);
        mTvCompareDeviceType.setText(R.string.activity_main_ic_card_desc_device_type);
    }

    private void setDetectingBackground() {
        // Default background of the detection area.
        mRlDetectingBg.setBackgroundResource(R.drawable.bg_main_preview);
    }

    private boolean isAdEnabled() {
        return DeviceUtils.getAdConfig().getIsOpen() == 1;
    }

    private boolean hasScreenSaverAd() {
        // True only when ads are enabled and the resulting list is non-empty. For ad type 3 the
        // typed query result is replaced by every stored ad.
        if (!isAdEnabled()) return false;
        List<AdInfo> adInfos = AdInfoCache.getInstance().listAds(DeviceUtils.getAdConfig().getType(), 1);
        if (DeviceUtils.getAdConfig().getType() == 3) {
            adInfos = AdInfoCache.getInstance().loadAll();
        }
        return adInfos != null && adInfos.size() > 0;
    }

    private void startCountdownAnimation() {
        // Shows the 5 s countdown and restarts idCompareCountdown from the beginning.
        // dialAnimation is loaded here too because the photo dial and resumeAfterAction use it.
        mTvIDCompareCountdown.setText("5");
        mTvIDCompareCountdown.setVisibility(View.VISIBLE);
        mImgIDCompareCountdown.setVisibility(View.VISIBLE);
        if (countdownAnimation == null) {
            countdownAnimation = AnimationUtils.loadAnimation(this, R.anim.rotation_countdown);
        }
        if (dialAnimation == null) {
            dialAnimation = AnimationUtils.loadAnimation(this, R.anim.rotation_dial_v2);
        }

        idCompareCountdown.cancel();
        idCompareCountdown.start();
    }

    private void stopCountdownAnimation() {
        // Stops the countdown without letting onFinish run, so no QR action starts.
        idCompareCountdown.cancel();
        mTvIDCompareCountdown.setVisibility(View.INVISIBLE);
        mImgIDCompareCountdown.setVisibility(View.INVISIBLE);
    }

    private void startTakePhotoCountdown() {
        // Resets the ring to 60 of 60 and restarts the 60 s timer; the dial rotation shows that
        // the camera is waiting.
        mCircleProgress.setMaxValue(60f);
        mCircleProgress.setValue(60f);
        mCircleProgress.setTextSize(DensityUtils.dpToPx(this, 16f));
        mCircleProgress.setText("60");
        mCircleProgress.setTextMode(TextMode.TEXT);
        mTvCountdown.setText("60");
        mTvCountdown.setVisibility(View.VISIBLE);

        if (countdownAnimation == null) {
            countdownAnimation = AnimationUtils.loadAnimation(this, R.anim.rotation_countdown);
        }
        if (dialAnimation == null) {
            dialAnimation = AnimationUtils.loadAnimation(this, R.anim.rotation_dial_v2);
        }
        mImgCountdown.setImageResource(R.drawable.icon_countdown_v2);
        mImgDial.setImageResource(R.drawable.icon_camera_dial);
        mImgDial.clearAnimation();
        mImgDial.startAnimation(dialAnimation);

        takePhotoCountdown.cancel();
        takePhotoCountdown.start();
    }

    private void stopTakePhotoCountdown() {
        // Stops the dial and the 60 s timer; the ring keeps its last value.
        mImgDial.clearAnimation();
        takePhotoCountdown.cancel();
    }

    private void startScreenSaverLogoAnim() {
        // With ads available the controller plays them and the logo stays still; otherwise the
        // rotating logo animation runs.
        if (hasScreenSaverAd()) {
            mIvScreenSaver.clearAnimation();
            screenSaverController.startAds();
            return;
        }
        if (screenSaverLogoAnimation == null) {
            screenSaverLogoAnimation = AnimationUtils.loadAnimation(this, R.anim.rotation_screensaver_logo);
        }
        mIvScreenSaver.clearAnimation();
        mIvScreenSaver.startAnimation(screenSaverLogoAnimation);
    }

    private void stopScreenSaverLogoAnim() {
        // Posts refreshScreenSaverLogo, which stops the ads or clears the logo animation;
        // stopScreenSaver calls this in every mode.
        runOnUiThread(() -> refreshScreenSaverLogo());
    }

    private static void openDoorNow() {
        // Posted by sendComControl after the configured delay; it calls closeDoor to end the door
        // opening.
        DeviceFactory.getInstance().closeDoor();
    }

    private void refreshScreenSaverLogo() {
        // Stops ads when any are available, otherwise clears the logo animation.
        if (hasScreenSaverAd()) {
            screenSaverController.stopAds();
            return;
        }
        mIvScreenSaver.clearAnimation();
    }

    private void resetToDetectingGuide() {
        // Posted 1.5 s after entering DETECTING_GUIDE.
        setScreenState(ScreenState.DETECTING);
    }

    private void startTakingPhoto() {
        // Posted 1.5 s after entering TAKEPHOTO_GUIDE.
        setScreenState(ScreenState.TAKINGPHOTO);
    }

    private void resetToDetectingFromSaver() {
        setScreenState(ScreenState.DETECTING);
    }

    private void enterScreenSaver() {
        // Screensaver entry, posted from the timer thread by showScreenSaverIfIdle.
        setScreenState(ScreenState.SCREENSAVER);
        startScreenSaverLogoAnim();
    }

    private void dismissDialogs() {
        // Closes the setting and progress dialogs when they exist, so the screensaver is not
        // covered.
        if (settingDialog != null) {
            settingDialog.dismiss();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private static void enableHardwareLight() {
        // Sets the light flag in AppContextHolder; runs on a background executor after the custom
        // settings are saved.
        AppContextHolder.setLightEnabled(true);
    }

    private static void openDoorStatic() {
        // Posted after the close-door delay of the normal-temperature stranger pass; it closes the
        // door.
        DeviceFactory.getInstance().closeDoor();
    }

    private static void openDoorStatic2() {
        // Posted after the close-door delay of the high-temperature stranger branch; it closes the
        // door.
        DeviceFactory.getInstance().closeDoor();
    }

    private static void openDoorStatic3() {
        // Posted after the close-door delay of the stranger mask warning; it closes the door.
        DeviceFactory.getInstance().closeDoor();
    }

    private void clearCorrectionText() {
        // Cancels the pending hide first so it cannot fire against a later tip.
        cancelCorrectionHideTimer();
        mTvCorrection.setVisibility(View.INVISIBLE);
    }

    private void showTakePhotoFailed() {
        // Runs 800 ms after a failed save result. It clears the busy flag so updateFaces can try
        // again, resumes the preview and speaks a retry prompt; the screen stays in TAKINGPHOTO.
        photoCaptureBusy = false;
        if (cameraPreview != null) {
            cameraPreview.resumePreview();
        }
        voiceController.speak(getString(R.string.taking_photo_tip_take_failure));
    }

    private void showTakePhotoDone() {
        // Runs 2 s after success. It goes through DETECTING_GUIDE, which returns to DETECTING 1.5
        // s later, and clears the busy flag.
        setScreenState(ScreenState.DETECTING_GUIDE);
        photoCaptureBusy = false;
    }

    private void takePhotoNow() {
        // Posted 2 s after a large enough face. It checks the mode again because back presses can
        // leave capture in between, then hands the captured bytes to processCameraData.
        if (cameraPreview != null && ScreenState.TAKINGPHOTO == currentState) {
            mTvTakingTip.setText(R.string.activity_main_id_compare_desc);
            mImgDial.setImageResource(R.drawable.icon_take_photo_circle_v2);
            mImgDial.clearAnimation();
            cameraPreview.takePhoto(this::onPreviewFrame);
        }
    }

    private void showFaceTooFar() {
        // Tip for a face narrower than 200 px.
        mTvTakingTip.setText(R.string.taking_photo_tip_too_far);
    }

    private void showTooManyFaces() {
        // Tip for a frame with more than one face.
        mTvTakingTip.setText(R.string.taking_photo_tip_too_many_face);
    }

    private void openCustomSetting(AlertDialog dialog, View v) {
        // Dismisses the menu, fills the fields and switches to CUSTOM_SETTING, which also cancels
        // the screensaver timer. saveSetting or cancelSetting return to DETECTING.
        dialog.dismiss();
        settingDialogShowing = false;
        /* 加载自定义设置界面 */
        loadSettingFields();
        setScreenState(ScreenState.CUSTOM_SETTING);
    }

    private void resetRecognizeOnCancel(DialogInterface dialog) {
        // Cancel handler of the settings password dialog.
        FaceProvider.getInstance().performAction("action_type_stop_recognition", null);
        settingDialogShowing = false;
    }

    /* 显示串口卡人脸比对结果（带温度） */
    private void showCardCompareResult(Drawable userFace, PersonInfo imagePerson, FaceResult faceResult) {
        // Serial-card counterpart of showFaceIdCompare with the IC-card success title. It has the
        // same three temperature outcomes, the same green and red LED endings, and the same serial
        // output.
        stopCountdownAnimation();

        mImgIDCompareAvatar.setImageDrawable(userFace);

        if (DeviceUtils.isTemperatureOpen()) {
            if (TemperatureFormatter.compareTemperatureText(faceResult.getTemperature()) == -1) {
                mTvIDCompareNoPermissionTitle.setText(getString(R.string.activity_main_ic_card_result_success));
                mTvIDCompareNoPermissionName.setText(getString(R.string.activity_main_temperature_check_failed));
                mImgIDCompareNoPermissionAvatar.setImageDrawable(userFace);

                mTvIDCompareFailTitle.setText(getString(R.string.activity_main_ic_card_result_success));
                mTvIDCompareName.setText(getString(R.string.activity_main_temperature_check_failed));

                showIdCompareResultPanel(false, true);
                speakText(currentName, getString(R.string.activity_main_temperature_check_failed));

                cancelRecognizeTimer();
                DeviceFactory.getInstance().enableRedLed();
                startRecognizeTimer();
                return;
            }
            if (TemperatureFormatter.compareTemperatureText(faceResult.getTemperature()) == 1) {
                recordFaceIdentify(faceResult, imagePerson.getIdCard(), 1);

                mTvIDCompareFailTitle.setText(getString(R.string.activity_main_ic_card_result_success));
                mTvIDCompareFailDetail.setText(currentName + TemperatureFormatter.fillTemperatureWithUnit(getString(R.string.activity_main_temperature_warning), faceResult.getTemperature()));

                if (CustomSettings.isHighTemperatureAlarm()) {
                    playSound(UriUtils.resourceUri(String.valueOf(R.raw.black_alerm)), null);
                } else {
                    speakText(currentName, TemperatureFormatter.fillTemperatureValue(getString(R.string.activity_main_temperature_warning), faceResult.getTemperature()));
                }

                showIdCompareResultPanel(false, false);

                if (CustomSettings.isHighTemperatureOpen()) {
                    sendComControl(null, imagePerson.getIdCard());
                }
                sendCommunication(imagePerson.getPersonId(), imagePerson.getName(), imagePerson.getIdCard(), TemperatureFormatter.formatTemperatureValueText(faceResult.getTemperature()));

                cancelRecognizeTimer();
                DeviceFactory.getInstance().enableRedLed();
                startRecognizeTimer();
                return;
            }
            recordFaceIdentify(faceResult, imagePerson.getIdCard(), 1);

            faceView.setDisplayType(FaceView.DisplayType.RECTANGLE_RESULT_SUCCESS);
            mTvIDCompareName.setText(currentName + TemperatureFormatter.fillTemperatureWithUnit(getString(R.string.activity_main_temperature_normal), faceResult.getTemperature()));

            showIdCompareResultPanel(true, true);

            speakText(currentName, TemperatureFormatter.fillTemperatureValue(getString(R.string.activity_main_temperature_normal), faceResult.getTemperature()));

            if (!CustomSettings.isHighTemperatureOpen()) {
                sendComControl(null, imagePerson.getIdCard());
            }
            sendCommunication(imagePerson.getPersonId(), imagePerson.getName(), imagePerson.getIdCard(), TemperatureFormatter.formatTemperatureValueText(faceResult.getTemperature()));
        } else {
            voiceController.speak(getString(R.string.activity_main_ic_card_result_success));
            sendComControl(imagePerson.getPersonId(), imagePerson.getIdCard());
            recordFaceIdentify(faceResult, imagePerson.getIdCard(), -1);
            faceView.setDisplayType(FaceView.DisplayType.RECTANGLE_RESULT_SUCCESS);
            showIdCompareResultPanel(true, true);
            mTvIDCompareName.setText(currentName);
        }

        cancelHeartbeatTimer();
        DeviceFactory.getInstance().enableGreenLed();
        startHeartbeatTimer();
    }

    /* 处理串口卡人脸对比识别结果 */
    private void handleCardIdentify(Drawable userFace, PersonInfo imagePerson, FaceResult faceResult, String info) {
        // Serial card-face comparison callback, with the same dispatch as handleFaceIdentify. It
        // returns to DETECTING after 1 s and restarts the face reader, which processSerialCard
        // stopped before identify.
        lastRecognizeInfo = info;
        runOnUiThread(() -> clearSerialFaceOverlay());

        switch (faceResult.getRecogResult()) {
            case 1:
                // 活体检测失败
                runOnUiThread(() -> showSerialLivenessFailedUi());
                break;
            case 3:
                runOnUiThread(() -> showCardCompareResult(userFace, imagePerson, faceResult));
                break;
            case 5:
                // 口罩识别
                recordFaceIdentify(faceResult, imagePerson.getIdCard(), 0);
                runOnUiThread(() -> showSerialMaskWarningUi());
                break;
            default:
                cancelRecognizeTimer();
                DeviceFactory.getInstance().enableRedLed();
                startRecognizeTimer();
                // 比对失败
                runOnUiThread(() -> showSerialCompareFailedUi());
                break;
        }

        lastFaceToken = null;
        App.getHandler().postDelayed(() -> resetToDetectingAfterSerial(), 1000L);
        DeviceFactory.getInstance().startFaceReader();
    }

    private void openPassRecord(View v) {
        // Opens the pass-record list; the settings menu stays open behind it.
        startActivity(new Intent(this, RecordActivity.class));
    }

    private void verifySettingPassword(EditText edtPassword, AlertDialog passwordDialog, View v) {
        // On a match the password dialog is replaced by the settings menu; a wrong or empty entry
        // only shows a toast and keeps the dialog open.
        if (!TextUtils.isEmpty(edtPassword.getText().toString()) && edtPassword.getText().toString().equals(DeviceUtils.getLoginPassword())) {
            passwordDialog.setOnCancelListener(null);
            passwordDialog.dismiss();
            settingDialogShowing = false;
            showSettingDialog();
        } else {
            ToastUtils.show(this, R.string.activity_main_setting_dialog_tip_password_error);
        }
    }

    private void showCardNoPermission(PersonInfo imagePerson, Drawable userFace) {
        // Wiegand card whose holder is outside pass time. The name and avatar go on the
        // no-permission panel; the description depends on whether card-only mode is 2.
        mTvIDCompareNoPermissionName.setText(imagePerson.getName());
        mImgIDCompareNoPermissionAvatar.setImageDrawable(userFace);

        if (2 == DeviceUtils.getIdentifyModelConfig().getRecModeCardEnable()) {
            mTvIDCompareDesc.setText(getString(R.string.activity_main_ic_card_result_failed));
        } else {
            mTvIDCompareDesc.setText(getString(R.string.activity_main_id_compare_result_failed));
        }
        showIdCompareOutcome(false, true);
        stopCountdownAnimation();
    }

    /* 按语音模式拼接并播报文字 */
    private void speakText(String name, String temperatureText) {
        // ttsModType 100 speaks the template with {name} replaced, the template alone if it has no
        // placeholder, or the plain name if the template is empty. Type 2 speaks the name plus the
        // temperature text, and any other type is silent. Example: template "{name} welcome", name
        // "Alex", empty temperature text gives "Alex welcome".
        DeviceConfig deviceConfig = DeviceUtils.getDeviceConfig();
        int ttsModType = deviceConfig.getTtsModType();
        String ttsModContent = deviceConfig.getTtsModContent();

        if (ttsModType == 100) {
            if (!TextUtils.isEmpty(ttsModContent)) {
                if (ttsModContent.contains("{name}")) {
                    name = ttsModContent.replace("{name}", name);
                } else {
                    name = ttsModContent;
                }
            }
        } else if (ttsModType != 2) {
            return;
        }
        voiceController.speak(name + temperatureText);
    }

    /* 保存刷卡通行记录 */
    private void saveCardRecord(String personId, String idCardNo, String recordType) {
        // Card passes carry no snapshot or temperature. When the first element is true, the second
        // must be a numeric id because it is parsed here without a catch.
        Pair addRecordResult = FaceRecognitionRecordManager.getInstance().addSimpleRecord(personId, recordType, idCardNo);
        if ((Boolean) addRecordResult.first) {
            voiceController.saveFaceRecord(Long.parseLong((String) addRecordResult.second), personId, recordType, "", idCardNo, null, null);
        }
    }

    private void showFaceBoxes(List<FaceInfo2> faces) {
        // UI-side handler for the face list from updateFaces. In DETECTING it shows a hint while
        // the overlay is still the plain circle, and shows boxes only when face mode is 2. In
        // ID_COMPARING it always shows boxes and may start the scanning line. An empty list, or
        // any other mode, resets the detection overlay.
        if (faces != null && faces.size() > 0) {
            if (ScreenState.DETECTING == currentState) {
                resetTrackState();
                if (faceView.getDisplayType() == FaceView.DisplayType.CIRCLE) {
                    showDetectingTip(getString(DeviceUtils.isTemperatureOpen() ? R.string.activity_main_detecting_aim_outline
                            : R.string.activity_main_detecting_please_wait));
                }
                if (DeviceUtils.getIdentifyModelConfig().getRecModeFaceEnable() == 2) {
                    faceView.setVisibility(View.VISIBLE);
                } else {
                    faceView.setVisibility(View.GONE);
                }
                faceView.setFaces(faces);
                return;
            }
            if (ScreenState.ID_COMPARING == currentState) {
                resetTrackState();
                hideDetectingTips();
                faceView.setVisibility(View.VISIBLE);
                faceView.setFaces(faces);
                // Because && binds tighter than ||, this returns when none of the card-face,
                // ID-card-face and QR modes is 2, when the mode has changed, or when the scanning
                // line or any result panel is already visible. So only the first face in a fresh
                // comparison starts the scan animation.
                if (DeviceUtils.getIdentifyModelConfig().getRecModeCardFaceEnable() != 2
                        && DeviceUtils.getIdentifyModelConfig().getRecModeIdcardFaceEnable() != 2
                        && DeviceUtils.getIdentifyModelConfig().getRecModeQrcodeEnable() != 2 || ScreenState.ID_COMPARING != currentState
                        || mImgIDComparingScanningLine.getVisibility() == View.VISIBLE
                        || mRlIDComparingResultNoPermission.getVisibility() == View.VISIBLE
                        || mRlIDComparingResultFailed.getVisibility() == View.VISIBLE
                        || mRlIDComparingResultSuccess.getVisibility() == View.VISIBLE) {
                    return;
                }
                showIdCardScanning();
                return;
            }
        }
        resetDetectView();
    }

    /* 显示或隐藏识别结果动画 */
    private void showDetectResultAnim(boolean isShow) {
        // Acts only in DETECTING. Show starts the scale-in unless one is running, and the view
        // becomes visible when it ends. Hide fades out only a visible result and resets the
        // overlay to the circle at once. Both animations and their listeners are created on first
        // use and then reused.
        if (ScreenState.DETECTING != currentState) {
            return;
        }

        if (isShow) {
            Logger.withTag(logTag).debug("showDetectResult(), show=true");
            if (resultInAnimation == null) {
                resultInAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_in_v2);
                resultInAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        resultInAnimating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        resultInAnimating = false;

                        mLlDetectResult.setAnimation(null);
                        mLlDetectResult.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                });
            }

            if (!resultInAnimating) {
                Logger.withTag(logTag).debug("showDetectResult(), start LoadInAnimation");
                mLlDetectResult.clearAnimation();
                mLlDetectResult.startAnimation(resultInAnimation);
            }
        } else {
            if (resultOutAnimation == null) {
                resultOutAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_out);
                resultOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        resultOutAnimating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        resultOutAnimating = false;

                        mLlDetectResult.setAnimation(null);
                        mLlDetectResult.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                });
            }

            if (!resultOutAnimating && mLlDetectResult.getVisibility() == View.VISIBLE) {
                Logger.withTag(logTag).debug("showDetectResult(), start LoadOutAnimation");
                mLlDetectResult.clearAnimation();
                mLlDetectResult.startAnimation(resultOutAnimation);
                faceView.setDisplayType(FaceView.DisplayType.CIRCLE);
            }
        }
    }

    private void showIdCompareResultPanel(boolean isSuccess, boolean hasPermission) {
        // Leaves exactly one result panel visible: success when isSuccess is true, failed when
        // both flags are false, no-permission when only hasPermission is true. The checking area
        // and scanning line are hidden first.
        hideIdCompareChecking();

        if (isSuccess) {
            mRlIDComparingResultSuccess.setVisibility(View.VISIBLE);
            mRlIDComparingResultNoPermission.setVisibility(View.GONE);
            mRlIDComparingResultFailed.setVisibility(View.GONE);
        } else if (!hasPermission) {
            mRlIDComparingResultFailed.setVisibility(View.VISIBLE);
            mRlIDComparingResultSuccess.setVisibility(View.GONE);
            mRlIDComparingResultNoPermission.setVisibility(View.GONE);
        } else {
            mRlIDComparingResultNoPermission.setVisibility(View.VISIBLE);
            mRlIDComparingResultSuccess.setVisibility(View.GONE);
            mRlIDComparingResultFailed.setVisibility(View.GONE);
        }
    }

    private void startSerialCompare() {
        // Serial-card version of startIdCompare.
        voiceController.speak(getString(R.string.activity_main_id_compare_desc));
        setScreenState(ScreenState.ID_COMPARING);
        showIdCompareStart();
        hideDetectResult();
    }

    private void resetToDetectingAfterSerial() {
        // Posted 1 s after a serial comparison outcome.
        setScreenState(ScreenState.DETECTING);
    }

    private void showSerialCompareFailedUi() {
        // Failed serial comparison. The red LED is set by handleCardIdentify before this is
        // posted.
        mTvIDCompareFailTitle.setText(getString(R.string.activity_main_ic_card_result_failed));
        mTvIDCompareFailDetail.setText("");
        voiceController.speak(getString(R.string.activity_main_ic_card_result_failed));
        faceView.setDisplayType(FaceView.DisplayType.RECTANGLE_RESULT_FAILED);
        stopCountdownAnimation();
        showIdCompareResultPanel(false, false);
    }

    private void showSerialLivenessFailedUi() {
        // Liveness failure in the serial flow; it sets the red LED itself.
        mTvIDCompareFailTitle.setText(getString(R.string.activity_main_warning));
        mTvIDCompareFailDetail.setText(getString(R.string.identify_non_liveness));
        voiceController.speak(getString(R.string.identify_non_liveness));
        faceView.setDisplayType(FaceView.DisplayType.RECTANGLE_RESULT_FAILED);
        stopCountdownAnimation();
        showIdCompareResultPanel(false, false);
        cancelRecognizeTimer();
        DeviceFactory.getInstance().enableRedLed();
        startRecognizeTimer();
    }

    private void showSerialMaskWarningUi() {
        // Serial copy of the mask warning, with the same voice and un-mask door rules.
        mTvIDCompareFailTitle.setText(R.string.activity_main_warning);
        mTvIDCompareFailDetail.setText(getString(R.string.activity_main_wear_mask_please));

        if (DeviceUtils.getMaskConfig().getIsVoiceOpen() == 1) {
            String voiceContent = DeviceUtils.getMaskConfig().getVoiceContext();
            if (StringUtils2.isNotEmpty(voiceContent)) {
                voiceController.speak(voiceContent);
            } else {
                voiceController.speak(getString(R.string.activity_main_wear_mask_please));
            }
        }
        if (CustomSettings.isUnMaskOpen()) {
            DeviceFactory.getInstance().openDoor();
            App.getHandler().postDelayed(() -> closeDoorSerial(), DeviceUtils.getDeviceConfig().getDelayTimeForCloseDoor());
        }
        faceView.setDisplayType(FaceView.DisplayType.RECTANGLE_RESULT_FAILED);
        stopCountdownAnimation();
        showIdCompareResultPanel(false, false);
        cancelRecognizeTimer();
        DeviceFactory.getInstance().enableRedLed();
        startRecognizeTimer();
    }

    private static void closeDoorSerial() {
        // Posted after the close-door delay of the serial mask warning; it closes the door.
        DeviceFactory.getInstance().closeDoor();
    }

    private void clearSerialFaceOverlay() {
        faceView.setDisplayType(FaceView.DisplayType.NONE);
    }

    private void showCardNotFoundSerial() {
        // Serial card with no matching person: IC-card failure title, then the outcome, which
        // speaks and returns after 1 s.
        mTvIDCompareFailTitle.setText(getString(R.string.activity_main_ic_card_result_failed));
        mTvIDCompareFailDetail.setText("");

        showIdCompareOutcome(false, false);
        stopCountdownAnimation();
    }

    private void showCardDescSerial() {
        // Welcome text for an IC card, set as soon as a serial value arrives.
        mTvCompareDesc.setText(R.string.activity_main_ic_card_desc_welcome);
        mTvCompareDeviceType.setText(R.string.activity_main_ic_card_desc_device_type);
    }

    private void startQrcodeScan() {
        // QR version of startIdCompare, posted once the QR action has started.
        voiceController.speak(getString(R.string.activity_main_id_compare_desc));
        setScreenState(ScreenState.ID_COMPARING);
        showIdCompareStart();
        hideDetectResult();
    }

    private void resetToDetectingQrcode() {
        setScreenState(ScreenState.DETECTING);
    }

    private void showQrcodeFailedUi() {
        // Failed QR action: the countdown stops first so its finish does not start another QR
        // action.
        stopCountdownAnimation();
        mTvIDCompareFailTitle.setText(getString(R.string.activity_main_qrcode_failed));
        mTvIDCompareFailDetail.setText(getString(R.string.activity_main_qrcode_failed_again));
        voiceController.speak(getString(R.string.activity_main_qrcode_failed));
        faceView.setDisplayType(FaceView.DisplayType.RECTANGLE_RESULT_FAILED);
        showIdCompareResultPanel(false, false);
    }

    private void sendHeartbeat() {
        // Posted 10 s after initServices.
        HeartbeatService.start(this);
    }

    private void closeSettingOnCancel(DialogInterface dialog) {
        // Cancel handler of the settings menu; clears the flag and stops recognition.
        settingDialogShowing = false;
        FaceProvider.getInstance().performAction("action_type_stop_recognition", null);
    }

    private void openFaceInputFromSetting(View v) {
        openFaceInput();
    }

    private void showCardMatchTitle(PersonInfo imagePerson, Drawable userFace) {
        // Card-only serial success: name, avatar and IC-card success title; showIdCompareOutcome
        // switches the panel.
        mTvIDCompareName.setText(imagePerson.getName());
        mImgIDCompareAvatar.setImageDrawable(userFace);

        mTvIDCompareTitle.setText(R.string.activity_main_ic_card_result_success);
    }

    /* 识别成功 */
    private void identifySuccessFace(FaceResult result) {
        // Turns a match into UI state. It looks up the person id by face token (unknown tokens go
        // to handleUnknownFace), resets the stranger throttle and builds the avatar from the
        // registered face. It then tags the result face_0 when within pass time or face_1
        // otherwise, and posts showFaceResultPanel.
        if (result == null) {
            return;
        }

        runOnUiThread(() -> clearCorrectionText());

        /* 通过人脸库facetoken查询到personId */
        String personId = FaceInfoCache.getInstance().getPersonIdByToken(result.getFaceToken());
        if (TextUtils.isEmpty(personId)) {
            Logger.withTag(logTag).debug("can't find personId by faceToken=" + result.getFaceToken());
            voiceController.handleUnknownFace(result.getFaceToken());
            return;
        }

        /* 重置陌生人时间 */
        lastStrangerTime = 0;

        /* 转换成人脸bitmap资源 */
        Bitmap userFaceBitmap = getDrawableBitmap(result, true);
        if (userFaceBitmap == null) {
            return;
        }

        /* 是否在通行期限内 */
        boolean isWithinPasstime = PersonCache.getInstance().isWithinPasstime(personId);
        // recordFaceIdentify and printLabel see this type.
        result.setRecogType(!isWithinPasstime ? "face_1" : "face_0");

        PersonInfo imagePerson = PersonCache.getInstance().getByPersonId(personId);
        personName = imagePerson != null ? imagePerson.getName() : "";
        userAvatar = CircleAvatar.createCircleAvatar(this, userFaceBitmap, "#ffffff", true);

        runOnUiThread(() -> showFaceResultPanel(result, isWithinPasstime, personId, imagePerson));
    }

    /* 显示陌生人文字 */
    private void speakStranger(String strangerName, String temperature) {
        // Sets the on-screen stranger line. Temperature text is built only when checking is on and
        // a value exists: -1 gives the check-failed text, 1 the warning and other values the
        // normal text, each with value and unit. When isAllRecModesEnabled is true only that text
        // is shown; otherwise ttsModStrangerType picks the template (100), the name (1), the
        // temperature or an attention notice (2), or the plain name.
        DeviceConfig deviceConfig = DeviceUtils.getDeviceConfig();
        int ttsModStrangerType = deviceConfig.getTtsModStrangerType();
        String ttsModStrangerContent = deviceConfig.getTtsModStrangerContent();

        String temperatureText = "";
        if (DeviceUtils.isTemperatureOpen() && !TextUtils.isEmpty(temperature)) {
            if (TemperatureFormatter.compareTemperatureText(temperature) == -1) {
                temperatureText = getString(R.string.activity_main_temperature_check_failed);
            } else {
                temperatureText = TemperatureFormatter.fillTemperatureWithUnit(getString(TemperatureFormatter.compareTemperatureText(temperature) == 1
                        ? R.string.activity_main_temperature_warning
                        : R.string.activity_main_temperature_normal), temperature);
            }
        }

        if (DeviceUtils.isAllRecModesEnabled()) {
            mTvStranger.setText(temperatureText);
            return;
        }

        switch (ttsModStrangerType) {
            case 100:
                mTvStranger.setText(ttsModStrangerContent + temperatureText);
                break;
            case 1:
                mTvStranger.setText(strangerName + temperatureText);
                break;
            case 2:
                if (DeviceUtils.isTemperatureOpen()) {
                    mTvStranger.setText(temperatureText);
                } else {
                    mTvStranger.setText(getString(R.string.pay_attention_to_strangers));
                }
                break;
            default:
                mTvStranger.setText(strangerName);
                break;
        }
    }

    private void setOutlineReadyVisible(boolean visible) {
        // The outline guide exists only with temperature checking; with it off, both calls do
        // nothing. Hiding leaves the container visible.
        if (!DeviceUtils.isTemperatureOpen()) return;
        if (visible) {
            mRlOutline.setVisibility(View.VISIBLE);
            mImgOutlineReady.setVisibility(View.VISIBLE);
        } else {
            mImgOutlineReady.setVisibility(View.GONE);
        }
    }

    private void showIdCompareCardResult(boolean isStrangerPassed, boolean hasPermission) {
        // UI-thread end of the card outcomes. isStrangerPassed true is a success, false with
        // hasPermission true is a no-permission result, and both false is a failure. A failure is
        // spoken as the ID-compare or the IC-card failure depending on card-face mode. The screen
        // always returns to DETECTING after 1 s.
        setScreenState(ScreenState.ID_COMPARING);
        faceView.setDisplayType(FaceView.DisplayType.NONE);
        hideDetectResult();

        if (isStrangerPassed) {
            voiceController.speak(getString(R.string.activity_main_ic_card_result_success));
            showIdCompareResultPanel(true, true);
        } else if (hasPermission) {
            voiceController.speak(getString(R.string.identify_permission_denied));
            showIdCompareResultPanel(false, true);
        } else {
            if (2 == DeviceUtils.getIdentifyModelConfig().getRecModeCardFaceEnable()) {
                voiceController.speak(getString(R.string.activity_main_id_compare_result_failed));
            } else {
                voiceController.speak(getString(R.string.activity_main_ic_card_result_failed));
            }
            showIdCompareResultPanel(false, false);
        }

        App.getHandler().postDelayed(() -> resetToDetectingDelayed(), 1000L);
    }

    private void openAppSetting(View v) {
        // Opens the app settings; the menu stays open behind it.
        startActivity(new Intent(this, AppSettingActivity.class));
    }

    private void showCardNoPermissionSerial(PersonInfo imagePerson, Drawable userFace) {
        // Serial version of showCardNoPermission, always with the IC-card failure description.
        mTvIDCompareNoPermissionName.setText(imagePerson.getName());
        mImgIDCompareNoPermissionAvatar.setImageDrawable(userFace);
        mTvIDCompareDesc.setText(R.string.activity_main_ic_card_result_failed);
        showIdCompareOutcome(false, true);
        stopCountdownAnimation();
    }

    private void identifyFailedFace(FaceResult faceResult) {
        // Null results are dropped here, so onAliveResult can pass a cleared lastIdentifyResult
        // without effect.
        if (faceResult == null) {
            return;
        }
        runOnUiThread(() -> showFaceResult(faceResult));
    }

    /* 按通讯模式输出开门或卡号 */
    private void sendComControl(String personId, String idCard) {
        // comModType 1 pulses the door: open now, close after the configured delay in ms. Type 3
        // sends the person id and type 4 the id card through sendData; other types do nothing.
        // Callers choose which id to pass, and some pass null.
        switch (DeviceUtils.getDeviceConfig().getComModType()) {
            case 1:
                DeviceFactory.getInstance().openDoor();
                App.getHandler().postDelayed(() -> openDoorNow(), DeviceUtils.getDeviceConfig().getDelayTimeForCloseDoor());
                break;
            case 3:
                DeviceFactory.getInstance().sendData(personId);
                break;
            case 4:
                DeviceFactory.getInstance().sendData(idCard);
                break;
            default:
                break;
        }
    }

    private void setOutlineOkVisible(boolean visible) {
        // Shows or hides the OK mark and the red-dot head together; again only when temperature
        // checking is on.
        if (!DeviceUtils.isTemperatureOpen()) return;
        int visibility;
        if (visible) {
            mRlOutline.setVisibility(View.VISIBLE);
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }
        mImgOutlineOk.setVisibility(visibility);
        mRlRedotHead.setVisibility(visibility);
    }

    private String describeFace(FaceResult faceResult) {
        // Short log form used by onIdentifySuccess.
        if (faceResult == null) {
            return "null";
        }
        return "{personId=" + faceResult.getPersonId() + ", faceToken=" + faceResult.getFaceToken() + "}";
    }

    private void openLoginSetting(View v) {
        startActivity(new Intent(this, LoginSettingActivity.class));
    }

    private void showDebugInfo(String detectInfo, String recognizeInfo) {
        // Appends the info string from the last comparison callback to the recognize text.
        setDebugInfoVisibleAsync(true);
        mLlDebugInfo.setVisibility(View.VISIBLE);
        mTvDebugDetect.setText(detectInfo);
        mTvDebugRecognize.setText(recognizeInfo + lastRecognizeInfo);
    }

    private void showDetectResultLayout(boolean show) {
        // Only toggles the mask on the face view; the result layouts are switched separately.
        faceView.setShowMask(show);
    }

    private void showFaceResult(FaceResult faceResult) {
        // Stranger and failure screen for DETECTING. A mask result (with mask checking on) records
        // 0, warns and may open the door. Non-liveness (1) only warns and records nothing. Other
        // results split on temperature: off records -1 without snapshot; -1 lights white without a
        // record; 1 records, may open the door and writes serial; normal values may record, may
        // open the door, write serial and pick the LED from the stranger LED setting.
        String stranger = getString(R.string.stranger);
        hideDetectingTips();
        if (DeviceUtils.isAllRecModesEnabled()) {
            mTvResult.setText(R.string.activity_main_temperature_check_result_failed);
        } else {
            mTvResult.setText(R.string.identify_failure);
        }
        faceView.setDisplayType(FaceView.DisplayType.CIRCLE_RESULT_FAILED);
        mLlDetectResultFailure.setBackgroundResource(R.drawable.bg_detect_result_failed);
        mLlDetectResultSuccess.setVisibility(View.GONE);
        mLlDetectResultNoPermission.setVisibility(View.GONE);
        mLlDetectResultFailure.setVisibility(View.VISIBLE);
        showDetectResultLayout(true);

        // Checked first: with mask checking on, recogResult 5 takes precedence over every
        // temperature rule.
        if (1 == DeviceUtils.getMaskConfig().getIsMaskOpen() && faceResult.getRecogResult() == 5) {
            /* 佩戴口罩 */
            recordFaceIdentify(faceResult, null, 0);

            faceView.setDisplayType(FaceView.DisplayType.CIRCLE_RESULT_FAILED);
            mLlDetectResultFailure.setBackgroundResource(R.drawable.bg_detect_result_failed);
            mTvResult.setText(getString(R.string.activity_main_warning));
            mTvStranger.setText(getString(R.string.activity_main_wear_mask_please));

            if (DeviceUtils.getMaskConfig().getIsVoiceOpen() == 1) {
                String voiceContent = DeviceUtils.getMaskConfig().getVoiceContext();
                if (StringUtils2.isNotEmpty(voiceContent)) {
                    voiceController.speak(voiceContent);
                } else {
                    voiceController.speak(getString(R.string.activity_main_wear_mask_please));
                }
            }
            if (CustomSettings.isUnMaskOpen()) {
                DeviceFactory.getInstance().openDoor();
                App.getHandler().postDelayed(() -> openDoorStatic3(), DeviceUtils.getDeviceConfig().getDelayTimeForCloseDoor());
            }

            cancelRecognizeTimer();
            DeviceFactory.getInstance().enableRedLed();
            startRecognizeTimer();
        } else if (faceResult.getRecogResult() != 1) {
            if (!DeviceUtils.isTemperatureOpen()) {
                // The snapshot path is blanked before recording, so the record carries no image
                // unless the face token maps to a stored one.
                faceResult.setSnapshotPath("");
                recordFaceIdentify(faceResult, null, -1);

                faceView.setDisplayType(FaceView.DisplayType.CIRCLE_RESULT_FAILED);
                mLlDetectResultFailure.setBackgroundResource(R.drawable.bg_detect_result_failed);

                cancelRecognizeTimer();
                DeviceFactory.getInstance().enableRedLed();
                startRecognizeTimer();
            } else if (TemperatureFormatter.compareTemperatureText(faceResult.getTemperature()) == -1) {
                faceView.setDisplayType(FaceView.DisplayType.CIRCLE_RESULT_NO_PERMISSION);
                mLlDetectResultFailure.setBackgroundResource(R.drawable.bg_detect_result_no_permission);
                DeviceFactory.getInstance().enableWhiteLed();
            } else if (TemperatureFormatter.compareTemperatureText(faceResult.getTemperature()) == 1) {
                recordFaceIdentify(faceResult, null, 1);

                faceView.setDisplayType(FaceView.DisplayType.CIRCLE_RESULT_FAILED);
                mLlDetectResultFailure.setBackgroundResource(R.drawable.bg_detect_result_failed);
                // High temperature opens the door only when stranger mode is off and the
                // high-temperature option is on; the normal branch below needs both off.
                if (!CustomSettings.isStrangerOpen() && CustomSettings.isHighTemperatureOpen()) {
                    DeviceFactory.getInstance().openDoor();
                    App.getHandler().postDelayed(() -> openDoorStatic2(), DeviceUtils.getDeviceConfig().getDelayTimeForCloseDoor());
                }
                sendCommunication("0", "stranger", "0", TemperatureFormatter.formatTemperatureValueText(faceResult.getTemperature()));

                cancelRecognizeTimer();
                DeviceFactory.getInstance().enableRedLed();
                startRecognizeTimer();
            } else {
                // 陌生人通行记录上报
                if (!"face_2".equals(faceResult.getRecogType()) || CustomSettings.isOpStrangerNormalUp()) {
                    recordFaceIdentify(faceResult, null, 1);
                }

                if (DeviceUtils.isAllRecModesEnabled()) {
                    mTvResult.setText(R.string.activity_main_temperature_check_result_success);
                }
                faceView.setDisplayType(FaceView.DisplayType.CIRCLE_RESULT_SUCCESS);
                mLlDetectResultFailure.setBackgroundResource(R.drawable.bg_detect_result_success);
                if (!CustomSettings.isStrangerOpen() && !CustomSettings.isHighTemperatureOpen()) {
                    DeviceFactory.getInstance().openDoor();
                    App.getHandler().postDelayed(() -> openDoorStatic(), DeviceUtils.getDeviceConfig().getDelayTimeForCloseDoor());
                }
                sendCommunication("0", "stranger", "0", TemperatureFormatter.formatTemperatureValueText(faceResult.getTemperature()));

                // A stranger LED setting of "green" uses the pass LED; any other value uses red.
                if ("green".equals(CustomSettings.getStrangerLed())) {
                    cancelHeartbeatTimer();
                    DeviceFactory.getInstance().enableGreenLed();
                    startHeartbeatTimer();
                } else {
                    cancelRecognizeTimer();
                    DeviceFactory.getInstance().enableRedLed();
                    startRecognizeTimer();
                }
            }
            // Only this middle branch shows and speaks the stranger text; the mask and
            // non-liveness branches set their own.
            speakStranger(stranger, faceResult.getTemperature());
            // 陌生人TTS语音播报
            speakStrangerTts(faceResult.getTemperature());
        } else {
            mTvResult.setText(getString(R.string.activity_main_warning));
            mTvStranger.setText(getString(R.string.identify_non_liveness));
            voiceController.speak(getString(R.string.identify_non_liveness));
            faceView.setDisplayType(FaceView.DisplayType.CIRCLE_RESULT_FAILED);
            mLlDetectResultFailure.setBackgroundResource(R.drawable.bg_detect_result_failed);

            cancelRecognizeTimer();
            DeviceFactory.getInstance().enableRedLed();
            startRecognizeTimer();
        }

        faceView.setLockedFace(faceResult.getTrackId(), false);
        showDetectResultAnim(true);
        cancelResultHideTimer();
        startResultHideTimer();
    }

    /* 处理韦根卡号识别结果 */
    private void processWiegandCard(String sn, String strenth) {
        // Wiegand reader callback: beep, wait 1 s on the calling thread, then find the person
        // whose id card equals the value. Unknown cards fail with red. Outside pass time:
        // no-permission panel, a card_1 or faceAndcard_1 record, reader restarted. Card-only mode
        // 2: success, door output, green, card_0 record, reader restarted. Otherwise, with
        // card-face mode 2, the first stored face image goes to identify and handleFaceIdentify
        // takes over. If neither mode is 2, nothing more happens.
        runOnUiThread(() -> showIcCardDescUi());

        Logger.withTag(logTag).info("wiegand value = " + sn);
        Uri compareSoundUri = UriUtils.resourceUri(String.valueOf(R.raw.di));
        Drawable userFace = null;
        playSound(compareSoundUri, 1f, null);

        try {
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        PersonInfo imagePerson = PersonCache.getInstance().getByIdCard(String.valueOf(sn));
        if (imagePerson == null) {
            Logger.withTag(logTag).debug("wiegand null == personInfo");

            runOnUiThread(() -> showCardNotFoundUi());

            cancelRecognizeTimer();
            DeviceFactory.getInstance().enableRedLed();
            startRecognizeTimer();

            return;
        }

        /* 是否在通行期限内 */
        if (!PersonCache.getInstance().isWithinPasstime(imagePerson.getPersonId())) {
            // The reader is stopped while the result shows and started again at the end of this
            // branch.
            DeviceFactory.getInstance().stopCardReader();

            List<FaceInfo> faceInfoList = FaceInfoCache.getInstance().listByPersonId(imagePerson.getPersonId());
            if (faceInfoList != null && faceInfoList.size() > 0) {
                Bitmap bitmap = BitmapFactory.decodeFile(faceInfoList.get(0).getImgPath());
                if (bitmap != null) {
                    userFace = CircleAvatar.createCircleAvatar(this, bitmap, "#9bffef", false);
                }
            }
            Drawable cardFace = userFace == null
                    ? CircleAvatar.createCircleAvatar(this, BitmapFactory.decodeResource(getResources(), R.drawable.stranger), "#9bffef", false)
                    : userFace;

            runOnUiThread(() -> showCardNoPermission(imagePerson, cardFace));

            cancelRecognizeTimer();
            DeviceFactory.getInstance().enableRedLed();
            startRecognizeTimer();

            String faceType = 2 == DeviceUtils.getIdentifyModelConfig().getRecModeCardFaceEnable() ? "faceAndcard_1" : "card_1";
            saveCardRecord(imagePerson.getPersonId(), imagePerson.getIdCard(), faceType);

            DeviceFactory.getInstance().startCardReader();
            return;
        }

        if (2 == DeviceUtils.getIdentifyModelConfig().getRecModeCardEnable()) {
            DeviceFactory.getInstance().stopCardReader();

            List<FaceInfo> faceInfoList = FaceInfoCache.getInstance().listByPersonId(imagePerson.getPersonId());
            if (faceInfoList != null && faceInfoList.size() > 0) {
                Bitmap bitmap = BitmapFactory.decodeFile(faceInfoList.get(0).getImgPath());
                if (bitmap != null) {
                    userFace = CircleAvatar.createCircleAvatar(this, bitmap, "#ffffff", false);
                }
            }
            Drawable cardFace = userFace == null
                    ? CircleAvatar.createCircleAvatar(this, BitmapFactory.decodeResource(getResources(), R.drawable.icon_def_user), "#ffffff", false)
                    : userFace;

            runOnUiThread(() -> showNameCardResult(imagePerson, cardFace));

            showIdCompareOutcome(true, true);
            sendComControl(imagePerson.getPersonId(), imagePerson.getIdCard());

            cancelHeartbeatTimer();
            DeviceFactory.getInstance().enableGreenLed();
            startHeartbeatTimer();

            saveCardRecord(imagePerson.getPersonId(), imagePerson.getIdCard(), "card_0");
            DeviceFactory.getInstance().startCardReader();
        } else if (2 == DeviceUtils.getIdentifyModelConfig().getRecModeCardFaceEnable()) {
            currentName = imagePerson.getName();

            List<FaceInfo> faceInfoList = FaceInfoCache.getInstance().listByPersonId(imagePerson.getPersonId());
            if (faceInfoList != null && faceInfoList.size() > 0) {
                Bitmap bitmap = BitmapFactory.decodeFile(faceInfoList.get(0).getImgPath());
                // A stored image path that no longer decodes fails the comparison before the
                // reader is stopped.
                if (bitmap == null) {
                    Logger.withTag(logTag).debug("wiegand null == bitmap");
                    runOnUiThread(() -> showBitmapMissingUi());
                    showIdCompareOutcome(false, false);
                    return;
                }

                // Stopped only once a comparison has actually started; handleFaceIdentify restarts
                // it.
                DeviceFactory.getInstance().stopCardReader();

                Drawable cardFace = CircleAvatar.createCircleAvatar(this, bitmap, "#ffffff", false);
                FaceProvider.getInstance().identify("faceAndcard_0", imagePerson.getPersonId(), currentName, bitmap,
                        (faceResult, info) -> handleFaceIdentify(cardFace, imagePerson, faceResult, info));
                runOnUiThread(() -> startWiegandCompare());
            } else {
                Logger.withTag(logTag).debug("wiegand faceInfoList.size() <= 0");
                runOnUiThread(() -> showFaceInfoMissingUi());
                showIdCompareOutcome(false, false);

                cancelRecognizeTimer();
                DeviceFactory.getInstance().enableRedLed();
                startRecognizeTimer();
            }
        }
    }

    private void showScreensaverAd(boolean hasAd) {
        // With ads, the ad area replaces the default clock layout unless showClock is 1; then the
        // clock layout stays but its rotating logo is hidden. Without ads, the default layout and
        // the logo show.
        if (hasAd) {
            mLlScreensaverAd.setVisibility(View.VISIBLE);
            mRlScreensaverDefault.setVisibility(View.GONE);
            if (DeviceUtils.getAdConfig().getShowClock() == 1) {
                mRlScreensaverDefault.setVisibility(View.VISIBLE);
                mIvScreenSaver.clearAnimation();
                mIvScreenSaver.setVisibility(View.GONE);
            }
        } else {
            mRlScreensaverDefault.setVisibility(View.VISIBLE);
            mIvScreenSaver.setVisibility(View.VISIBLE);
            mLlScreensaverAd.setVisibility(View.GONE);
        }
    }

    private void showDetectingVisible() {
        // The device info panel follows the hide-device-info setting; used by DETECTING,
        // ID_COMPARING and onCreate.
        if (CustomSettings.isHideDeviceInfo()) {
            mRlDetecting.setVisibility(View.INVISIBLE);
        } else {
            mRlDetecting.setVisibility(View.VISIBLE);
        }
    }

    /* 处理串口卡号识别结果 */
    private void processSerialCard(String value, String strenth) {
        // Serial-card counterpart of processWiegandCard. CR and LF are removed from the value
        // before lookup, and the face reader (started by registerSerialCallback) is stopped and
        // restarted instead of the card reader. Results go to the serial UI methods and to
        // handleCardIdentify.
        runOnUiThread(() -> showCardDescSerial());

        Uri compareSoundUri = UriUtils.resourceUri(String.valueOf(R.raw.di));
        Drawable userFace = null;
        playSound(compareSoundUri, 1f, null);

        try {
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Removes every CR and LF: "1234\r\n" becomes "1234".
        String sn = value.replaceAll("\r|\n|\r\n", "");
        PersonInfo imagePerson = PersonCache.getInstance().getByIdCard(sn);
        if (imagePerson == null) {
            Logger.withTag(logTag).debug("SerialPort null == personInfo");

            runOnUiThread(() -> showCardNotFoundSerial());

            cancelRecognizeTimer();
            DeviceFactory.getInstance().enableRedLed();
            startRecognizeTimer();
            return;
        }

        /* 是否在通行期限内 */
        if (!PersonCache.getInstance().isWithinPasstime(imagePerson.getPersonId())) {
            DeviceFactory.getInstance().stopFaceReader();

            List<FaceInfo> faceInfoList = FaceInfoCache.getInstance().listByPersonId(imagePerson.getPersonId());
            if (faceInfoList != null && faceInfoList.size() > 0) {
                Bitmap bitmap = BitmapFactory.decodeFile(faceInfoList.get(0).getImgPath());
                if (bitmap != null) {
                    userFace = CircleAvatar.createCircleAvatar(this, bitmap, "#9bffef", false);
                }
            }
            Drawable cardFace = userFace == null
                    ? CircleAvatar.createCircleAvatar(this, BitmapFactory.decodeResource(getResources(), R.drawable.stranger), "#9bffef", false)
                    : userFace;

            runOnUiThread(() -> showCardNoPermissionSerial(imagePerson, cardFace));

            cancelRecognizeTimer();
            DeviceFactory.getInstance().enableRedLed();
            startRecognizeTimer();

            String faceType = 2 == DeviceUtils.getIdentifyModelConfig().getRecModeCardFaceEnable() ? "faceAndcard_1" : "card_1";
            saveCardRecord(imagePerson.getPersonId(), imagePerson.getIdCard(), faceType);

            DeviceFactory.getInstance().startFaceReader();
            return;
        }

        if (2 == DeviceUtils.getIdentifyModelConfig().getRecModeCardEnable()) {
            DeviceFactory.getInstance().stopFaceReader();

            List<FaceInfo> faceInfoList = FaceInfoCache.getInstance().listByPersonId(imagePerson.getPersonId());
            if (faceInfoList != null && faceInfoList.size() > 0) {
                Bitmap bitmap = BitmapFactory.decodeFile(faceInfoList.get(0).getImgPath());
                if (bitmap != null) {
                    userFace = CircleAvatar.createCircleAvatar(this, bitmap, "#ffffff", false);
                }
            }
            Drawable cardFace = userFace == null
                    ? CircleAvatar.createCircleAvatar(this, BitmapFactory.decodeResource(getResources(), R.drawable.icon_def_user), "#ffffff", false)
                    : userFace;

            runOnUiThread(() -> showCardMatchTitle(imagePerson, cardFace));

            showIdCompareOutcome(true, true);
            sendComControl(imagePerson.getPersonId(), imagePerson.getIdCard());

            cancelHeartbeatTimer();
            DeviceFactory.getInstance().enableGreenLed();
            startHeartbeatTimer();

            saveCardRecord(imagePerson.getPersonId(), imagePerson.getIdCard(), "card_0");
            DeviceFactory.getInstance().startFaceReader();
        } else if (2 == DeviceUtils.getIdentifyModelConfig().getRecModeCardFaceEnable()) {
            currentName = imagePerson.getName();

            List<FaceInfo> faceInfoList = FaceInfoCache.getInstance().listByPersonId(imagePerson.getPersonId());
            if (faceInfoList != null && faceInfoList.size() > 0) {
                Bitmap bitmap = BitmapFactory.decodeFile(faceInfoList.get(0).getImgPath());
                // A missing image here goes straight to the failure outcome, without setting the
                // failure title first.
                if (bitmap == null) {
                    Logger.withTag(logTag).debug("SerialPort null == bitmap");
                    showIdCompareOutcome(false, false);
                    return;
                }

                DeviceFactory.getInstance().stopFaceReader();

                Drawable cardFace = CircleAvatar.createCircleAvatar(this, bitmap, "#ffffff", false);
                FaceProvider.getInstance().identify("faceAndcard_0", imagePerson.getPersonId(), currentName, bitmap,
                        (faceResult, info) -> handleCardIdentify(cardFace, imagePerson, faceResult, info));
                runOnUiThread(() -> startSerialCompare());
            } else {
                Logger.withTag(logTag).debug("SerialPort faceInfoList.size() <= 0");
                showIdCompareOutcome(false, false);

                cancelRecognizeTimer();
                DeviceFactory.getInstance().enableRedLed();
                startRecognizeTimer();
            }
        }
    }

    private void setDebugInfoVisibleAsync(boolean visible) {
        // Posts the debug panel change, so it can be called from any thread.
        runOnUiThread(() -> setDebugInfoVisible(visible));
    }

    /* 定时轮询设备 */
    private void startAgentHeartbeat() {
        // Schedules a repeating background job with the values 5 and 20 seconds. The background
        // step always returns "ok", so every successful run feeds the device watchdog, which
        // onDestroy disables.
        ThreadUtils.schedule(new ThreadUtils.Callback2() {
            @Override
            public Object doInBackground() {
                return computeResult();
            }

            @Override
            public void onSuccess(Object result) {
                handleResult((String) result);
            }

            public void handleResult(String result) {
                DeviceFactory.getInstance().feedWatchDog();
            }

            public String computeResult() {
                return "ok";
            }
        }, 5L, 20L, TimeUnit.SECONDS);
    }

    private void downloadUpdate(String downloadUrl) {
        // Shows a non-cancelable horizontal progress dialog before the download starts.
        // onDownloadProgress, onDownloadSuccess and onDownloadFailed all use this dialog, so they
        // expect it to exist.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.setTitle(getString(R.string.activity_main_downloading));
        progressDialog.setMessage(getString(R.string.activity_main_hang_on));
        progressDialog.setProgress(0);
        progressDialog.show();
        updateManager.downloadApk(downloadUrl);
    }

    /* 处理扫码枪识别结果 */
    private void processQrcode(String value, String strenth) {
        // Scanner callback. It strips CR and LF, ignores an empty code, beeps, stops the face
        // reader and starts a QR action with an empty data map; onActionResult receives the
        // scanned code together with the outcome.
        Logger.withTag(logTag).debug("SerialPort value: " + value);

        String qrcode = value.replaceAll("\r|\n|\r\n", "");
        if (StringUtils2.isEmpty(qrcode)) {
            Logger.withTag(logTag).debug("Qrcode null");
            return;
        }

        playSound(UriUtils.resourceUri(String.valueOf(R.raw.di)), 1f, null);

        DeviceFactory.getInstance().stopFaceReader();

        ArrayMap dataMap = new ArrayMap<>();
        FaceProvider.getInstance().performActionWithCallback("action_type_qrcode", dataMap, (name, isSuccess, resultData, msg) ->
                onActionResult(qrcode, name, isSuccess, resultData, msg));
        runOnUiThread(() -> startQrcodeScan());
    }

    private void setTemperatureVisible(boolean visible) {
        // Acts only when temperature checking and the temperature tip are both on; otherwise the
        // panel keeps its layout visibility.
        if (!DeviceUtils.isTemperatureOpen()) return;
        if (!CustomSettings.isShowTemperatureTip()) return;
        if (visible) {
            mLlTemperature.setVisibility(View.VISIBLE);
        } else {
            mLlTemperature.setVisibility(View.GONE);
        }
    }

    /* 打开防止息屏功能 */
    @SuppressLint("InvalidWakeLockTag")
    private void acquireWakeLock() {
        // The wake lock keeps the screen at least dim and wakes it on acquire; ON_AFTER_RELEASE
        // keeps it on a little longer after release. Failures are logged and not rethrown.
        try {
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            if (powerManager == null) return;
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "tdxface_wakelock");
            if (wakeLock != null) {
                wakeLock.acquire();
            }
        } catch (Throwable e) {
            Logger.withTag(logTag).error(ExceptionUtils.getCompleteMessage(e));
        }
    }

    private void showDetectingTip(String tip) {
        // Shows the hint above the detection circle; hideDetectingTips removes it.
        mTvDetectingTips.setText(tip);
        mRlDetectingTips.setVisibility(View.VISIBLE);
    }

    private void setDebugInfoVisible(boolean visible) {
        // Must run on the UI thread; setDebugInfoVisibleAsync wraps it for other threads.
        if (visible) {
            mLlDebugInfo.setVisibility(View.VISIBLE);
        } else {
            mLlDebugInfo.setVisibility(View.INVISIBLE);
        }
    }

    private void initServices() {
        // Creates both presenters with this activity as their view. It then syncs time, requests
        // the device id, pauses and resumes face processing in that order, starts the clock and
        // checks the version. Finally it subscribes to network and face callbacks, enables IR when
        // highRecRank is set, schedules the heartbeat service for 10 s later and attaches the
        // printer callbacks.
        updateManager = new UpdatePresenter(this, this);//升级
        voiceController = new FacePresenterImpl(this, this);
        voiceController.syncTime();
        voiceController.getDeviceId();
        voiceController.pauseFace();
        voiceController.resumeFace();
        startClock();
        uploadDeviceInfo();
        mTvVersion.setText("v" + AppContextHolder.getVersionName());

        //监听网络状态
        NetworkMonitor.getInstance().addListener(networkListener);

        //设置人脸识别回调
        FaceProvider.getInstance().setListener(this);

        if (DeviceProfile.highRecRank) {
            DeviceFactory.getInstance().enableIr();
        }

        TaskExecutor.executeDelayed(() -> sendHeartbeat(), 10000L);

        registerCallbacks();
    }

    /* 陌生人TTS语音播报 */
    private void speakStrangerTts(String temperature) {
        // Spoken counterpart of speakStranger; the temperature text here comes from
        // fillTemperatureValue instead of the unit form. With high temperature and the alarm
        // option, the alarm sound plays and nothing is spoken. ttsModStrangerType 100 speaks
        // template plus temperature; 2 speaks the temperature, or the attention notice when
        // checking is off; other types stay silent.
        DeviceConfig deviceConfig = DeviceUtils.getDeviceConfig();
        int ttsModStrangerType = deviceConfig.getTtsModStrangerType();
        String ttsModStrangerContent = deviceConfig.getTtsModStrangerContent();

        String temperatureText = "";
        if (DeviceUtils.isTemperatureOpen() && !TextUtils.isEmpty(temperature)) {
            if (TemperatureFormatter.compareTemperatureText(temperature) == -1) {
                temperatureText = getString(R.string.activity_main_temperature_check_failed);
            } else {
                int temperatureId;
                if (TemperatureFormatter.compareTemperatureText(temperature) == 1) {
                    if (CustomSettings.isHighTemperatureAlarm()) {
                        playSound(UriUtils.resourceUri(String.valueOf(R.raw.black_alerm)), null);
                        return;
                    }
                    temperatureId = R.string.activity_main_temperature_warning;
                } else {
                    temperatureId = R.string.activity_main_temperature_normal;
                }
                temperatureText = TemperatureFormatter.fillTemperatureValue(getString(temperatureId), temperature);
            }
        }

        if (DeviceUtils.isAllRecModesEnabled()) {
            voiceController.speak(temperatureText);
            return;
        }

        switch (ttsModStrangerType) {
            case 100:
                voiceController.speak(ttsModStrangerContent + temperatureText);
                break;
            case 2:
                if (DeviceUtils.isTemperatureOpen()) {
                    voiceController.speak(temperatureText);
                    return;
                }
                voiceController.speak(getString(R.string.pay_attention_to_strangers));
                break;
            default:
                break;
        }
    }

    /* 打印机回调 */
    private void registerCallbacks() {
        // Printer callbacks are attached only when the printer option is on; state changes then
        // arrive in showPrinterState.
        if (!CustomSettings.isPrinterOpen()) {
            return;
        }
        DeviceProvider.getProvider().attach(this);
        DeviceProvider.getProvider().setActionCallback((state, value, params, msg) -> showPrinterState(state, value, params, msg));
    }

    private void setTemperatureTa(String temperatureValue) {
        // Always clears the Ta text; the value passed in is not displayed.
        mTvTempTa.setText("");
    }

    private void bindViews() {
        // Binds the views ButterKnife does not cover: the face overlay, the sixteen setting fields
        // and the screensaver controller. It must run before setScreenState, which uses faceView.
        faceView = (FaceView) findViewById(R.id.fvRGB);
        faceView.setup(false, 2);
        // Shows the same channel string that uploadDeviceInfo sends.
        mTvChannel.setText("01FE0");

        settingKeyFields[0] = findViewById(R.id.edt_setting_1_key);
        settingKeyFields[1] = findViewById(R.id.edt_setting_2_key);
        settingKeyFields[2] = findViewById(R.id.edt_setting_3_key);
        settingKeyFields[3] = findViewById(R.id.edt_setting_4_key);
        settingKeyFields[4] = findViewById(R.id.edt_setting_5_key);
        settingKeyFields[5] = findViewById(R.id.edt_setting_6_key);
        settingKeyFields[6] = findViewById(R.id.edt_setting_7_key);
        settingKeyFields[7] = findViewById(R.id.edt_setting_8_key);

        settingValueFields[0] = findViewById(R.id.edt_setting_1_value);
        settingValueFields[1] = findViewById(R.id.edt_setting_2_value);
        settingValueFields[2] = findViewById(R.id.edt_setting_3_value);
        settingValueFields[3] = findViewById(R.id.edt_setting_4_value);
        settingValueFields[4] = findViewById(R.id.edt_setting_5_value);
        settingValueFields[5] = findViewById(R.id.edt_setting_6_value);
        settingValueFields[6] = findViewById(R.id.edt_setting_7_value);
        settingValueFields[7] = findViewById(R.id.edt_setting_8_value);

        screenSaverController = new ScreensaverAdController(this);
        screenSaverController.init();
    }

    private void setTemperatureTb(String temperatureValue) {
        // Blank or unparsable values clear the text. A value parsing to exactly -1 also clears it,
        // since -1 is the fallback. Other values are shown as given, e.g. "36.5".
        if (StringUtils2.isBlank(temperatureValue)) {
            mTvTempTb.setText("");
            return;
        }

        float temperatureFloat = -1f;
        try {
            temperatureFloat = Float.parseFloat(temperatureValue);
        } catch (NumberFormatException e) {
            //ignore
        }
        if (-1f == temperatureFloat) {
            mTvTempTb.setText("");
            return;
        }

        mTvTempTb.setText(temperatureValue);
    }

    private void registerQrcodeCallback() {
        // The QR scanner uses the serial callback type and is started with startFaceReader, the
        // same pair that processQrcode and onActionResult stop and start.
        DeviceFactory.getInstance().setCardListener((DeviceCallbacks.SerialCallback) (value, strenth) -> processQrcode(value, strenth));
        DeviceFactory.getInstance().startFaceReader();
    }

    private void showCorrectionTip(String tip) {
        // Shows the tip and restarts the 1 s hide timer, so a steady stream of tips keeps it
        // visible.
        mTvCorrection.setText(tip);
        mTvCorrection.setVisibility(View.VISIBLE);
        cancelCorrectionHideTimer();
        startCorrectionHideTimer();
    }

    private void registerSerialCallback() {
        // Serial card values arrive here; processSerialCard stops and restarts the reader started
        // by this call.
        DeviceFactory.getInstance().setCardListener((DeviceCallbacks.SerialCallback) (value, strenth) -> processSerialCard(value, strenth));
        DeviceFactory.getInstance().startFaceReader();
    }

    private void registerWiegandCallback() {
        // Wiegand values arrive through setFaceListener and the reader is started with
        // startCardReader; processWiegandCard and handleFaceIdentify stop and restart that same
        // reader.
        DeviceFactory.getInstance().setFaceListener((DeviceCallbacks.WiegandCallback) (value, strenth) -> processWiegandCard(value, strenth));
        DeviceFactory.getInstance().startCardReader();
    }

    /* 启动身份证读卡器 */
    private void startCardReader() {
        // Creates the day-folder formatter used by saveSnapshot, then starts the ID-card device,
        // registers handleIdCardRead and stops the device again. handleCardFaceIdentify also ends
        // each comparison with stop().
        dateFormatter = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        CardDeviceFactory.getInstance().start();
        CardDeviceFactory.getInstance().setResultListener((imageCard, cardNo) -> handleIdCardRead(imageCard, cardNo));
        CardDeviceFactory.getInstance().stop();
    }

    private void showIdCompareStart() {
        // Resets the comparing panel to waiting: checking area shown, sight hidden, scanning line
        // stopped and every result panel hidden.
        faceView.setDisplayType(FaceView.DisplayType.NONE);
        mTvIDCompareDesc.setText(R.string.activity_main_id_compare_desc);
        mRlIDComparingChecking.setVisibility(View.VISIBLE);
        mImgIDComparingSight.setBackgroundResource(R.drawable.icon_id_card_sight);
        mImgIDComparingSight.setVisibility(View.GONE);
        stopScanningLine();
        hideIdCompareResults();
    }

    private void hideIdCompareChecking() {
        // Hides the checking area before a result panel is shown.
        mRlIDComparingChecking.setVisibility(View.GONE);
        mImgIDComparingSight.setVisibility(View.GONE);
        stopScanningLine();
    }

    private void showIdCardScanning() {
        // Scanning state, started once by showFaceBoxes for the first face in a comparison; the
        // animation is loaded on first use.
        mTvIDCompareDesc.setText(R.string.activity_main_id_compare_desc_scanning);
        mImgIDComparingSight.setBackgroundResource(R.drawable.icon_id_card_scanning);
        mImgIDComparingScanningLine.setVisibility(View.VISIBLE);
        if (scanAnimation == null) {
            scanAnimation = AnimationUtils.loadAnimation(this, R.anim.translate_scanning);
        }
        mImgIDComparingScanningLine.clearAnimation();
        mImgIDComparingScanningLine.startAnimation(scanAnimation);
    }

    private void stopScanningLine() {
        mImgIDComparingScanningLine.clearAnimation();
        mImgIDComparingScanningLine.setVisibility(View.GONE);
    }

    private void hideIdCompareResults() {
        mRlIDComparingResultSuccess.setVisibility(View.GONE);
        mRlIDComparingResultNoPermission.setVisibility(View.GONE);
        mRlIDComparingResultFailed.setVisibility(View.GONE);
    }

    private void onPhotoSaved() {
        // Hands the saved photo, the registered person and the tag to the presenter; the answer
        // comes back through onPhotoResult.
        voiceController.savePerson(currentPerson, snapshotPath, currentTag);
    }

    private void onPhotoFailed() {
        // A failed save abandons capture: busy flag cleared, screen back to DETECTING, preview
        // resumed.
        mTvTakingTip.setText(R.string.activity_main_take_photo_failed);
        ToastUtils.show(this, getString(R.string.activity_main_take_photo_failed));
        photoCaptureBusy = false;

        setScreenState(ScreenState.DETECTING);
        if (cameraPreview != null) {
            cameraPreview.resumePreview();
        }
    }

    private void setupCameras() {
        // Called from onResume. After onPause has released the preview, it is rebuilt: the primary
        // camera becomes the back camera if mirrorImage is false, the listener is set and the
        // frame is added at index 0 so it sits under the overlays. A surviving preview only
        // switches camera. With highRecRank a second preview is set up the same way on the
        // opposite facing.
        if (cameraPreview == null) {
            if (!DeviceProfile.mirrorImage) {
                primaryCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
            }
            cameraPreview = new CameraPreview(this);
            cameraPreview.setListener(this);
            cameraPreview.setCameraId(primaryCameraId);
            View frame = cameraPreview.getFrame();
            // A frame still attached elsewhere is released and detached first, because addView
            // rejects a view that already has a parent.
            if (frame.getParent() != null) {
                cameraPreview.release();
                ((ViewGroup) frame.getParent()).removeView(frame);
            }
            mRlCamera.addView(frame, 0);
        } else {
            cameraPreview.switchCamera(primaryCameraId, this);
        }

        if (DeviceProfile.highRecRank) {
            if (!DeviceProfile.mirrorImage) {
                secondaryCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
            } else {
                secondaryCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
            }
            if (secondCameraPreview == null) {
                secondCameraPreview = new CameraPreview(this);
                secondCameraPreview.setListener(this);
                secondCameraPreview.setCameraId(secondaryCameraId);
                View frame = secondCameraPreview.getFrame();
                if (frame.getParent() != null) {
                    secondCameraPreview.release();
                    ((ViewGroup) frame.getParent()).removeView(frame);
                }
                mRlCamera.addView(frame, 0);
            } else {
                secondCameraPreview.switchCamera(secondaryCameraId, this);
            }
        }
    }

    private void restartAliveService() {
        // Stop-then-start restart of TdxAndServer, used when the network comes back.
        ServiceUtils.stopService2(TdxAndServer.class);
        ServiceUtils.startService2(TdxAndServer.class);
    }

    private void hideDetectResult() {
        // Hides the result layout and all three result panels at once, without the fade-out.
        mLlDetectResult.clearAnimation();
        mLlDetectResult.setVisibility(View.INVISIBLE);
        mLlDetectResultSuccess.setVisibility(View.INVISIBLE);
        mLlDetectResultFailure.setVisibility(View.INVISIBLE);
        mLlDetectResultNoPermission.setVisibility(View.INVISIBLE);
    }

    /**
     * Reconnects the temperature sensor, shows the OK outline, leaves the screensaver and cancels
     * its timer. The white LED is turned on only when no LED is on, so a green or red result light
     * keeps its 3 s.
     */
    @Override
    public void onFaceLeave() {
        TemperatureSensorFactory.getInstance().connect();
        runOnUiThread(() -> showOutlineOk());
        stopScreenSaver();
        cancelScreenSaverTimer();

        if (!DeviceFactory.getInstance().isAnyOn()) {
            DeviceFactory.getInstance().enableWhiteLed();
        }
    }

    // 监听网络变化回调
    @Override
    public void onNetworkChanged(int newType) {
        // Updates the network icon and toast for types 0 to 3. Going from type 0 to any connected
        // type restarts the local server and ServiceHolder; switching between connected types does
        // not. Other types change nothing on screen but are still stored.
        switch (newType) {
            case 0:
                mIvNetworkType.setImageResource(R.drawable.no_network);
                ToastUtils.show(this, getString(R.string.activity_main_no_network));
                break;
            case 1:
                mIvNetworkType.setImageResource(R.drawable.icon_line);
                ToastUtils.show(this, getString(R.string.activity_main_connected_ethernet));
                if (networkType == 0) {
                    restartAliveService();
                    ServiceHolder.getInstance().restart();
                }
                break;
            case 2:
                mIvNetworkType.setImageResource(R.drawable.wifi);
                ToastUtils.show(this, getString(R.string.activity_main_connected_wifi));
                if (networkType == 0) {
                    restartAliveService();
                    ServiceHolder.getInstance().restart();
                }
                break;
            case 3:
                mIvNetworkType.setImageResource(R.drawable.mobile);
                ToastUtils.show(this, R.string.activity_main_connected_mobile_network);
                if (networkType == 0) {
                    restartAliveService();
                    ServiceHolder.getInstance().restart();
                }
                break;
            default:
                break;
        }
        networkType = newType;
    }

    /**
     * Converts to a percentage with integer math, e.g. 30 of 120 gives 25; max must be above 0.
     */
    @Override
    public void onDownloadProgress(int progress, int max) {
        progressDialog.setProgress(progress * 100 / max);
        progressDialog.setMax(100);
    }

    /**
     * Shows the person count reported by the presenter.
     */
    @Override
    public void onPersonCount(long count) {
        mTvPersonCount.setText("" + count);
    }

    /**
     * Starts enrollment photo capture for the person just created; the tag is passed back to
     * savePerson later.
     */
    @Override
    public void onPersonRegistered(PersonInfo person, String tag) {
        currentPerson = person;
        currentTag = tag;
        stopScreenSaver();
        setScreenState(ScreenState.TAKEPHOTO_GUIDE);
    }

    /**
     * Matters only when recRank is above 1; then a match waits in lastIdentifyResult until a live
     * result carries the same face token. Otherwise the stranger path runs, but only when
     * recStrangerType is 2. Example: last match token A and alive token A gives success; alive
     * token B or none gives the stranger path.
     */
    @Override
    public void onAliveResult(AliveResult aliveResult) {
        Logger.withTag(logTag).debug("onAliveCallBack(), result=" + (aliveResult == null ? "null" : aliveResult.toString()));

        if (ScreenState.DETECTING != currentState) {
            return;
        }

        aliveToken = aliveResult != null && aliveResult.isAlive() ? aliveResult.getFaceToken() : null;
        if (DeviceUtils.getDeviceConfig().getRecRank() > 1) {
            if (!TextUtils.isEmpty(aliveToken) && lastIdentifyResult != null && String.valueOf(aliveToken).equals(lastIdentifyResult.getFaceToken())) {
                identifySuccessFace(lastIdentifyResult);
            } else if (2 == DeviceUtils.getDeviceConfig().getRecStrangerType()) {
                identifyFailedFace(lastIdentifyResult);
            }
        }
    }

    /**
     * With recRank 1 or lower the match is shown at once; higher ranks wait for onAliveResult.
     * Results outside DETECTING are ignored.
     */
    @Override
    public void onIdentifySuccess(FaceResult faceResult) {
        Logger.withTag(logTag).debug("onIdentifySuccess(), result=" + describeFace(faceResult));

        if (ScreenState.DETECTING == currentState && faceResult != null) {
            lastIdentifyResult = faceResult;

            if (DeviceUtils.getDeviceConfig().getRecRank() <= 1) {
                identifySuccessFace(lastIdentifyResult);
            }
        }
    }

    /**
     * Sets the company name. A logo of "-1" restores the default logos; any other non-empty value
     * is decoded from Base64 into both logo views at full opacity. An empty logo leaves the
     * current images.
     */
    @Override
    public void onCompanyInfo(CompanyInfo companyInfo) {
        if (companyInfo != null) {
            mTvCompanyName.setText(companyInfo.getCompanyName());
            String companyLogoBase64 = companyInfo.getCompanyLogo();
            if (!TextUtils.isEmpty(companyLogoBase64)) {
                if ("-1".equals(companyLogoBase64)) {
                    showCompanyLogo();
                } else {
                    mIvCompanyLogo.setImageBitmap(BitmapUtils.decodeBase64(companyLogoBase64));
                    mIvCompanyLogo.setVisibility(View.VISIBLE);
                    mIvCompanyLogo.setAlpha(1f);
                    mIvCompareCompanyLogo.setImageBitmap(BitmapUtils.decodeBase64(companyLogoBase64));
                    mIvCompareCompanyLogo.setVisibility(View.VISIBLE);
                    mIvCompareCompanyLogo.setAlpha(1f);
                }
            }
        }
    }

    /**
     * An update URL leaves the screensaver and starts the download; a missing or empty URL does
     * nothing.
     */
    @Override
    public void onUpdateInfo(UpdateInfo updateInfo) {
        if (updateInfo != null && StringUtils2.isNotEmpty(updateInfo.getUpdateUrl())) {
            stopScreenSaver();
            downloadUpdate(updateInfo.getUpdateUrl());
        }
    }

    /**
     * Non-empty text is shown as a correction tip for 1 s.
     */
    @Override
    public void setTrackId(String trackInfo) {
        if (!TextUtils.isEmpty(trackInfo)) {
            runOnUiThread(() -> showCorrectionTip(trackInfo));
        }
    }

    /**
     * Debug text appears only in debug mode, only in DETECTING or ID_COMPARING, and only when at
     * least one string is non-empty; otherwise the debug panel is hidden.
     */
    @Override
    public void setPersonInfo(String detectInfo, String recognizeInfo) {
        if ((ScreenState.DETECTING != currentState && ScreenState.ID_COMPARING != currentState)
                || !debugMode || (TextUtils.isEmpty(detectInfo) && TextUtils.isEmpty(recognizeInfo))) {
            setDebugInfoVisibleAsync(false);
            return;
        }

        runOnUiThread(() -> showDebugInfo(detectInfo, recognizeInfo));
    }

    /**
     * Speaks the text only on success, but always toasts it and hides the detection result.
     */
    @Override
    public void onPrintResult(String result, boolean success) {
        if (success) {
            voiceController.speak(result);
        }

        CustomToast.showToast(this, result, 1);
        hideDetectResult();
    }

    /**
     * Forwards every face list to showFaceBoxes, then drives capture when in TAKINGPHOTO and not
     * busy. Several faces show the too-many tip; one face narrower than 200 px shows the too-far
     * tip; both clear busy so the next list tries again. Example: rect left 100, right 280 gives
     * width 180, which is too far.
     */
    @Override
    public void updateFaces(List<FaceInfo2> bean) {
        runOnUiThread(() -> showFaceBoxes(bean));

        if (bean != null && bean.size() != 0 && ScreenState.TAKINGPHOTO == currentState && !photoCaptureBusy) {
            photoCaptureBusy = true;

            runOnUiThread(() -> startTakingPhotoDial());

            if (bean.size() > 1) {
                if (faceTipShown) {
                    faceTipShown = false;
                    voiceController.speak(getString(R.string.taking_photo_tip_too_many_face));
                }
                runOnUiThread(() -> showTooManyFaces());
            } else {
                FaceInfo2 faceInfo = bean.get(0);
                int width = faceInfo.getRect().right - faceInfo.getRect().left;
                Logger.withTag(logTag).debug("trackFaceData width=" + width);
                if (width >= 200) {
                    App.getHandler().postDelayed(() -> takePhotoNow(), 2000L);
                    // Returns with photoCaptureBusy still true; showTakePhotoDone,
                    // showTakePhotoFailed, onPhotoFailed or the countdown finish clear it.
                    return;
                }
                if (faceTipShown) {
                    faceTipShown = false;
                    voiceController.speak(getString(R.string.taking_photo_tip_too_far));
                }
                runOnUiThread(() -> showFaceTooFar());
            }
            photoCaptureBusy = false;
        }
    }

    @Override
    public void onScreenToggle(boolean turnOff) {
    }

    /**
     * Ignored unless still in TAKINGPHOTO. Success stops the countdown, posts the new feature
     * count and returns to the guide after 2 s; failure shows the message and allows a retry after
     * 800 ms.
     */
    @Override
    public void onPhotoResult(boolean isSuccess, String msg) {
        if (ScreenState.TAKINGPHOTO != currentState) {
            return;
        }

        if (isSuccess) {
            mImgCountdown.setImageResource(R.drawable.icon_take_photo_success_v2);
            mTvCountdown.setVisibility(View.INVISIBLE);
            stopTakePhotoCountdown();
            EventBus.getDefault().post(new EvtFeatureNum(FaceInfoCache.getInstance().count()));
            mTvTakingTip.setText(R.string.activity_main_add_image_success);
            voiceController.speak(getString(R.string.taking_photo_tip_take_success));
            App.getHandler().postDelayed(() -> showTakePhotoDone(), 2000L);
        } else {
            mTvTakingTip.setText(msg);
            App.getHandler().postDelayed(() -> showTakePhotoFailed(), 800L);
        }
    }

    /**
     * Frames are routed by camera id; empty frames and ids that match neither camera are dropped.
     * Both calls pass the static CameraPreview size.
     */
    @Override
    public void onFrame(byte[] data, int cameraId) {
        if (data != null && data.length > 0) {
            if (cameraId == primaryCameraId) {
                FaceProvider.getInstance().feedFrame(data, CameraPreview.width, CameraPreview.height);
            } else if (cameraId == secondaryCameraId) {
                FaceProvider.getInstance().feedSecondaryFrame(data, CameraPreview.width, CameraPreview.height);
            }
        }
    }

    /**
     * Clears the pending match and the track id so a later alive result cannot act on a face that
     * has gone, may turn the LEDs off, and posts the idle overlay.
     */
    @Override
    public void stopTracking() {
        lastIdentifyResult = null;
        lastFaceToken = null;

        lightOnIfIdle();
        runOnUiThread(() -> showOutlineReady());
        runOnUiThread(() -> resumeAfterAction());
    }

    /**
     * Shows the feature count reported by the presenter.
     */
    @Override
    public void onFeatureCount(long count) {
        mTvFeatureCount.setText("" + count);
    }

    /**
     * Stranger results are throttled: one within getSaveIdentifyTime2 ms of the last accepted one
     * is ignored, so with 5000 a failure 3000 ms later is dropped. Past that, the pending match is
     * cleared, and the result goes to showFaceResult only when recStrangerType is 2, all modes are
     * on, mask checking is on, or it is a non-liveness result (1).
     */
    @Override
    public void onIdentifyFailed(FaceResult faceResult) {
        Logger.withTag(logTag).debug("onIdentifyFailed(), result=" + (faceResult == null ? "null" : faceResult.toString()));
        if (ScreenState.DETECTING == currentState && faceResult != null) {
            long interval = DeviceUtils.getSaveIdentifyTime2();
            if (System.currentTimeMillis() - lastStrangerTime < interval) {
                return;
            }

            lastIdentifyResult = null;
            if (2 == DeviceUtils.getDeviceConfig().getRecStrangerType() || DeviceUtils.isAllRecModesEnabled() || 1 == DeviceUtils.getMaskConfig().getIsMaskOpen()
                    || faceResult.getRecogResult() == 1) {
                lastStrangerTime = System.currentTimeMillis();
                identifyFailedFace(faceResult);
            }
        }
    }

    /**
     * Without an IP the placeholder text is shown instead of an empty address.
     */
    @Override
    public void onIpChanged(String ip) {
        if (TextUtils.isEmpty(ip)) {
            mTvIp.setText(getString(R.string.activity_main_no_ip));
        } else {
            mTvIp.setText(getString(R.string.activity_main_ip_desc) + ip);
        }
    }

    @Override
    public void onDiskNone() {
        ToastUtils.show(this, R.string.activity_main_disk_none);
    }

    /**
     * Shows the same serial number on the detecting and the comparing screens.
     */
    @Override
    public void onSnChanged(String sn) {
        mTvSN.setText(getString(R.string.device_sn) + sn);
        mTvCompareSN.setText(getString(R.string.activity_main_id_compare_desc_sn) + sn);
    }

    /* 取消设置并返回识别模式 */
    @OnClick(R.id.btn_setting_cancel)
    public void cancelSetting() {
        // Leaves the custom-setting screen without saving; onBackPressed uses it in that mode too.
        FaceProvider.getInstance().performAction("action_type_stop_recognition", null);
        setScreenState(ScreenState.DETECTING);
    }

    /* 进入调试模式 */
    @OnClick(R.id.iv_company_logo)
    public void clickLogo() {
        // Six taps on the logo, each within 2 s of the previous one, enable debug mode. A gap over
        // 2 s sets the count to 1 without a toast, so that tap starts a new streak. Taps 1 to 5
        // toast how many remain, 5 down to 1. Once debug mode is on, taps are ignored until
        // closeDebug.
        if (debugMode) {
            return;
        }

        long currentTime = SystemClock.uptimeMillis();
        if ((currentTime - lastLogoClickTime) > 2 * 1000 && lastLogoClickTime != 0) {
            logoClickCount = 1;
            lastLogoClickTime = 0;
            return;
        }

        lastLogoClickTime = currentTime;
        logoClickCount++;
        if (6 - logoClickCount > 0) {
            ToastUtils.show(this, getString(R.string.activity_main_debug_click_more) + (6 - logoClickCount) + getString(R.string.activity_main_debug_enter));
        }

        if (logoClickCount == 6) {
            logoClickCount = 0;
            lastLogoClickTime = 0;

            debugMode = true;
            FaceProvider.getInstance().setDebugMode(true);
        }
    }

    /* 关闭调试模式 */
    @OnClick(R.id.btn_debug_close)
    public void closeDebug() {
        // Turns debug mode off here and in FaceProvider and hides the debug panel.
        debugMode = false;
        setDebugInfoVisibleAsync(false);
        FaceProvider.getInstance().setDebugMode(false);
    }

    /* 重启时钟 */
    @Override
    public void onTimeChanged() {
        // Restarts the clock so the display catches up at once instead of after the next 10 s run.
        stopClock();
        startClock();
    }

    @Override
    public void setDeviceName(String deviceName) {
        mTvDeviceName.setText(deviceName);
    }

    @Override
    public void onDownloadFailed() {
        // Relies on downloadUpdate having created progressDialog.
        progressDialog.dismiss();
        ToastUtils.show(this, getString(R.string.activity_main_download_failed));
    }

    @Override
    public void onDownloadSuccess(String apkPath) {
        // Closes the progress dialog and hands the APK to the presenter to install.
        progressDialog.dismiss();
        updateManager.installApk(apkPath);
    }

    /**
     * Back leaves the current mode: guide goes to DETECTING with the preview resumed, capture goes
     * back through the guide, the screensaver ends, custom setting is cancelled. In any other mode
     * it asks for the exit password.
     */
    @Override
    public void onBackPressed() {
        if (ScreenState.TAKEPHOTO_GUIDE == currentState) {
            setScreenState(ScreenState.DETECTING);
            if (cameraPreview != null) {
                cameraPreview.resumePreview();
            }
        } else if (ScreenState.TAKINGPHOTO == currentState) {
            stopTakePhotoCountdown();
            setScreenState(ScreenState.DETECTING_GUIDE);
        } else if (ScreenState.SCREENSAVER == currentState) {
            stopScreenSaver();
        } else if (ScreenState.CUSTOM_SETTING == currentState) {
            cancelSetting();
        } else {
            showExitPasswordDialog();
        }
    }

    /**
     * Order matters: ButterKnife binds before initServices uses mTvVersion and the clock touches
     * the time views, and bindViews creates faceView before setScreenState uses it. Readers are
     * registered per mode: the ID-card reader for ID-card-face mode 2, Wiegand (hardware and
     * interface 1) or serial (both 2) for card or card-face mode, the QR scanner for QR mode 2.
     * Other hardware and interface pairs register nothing.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main2);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);

        startAgentHeartbeat();
        acquireWakeLock();
        initServices();
        bindViews();

        if (DeviceUtils.getIdentifyModelConfig().getRecModeIdcardFaceEnable() == 2) {
            startCardReader();
        }

        if (DeviceUtils.getIdentifyModelConfig().getRecModeCardEnable() == 2) {
            if (DeviceUtils.getIdentifyModelConfig().getRecModeCardHardware() == 1 && DeviceUtils.getIdentifyModelConfig().getRecModeCardIntf() == 1) {
                // 韦根
                registerWiegandCallback();
            } else if (DeviceUtils.getIdentifyModelConfig().getRecModeCardHardware() == 2 && DeviceUtils.getIdentifyModelConfig().getRecModeCardIntf() == 2) {
                // 串口
                registerSerialCallback();
            }
        }

        if (DeviceUtils.getIdentifyModelConfig().getRecModeCardFaceEnable() == 2) {
            if (DeviceUtils.getIdentifyModelConfig().getRecModeCardFaceHardware() == 1 && DeviceUtils.getIdentifyModelConfig().getRecModeCardFaceIntf() == 1) {
                // 韦根
                registerWiegandCallback();
            } else if (DeviceUtils.getIdentifyModelConfig().getRecModeCardFaceHardware() == 2 && DeviceUtils.getIdentifyModelConfig().getRecModeCardFaceIntf() == 2) {
                // 串口
                registerSerialCallback();
            }
        }

        if (DeviceUtils.getIdentifyModelConfig().getRecModeQrcodeEnable() == 2) {
            registerQrcodeCallback();
        }

        /* 启动体温检测 */
        if (DeviceUtils.isTemperatureOpen()) {
            // With temperature checking on, the sensor is disconnected here; onFaceLeave connects
            // it.
            TemperatureSensorFactory.getInstance().disconnect();
        }

        setScreenState(ScreenState.DETECTING);
        setTemperatureVisible(true);
        showDetectingVisible();
    }

    @Override
    protected void onDestroy() {
        // Unregisters events, then cancels the clock, the result, correction and screensaver
        // timers and both countdowns. After that it handles the printer, the LED timers and LEDs,
        // both cameras, the presenters, IR, the temperature sensor, identify tasks, the card
        // device, services, the face provider, the network monitor, the wake lock and the
        // watchdog. AppContextHolder is cleared after super.onDestroy.
        EventBus.getDefault().unregister(this);//反注册EventBus

        stopClock();
        cancelCorrectionHideTimer();
        cancelResultHideTimer();
        cancelScreenSaverTimer();
        idCompareCountdown.cancel();
        takePhotoCountdown.cancel();

        if (CustomSettings.isPrinterOpen()) {
            DeviceProvider.getProvider().initialize();
        }

        cancelHeartbeatTimer();
        cancelRecognizeTimer();

        DeviceFactory.getInstance().allOff();

        if (cameraPreview != null) {
            cameraPreview.release();
        }
        if (secondCameraPreview != null) {
            secondCameraPreview.release();
        }
        voiceController.setup();
        updateManager.setup();

        if (DeviceProfile.highRecRank) {
            DeviceFactory.getInstance().disableIr();
        }

        /* 关闭体温检测 */
        if (DeviceUtils.isTemperatureOpen()) {
            TemperatureSensorFactory.getInstance().reset();
        }

        IdentifyTaskManager.getInstance().clear();

        CardDeviceFactory.getInstance().cancel();

        TdxAndServer.stopService(this);
        HeartbeatService.stop(this);
        FaceProvider.getInstance().release();
        NetworkMonitor.getInstance().stop();
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }

        DeviceFactory.getInstance().disableWatchDog();
        // Schedules a restart of the app 30 s later. verifyExitPassword reaches this teardown
        // through finish().
        AlarmUtils.scheduleRestartAfter(this, 30000);

        super.onDestroy();
        AppContextHolder.clear();
    }

    /**
     * Delivered on the main thread. Sensor events update the two temperature readouts. An ad
     * update leaves the screensaver and reloads ads, logging when the new list is empty. Other
     * event types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object event) {
        if (event instanceof EvtTtyInfo) {
            EvtTtyInfo info = (EvtTtyInfo) event;
            setTemperatureTa(info.getTa());
            setTemperatureTb("" + TemperatureFormatter.formatTemperatureValueText(info.getTb()));
            return;
        }
        if (event instanceof EvtAdUpdate) {
            List<AdInfo> adList = AdInfoCache.getInstance().listAds(DeviceUtils.getAdConfig().getType(), 1);
            if (DeviceUtils.getAdConfig().getType() == 3) {
                adList = AdInfoCache.getInstance().loadAll();
            }
            if (adList == null || adList.size() <= 0) {
                Logger.withTag(logTag).error("AdInfo type=" + DeviceUtils.getAdConfig().getType() + ", size = 0");
            }
            stopScreenSaver();
            screenSaverController.reloadAds();
        }
    }

    /**
     * Releases both previews, detaches their views and nulls the fields so onResume builds new
     * ones.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (cameraPreview != null) {
            cameraPreview.release();
            View frame = cameraPreview.getFrame();
            if (frame.getParent() != null) {
                ((ViewGroup) frame.getParent()).removeView(frame);
            }
            cameraPreview = null;
        }

        if (secondCameraPreview != null) {
            secondCameraPreview.release();
            View frame = secondCameraPreview.getFrame();
            if (frame.getParent() != null) {
                ((ViewGroup) frame.getParent()).removeView(frame);
            }
            secondCameraPreview = null;
        }
    }

    /**
     * setupCameras rebuilds what onPause released.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setupCameras();
    }

    /* 保存设置并返回识别模式 */
    @OnClick(R.id.btn_setting_save)
    public void saveSetting() {
        // Stops recognition, saves the custom fields and returns to DETECTING.
        FaceProvider.getInstance().performAction("action_type_stop_recognition", null);

        saveSettingFields();
        setScreenState(ScreenState.DETECTING);
    }

    /* 停止屏保并恢复识别模式 */
    @OnClick(R.id.rl_screensaver)
    public void stopScreenSaver() {
        // Always stops the ads or the logo animation, even outside the screensaver; the switch
        // back to DETECTING happens only from SCREENSAVER.
        stopScreenSaverLogoAnim();
        if (ScreenState.SCREENSAVER != currentState) {
            return;
        }

        runOnUiThread(() -> resetToDetectingFromSaver());
    }

    /**
     * Stops recognition before asking for the settings password.
     */
    @OnClick(R.id.iv_top_setting)
    public void switchToSetting() {
        FaceProvider.getInstance().performActionWithCallback("action_type_stop_recognition", null, null);
        showPasswordDialog();
    }

    /**
     * Screen modes applied by setScreenState; ID_COMPARE_RESULT has no case there, so entering it
     * only records the mode.
     */
    private enum ScreenState {
        DETECTING, SCREENSAVER, TAKEPHOTO_GUIDE, TAKINGPHOTO, DETECTING_GUIDE,
        ID_COMPARING, ID_COMPARE_RESULT, CUSTOM_SETTING
    }
}
