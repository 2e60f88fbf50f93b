/*
 * Runs app startup behind the splash screen. It first shows the device key, version and saved
 * company branding. A worker thread then waits for writable storage, initializes the app modules
 * and asks the update presenter for a newer version. The update callbacks either download and
 * install an update or move on to license checking, which also runs on a worker thread. A passing
 * license starts the app services and initializes the face SDK, whose result opens a main screen
 * on success; a failing license shows its reason and closes the splash after two seconds.
 */
package com.lantedor.android.tdxface.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lantedor.android.core.log.Logger;
import com.lantedor.android.core.thread.TaskExecutor;
import com.lantedor.android.core.util.AppContextHolder;
import com.lantedor.android.core.util.BitmapUtils;
import com.lantedor.android.core.util.GsonSpUtils;
import com.lantedor.android.core.util.StorageUtils;
import com.lantedor.android.core.util.StringUtils2;
import com.lantedor.android.tdxface.util.ToastUtils;
import com.lantedor.android.tdxface.R;
import com.lantedor.android.tdxface.app.App;
import com.lantedor.android.tdxface.api.impl.LicenseApiImpl;
import com.lantedor.android.tdxface.device2.FaceProvider;
import com.lantedor.android.tdxface.mvp.NetworkContract;
import com.lantedor.android.tdxface.face.FaceEngine;
import com.lantedor.android.tdxface.http.callback.StringHttpCallback;
import com.lantedor.android.tdxface.model.UpdateInfo;
import com.lantedor.android.tdxface.presenter.UpdatePresenter;
import com.lantedor.android.tdxface.util.CustomSettings;
import com.lantedor.android.tdxface.util.DeviceUtils;
import com.lantedor.android.tdxface.util.LicenseUtils;

import java.io.File;

public class SplashActivity extends BaseActivity implements NetworkContract.NetworkCallbacks {

    //判断key是否有效
    private boolean licensed = false;
    /**
     * authMessage and licensed are written by the useLicense callbacks and then read back by
     * verifyLicense to build its result.
     */
    private String authMessage = null;
    private String licenseKey = null;

    @BindView(R.id.tv_version)
    TextView mTvVersion;
    @BindView(R.id.tv_sn)
    TextView mTvSN;
    @BindView(R.id.img_logo)
    ImageView mImgCompanyLogo;

    @BindView(R.id.tv_company_name)
    TextView mTvCompanyName;

    @BindView(R.id.ll_splash_algorithm)
    LinearLayout mLlAlgorithm;

    /**
     * Set in checkUpdate and released with setup() once no update is pending, or in onDestroy; the
     * download callbacks check it for null before use.
     */
    private NetworkContract.NetworkPresenter updatePresenter;
    /**
     * Created anew by each startDownload; the progress, success and failure callbacks use it
     * without a null check.
     */
    private ProgressDialog progressDialog;

    /**
     * 异步SDK初始化回调
     */
    private FaceEngine.InitResultCallback sdkInitListener = (result, msg) -> onFaceSdkInitResult(result, msg);

    /**
     * 验证key
     */
    private Pair<Boolean, String> verifyLicense(final String license, final File file, String message) {
        // On success the server's result becomes licenseKey and is written to the given file; on
        // failure the message carries the HTTP and business codes.
        new LicenseApiImpl().useLicense(license, DeviceUtils.getDeviceKey(), new StringHttpCallback() {

            @Override
            public void onFailure(int i, String bizCode, String msg) {
                Logger.withTag("SplashActivity").warn("useLicense(), failure, httpCode=" + i + " bizCode=" + bizCode + " msg=" + msg);
                licensed = false;
                SplashActivity.this.authMessage = getString(R.string.activity_splash_network_auth_failed) + ", httpCode=" + i + " bizCode=" + bizCode;
            }

            @Override
            public void deliverSuccess(String requestTag, String result) {
                Logger.withTag("SplashActivity").debug("useLicense() success");
                licensed = true;
                SplashActivity.this.authMessage = getString(R.string.activity_splash_auth_success);
                SplashActivity.this.licenseKey = result;
                LicenseUtils.writeLicense(file, licenseKey);
            }
        }, true);

        Logger.withTag("SplashActivity").debug("isLicenseValid(), result=" + licensed + ", message=" + authMessage + "|" + message);
        // The pair reads licensed and authMessage as they stand when useLicense returns, and
        // appends the caller's message after a '|'.
        return Pair.create(licensed, authMessage + "|" + message);
    }

    /**
     * 显示设备SN和版本号
     */
    private void showDeviceInfo() {
        initHook();

        // The device key is what the screen shows as the SN.
        String sn = DeviceUtils.getDeviceKey();

        mTvSN.setText(sn);
        mTvVersion.setText("v" + AppContextHolder.getVersionName());
    }

