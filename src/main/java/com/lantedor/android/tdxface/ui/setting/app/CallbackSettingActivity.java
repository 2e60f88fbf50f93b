/*
 * Edits the upload switches and three server addresses used for callbacks, heartbeats and image
 * registration. loadSettings fills the form from CustomSettings and the server config when the
 * screen opens. saveConfig writes the switches at once, checks each non-empty address, and saves
 * the config only when all of them pass. After a save, a background task sets the application
 * flag.
 */
package com.lantedor.android.tdxface.ui.setting.app;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Switch;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lantedor.android.core.util.AppContextHolder;
import com.lantedor.android.core.util.InputValidator;
import com.lantedor.android.core.util.KeyboardUtil;
import com.lantedor.android.core.util.ThreadUtils;
import com.lantedor.android.tdxface.util.ToastUtils;
import com.lantedor.android.tdxface.R;
import com.lantedor.android.tdxface.model.ServerConfig;
import com.lantedor.android.tdxface.ui.BaseActivity;
import com.lantedor.android.tdxface.util.CustomSettings;
import com.lantedor.android.tdxface.util.DeviceUtils;

public class CallbackSettingActivity extends BaseActivity {

    @BindView(R.id.switchUploadBase64)
    Switch switchUploadBase64;
    @BindView(R.id.switchCloseStrangerReport)
    Switch switchCloseStrangerUpload;
    @BindView(R.id.edtIdentifyCallback)
    EditText edtIdentifyCallback;
    @BindView(R.id.edtHeartbeatUrl)
    EditText edtHeartbeatUrl;
    @BindView(R.id.edtImageRegUrl)
    EditText edtImageRegUrl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_callback_setting);
        ButterKnife.bind(this);
        initView();
        loadSettings();
    }

    private void initView() {

    }

    private void loadSettings() {
        switchUploadBase64.setChecked(CustomSettings.isImgBase64Upload());
        switchCloseStrangerUpload.setChecked(CustomSettings.isCloseStrangerUpload());
        ServerConfig config = DeviceUtils.getServerConfig();
        // The identify callback comes from the config object, while the other two addresses come
        // from their own DeviceUtils getters, even though saveConfig writes all three into the
        // config.
        String identifyCallback = config.getIdentifyCallbackUrl();
        String heartbeatUrl = DeviceUtils.getHeartbeatUrl();
        String imgRegUrl = DeviceUtils.getImgRegUrl();
        // Empty or null values are not written, so the field keeps whatever text or hint the
        // layout gives it.
        if (!TextUtils.isEmpty(identifyCallback)) {
            edtIdentifyCallback.setText(identifyCallback);
        }
        if (!TextUtils.isEmpty(heartbeatUrl)) {
            edtHeartbeatUrl.setText(heartbeatUrl);
        }
        if (!TextUtils.isEmpty(imgRegUrl)) {
            edtImageRegUrl.setText(imgRegUrl);
        }
    }

    @OnClick(R.id.ivBack)
    protected void back() {
        onBackPressed();
    }

    @OnClick(R.id.tvCancel)
    protected void cancel() {
        onBackPressed();
    }

    @OnClick(R.id.tvConfirm)
    protected void saveConfig() {
        KeyboardUtil.hideKeyboard(this);
        // The switches are stored before any address is validated, so they are kept even when a
        // bad address stops the save below.
        CustomSettings.setImgBase64Upload(switchUploadBase64.isChecked());
        CustomSettings.setCloseStrangerUpload(Boolean.valueOf(switchCloseStrangerUpload.isChecked()));
        ServerConfig config = DeviceUtils.getServerConfig();

        String identifyUrl = edtIdentifyCallback.getText().toString();
        // A non-empty address must pass InputValidator.isUrl, and an empty field is stored as an
        // empty string. For example, an empty identify field with a malformed heartbeat field
        // shows the toast and returns before saveServerConfig is reached.
        if (!TextUtils.isEmpty(identifyUrl)) {
            if (!InputValidator.isUrl(identifyUrl)) {
                ToastUtils.show(this,R.string.activity_main_setting_app_setting_callback_tip_input_valid_url);
                return;
            }
        }else {
            identifyUrl = "";
        }
        config.setIdentifyCallbackUrl(identifyUrl);

        String heartbeatUrl = edtHeartbeatUrl.getText().toString();
        if (!TextUtils.isEmpty(heartbeatUrl)) {
            if (!InputValidator.isUrl(heartbeatUrl)) {
                ToastUtils.show(this,R.string.activity_main_setting_app_setting_callback_tip_input_valid_url);
                return;
            }
        }else {
            heartbeatUrl = "";
        }
        config.setHeartbeatUrl(heartbeatUrl);

        String imgRegUrl = edtImageRegUrl.getText().toString();
        if (!TextUtils.isEmpty(imgRegUrl)) {
            if (!InputValidator.isUrl(imgRegUrl)) {
                ToastUtils.show(this,R.string.activity_main_setting_app_setting_callback_tip_input_valid_url);
                return;
            }
        }else {
            imgRegUrl = "";
        }
        config.setImgRegUrl(imgRegUrl);
        // This line is reached only when all three fields have passed their checks.
        DeviceUtils.saveServerConfig(config);
        KeyboardUtil.hideKeyboard(this);
        // The flag update runs on the shared executor after the config has been saved.
        ThreadUtils.getExecutor().execute(() -> notifyConfigChanged());
    }

    private static void notifyConfigChanged() {
        AppContextHolder.setAppFlag(true);
    }
}