    /**
     * 验证key不匹配，关闭SplashActivity
     */
    private void showMessageAndFinish(Pair authResult) {
        ToastUtils.show(this, (CharSequence) authResult.second, Toast.LENGTH_LONG);
        // The toast stays up during the 2000 ms delay, after which the splash closes without
        // opening another screen.
        App.getHandler().postDelayed(() -> {
            //验证没有过，不允许进入后面的界面
            finish();
        }, 2000);
    }

    private void startDownload(String url) {
        // The dialog is horizontal and not cancelable, so it stays until onDownloadSuccess or
        // onDownloadFailed dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.setTitle(getString(R.string.activity_main_downloading));
        progressDialog.setMessage(getString(R.string.activity_main_hang_on));
        progressDialog.setProgress(0);
        progressDialog.show();

        // Progress, success and failure of the download come back through the NetworkCallbacks
        // methods below.
        if (updatePresenter != null) {
            updatePresenter.downloadApk(url);
        }
    }

    /**
     * SDK初始化：失败时打印一段失败信息到屏幕上
     */
    private void onFaceSdkInitResult(boolean success, String message) {
        // The main screen is started before this activity finishes; on failure only a toast is
        // shown before finishing.
        if (success) {
            //初始化成功，进入界面
            gotoMain();
        } else {
            //初始化失败
            String msg = getString(R.string.activity_splash_face_sdk_init_failed) + ", " + message;
            ToastUtils.show(this, msg);
        }

        //不论是否成功都需要 finish 此 Activity
        finishActivity();
    }

    private void initHook() {
    }

    /**
     * 加载保存的公司信息
     */
    private void loadCompanyInfo() {
        // The store is initialized before the two reads below, and both reads default to an empty
        // string.
        GsonSpUtils.init(App.getInstance(), "tdxface");
        String companyName = (String) GsonSpUtils.getObject("sp_key_company_name", "");
        // A name that is empty or still equals the prompt text falls back to the app name; a logo
        // that is empty or "-1" falls back to the bundled drawable, otherwise it is decoded from
        // Base64.
        String logo = (String) GsonSpUtils.getObject("sp_key_company_logo", "");
        // 显示公司名称
        if (!TextUtils.isEmpty(companyName) && !getString(R.string.please_setting_company_name).equals(companyName)) {
            mTvCompanyName.setText(companyName);
        } else {
            mTvCompanyName.setText(R.string.app_name);
        }
        // 显示公司logo
        if (!TextUtils.isEmpty(logo) && !"-1".equals(logo)) {
            Bitmap bitmap = BitmapUtils.decodeBase64(logo);
            mImgCompanyLogo.setImageBitmap(bitmap);
        } else {
            mImgCompanyLogo.setImageResource(R.drawable.logo_screensaver);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash2);
        // Binding must come before showDeviceInfo and loadCompanyInfo, which write to the bound
        // views.
        ButterKnife.bind(SplashActivity.this);

        logScreenInfo();
        showDeviceInfo();
        loadCompanyInfo();
        //等待就绪后检查更新
        startBackgroundInit();
    }

    /**
     * 检查更新
     */
    private void checkUpdate() {
        //获取包名
        String packgeName = this.getPackageName();
        //获取更新信息Presenter
        updatePresenter = new UpdatePresenter(this, this);
        // Sends the package name, a fixed code string and the current version code; the answer
        // arrives in onUpdateInfo.
        updatePresenter.checkVersion(packgeName, "01FE0", AppContextHolder.getVersionCode());
    }

    /**
     * 在后台等待依赖就绪，然后初始化模块并检查更新
     */
    private void startBackgroundInit() {
        // The polling loop runs on a TaskExecutor thread, so the UI thread is not blocked while
        // storage becomes ready.
        TaskExecutor.execute(() -> awaitDependencies());
    }

    /**
     * 异步校验Key
     */
    private void startAuthAsync() {
        // Runs performAuthCheck on a TaskExecutor thread.
        TaskExecutor.execute(() -> performAuthCheck());
    }

    /**
     * 依赖是否已就绪
     */
    private boolean isSdkReady() {
        // Ready means external storage is both mounted and writable; nothing else is checked.
        return StorageUtils.isMounted() && StorageUtils.isWritable();
    }

    /**
     * 校验Key是否可用
     */
    private Pair<Boolean, String> checkLocalLicense() {
        // The license is decided in this order: missing file, empty content, failed decryption,
        // wrong length, and then either a device-key match or online verification.
        final File file = LicenseUtils.findLicenseFile();
        if (file == null) {
            // Without a file, online verification runs with a null license and a null file.
            return verifyLicense(null, null, getString(R.string.activity_splash_auth_file_not_exist));
        }

        String encryptedContent = LicenseUtils.readLicenseKey(file);
        if (TextUtils.isEmpty(encryptedContent)) {
            // An empty key file also goes online, and keeping the file lets a successful result be
            // written into it.
            return verifyLicense(null, file, getString(R.string.activity_splash_auth_key_is_empty));
        }

        String sn = LicenseUtils.decryptDeviceKey(encryptedContent);
        if (TextUtils.isEmpty(sn)) {
            return Pair.create(false, getString(R.string.activity_splash_decode_key_failed));
        }

        // Example: a decrypted key of 15 characters fails here before any comparison.
        if (16 != sn.length()) {
            return Pair.create(false, getString(R.string.activity_splash_decode_content_length_error));
        } else if (!"0000000000000000".equals(sn)) {
            // Any 16-character key other than the literal passes only if it equals the device key
            // exactly, with no server call.
            String deviceKey = DeviceUtils.getDeviceKey();
            Logger.withTag("SplashActivity").warn("通过文件授权码授权，deviceKey: %s ,sn: %s", deviceKey, sn);
            if (sn.equals(deviceKey)) {
                return Pair.create(true, getString(R.string.activity_splash_auth_pass));
            } else {
                return Pair.create(false, getString(R.string.activity_splash_auth_failed));
            }
        } else {
            //在线授权
            return verifyLicense(encryptedContent, file, "");
        }
    }

    /**
     * 注册SDK初始化回调
     */
    private void registerFaceListener() {
        // The SDK reports its init result to sdkInitListener, which forwards it to
        // onFaceSdkInitResult.
        FaceProvider.getInstance().init(sdkInitListener);
    }

    private void logScreenInfo() {
        // Logs the pixel size and density of the screen for diagnostics.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        float density = metrics.density;
        int densityDpi = metrics.densityDpi;
        Logger.withTag("SplashActivity").debug("Screen width=" + width + ", height=" + height + ", density=" + density + ", densityDpi=" + densityDpi);
    }

    private void gotoMain() {
        final Class<?> clazz;
        // A UI setting of 2 selects the v2 main activity, and any other value uses the default
        // one; both receive the extra "Camera" set to 1.
        if (2 == CustomSettings.getUi()) {
            clazz = com.lantedor.android.tdxface.ui.v2.MainActivity.class;
        } else {
            clazz = MainActivity.class;
        }
        Intent intent = new Intent(SplashActivity.this, clazz);
        intent.putExtra("Camera", 1);
        startActivity(intent);
    }

    private void finishActivity() {
        // Going through runOnUiThread lets this be called from any thread.
        runOnUiThread(() -> this.finish());
    }

    /**
     * 校验授权：通过则启动服务并等待SDK初始化，否则提示信息后finish()
     */
    private void performAuthCheck() {
        // Runs on a worker thread; only the failure path switches to the UI thread for the toast
        // and finish.
        Pair<Boolean, String> authResult = checkLocalLicense();
        if (authResult.first) {
            //验证通过，启动服务
            App.startServices();
            //注册SDK初始化回调
            registerFaceListener();
        } else {
            runOnUiThread(() -> showMessageAndFinish(authResult));
        }
    }

    /**
     * 等待依赖就绪，初始化模块并检查更新
     */
    private void awaitDependencies() {
        // Polls once a second with no upper bound, and an interrupt is only printed while the loop
        // keeps waiting.
        while (!isSdkReady()) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        //初始化Module
        App.initModules();
        //检查更新版本
        checkUpdate();
    }

    @Override
    public void onDownloadProgress(int downProgress, int total) {
        // Progress is scaled to a percentage with integer math, so 512 of 2048 gives 25; a total
        // of 0 throws ArithmeticException.
        progressDialog.setProgress(downProgress * 100 / total);
        progressDialog.setMax(100);
    }

    @Override
    public void onUpdateInfo(UpdateInfo updateInfo) {
        // A non-empty update URL starts the download; otherwise the presenter is released and
        // license checking begins.
        if (updateInfo != null && StringUtils2.isNotEmpty(updateInfo.getUpdateUrl())) {
            //准备下载
            startDownload(updateInfo.getUpdateUrl());
        } else {

            if (updatePresenter != null) {
                updatePresenter.setup();
                updatePresenter = null;
            }

            //开始验证
            startAuthAsync();
        }
    }

    @Override
    public void onInstallResult(boolean ready) {
        // When the install is ready nothing happens here; only an install that is not ready falls
        // through to license checking.
        if (!ready) {
            //开始验证
            startAuthAsync();
        }
    }


    @Override
    public void onDownloadFailed() {
        // A failed download does not stop startup: after the toast, license checking continues
        // with the installed version.
        progressDialog.dismiss();

        ToastUtils.show(this, getString(R.string.activity_splash_download_failed));
        //开始验证
        startAuthAsync();
    }

    @Override
    public void onDownloadSuccess(final String path) {
        progressDialog.dismiss();

        // Installation goes through the presenter, which reports back through onInstallResult.
        if (updatePresenter != null) {
            updatePresenter.installApk(path);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the presenter if the update flow has not already done so.
        if (updatePresenter != null) {
            updatePresenter.setup();
            updatePresenter = null;
        }
        super.onDestroy();
    }
}
