/*
 * Edits mask detection settings: the detection on/off switch, the voice prompt switch and its
 * spoken text, and a door-opening switch that is stored separately in CustomSettings. loadConfig
 * fills the views from a MaskConfig. saveConfig writes them back, saves, and restarts the app.
 */
package com.lantedor.android.tdxface.ui.setting.app;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.EditText;
import android.widget.Switch;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lantedor.android.core.util.AppContextHolder;
import com.lantedor.android.core.util.KeyboardUtil;
import com.lantedor.android.core.util.ThreadUtils;
import com.lantedor.android.tdxface.R;
import com.lantedor.android.tdxface.model.MaskConfig;
import com.lantedor.android.tdxface.ui.BaseActivity;
import com.lantedor.android.tdxface.util.CustomSettings;
import com.lantedor.android.tdxface.util.DeviceUtils;

public class MaskSettingActivity extends BaseActivity {

    @BindView(R.id.switchMask)
    Switch switchMask;
    @BindView(R.id.switchMaskVoice)
    Switch switchMaskVoice;
    @BindView(R.id.edtMaskTts)
    EditText edtMaskTts;
    @BindView(R.id.switchMaskOpenDoor)
    Switch switchMaskOpenDoor;

    /**
     * Loaded in loadConfig and changed in place by saveConfig.
     */
    private MaskConfig config;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mask_setting);
        ButterKnife.bind(this);
        setupViews();
        loadConfig();
    }

    private void setupViews() {

    }

    private void loadConfig() {
        config = DeviceUtils.getMaskConfig();

        // Mask flags use 1 for on and 2 for off. This is the opposite of the codes
        // IdentifyModelConfig uses.
        switchMask.setChecked(config.getIsMaskOpen() == 1);
        switchMaskVoice.setChecked(config.getIsVoiceOpen() == 1);
        edtMaskTts.setText(config.getVoiceContext());

        // This switch is not part of MaskConfig. It is read from and written to CustomSettings.
        switchMaskOpenDoor.setChecked(CustomSettings.isUnMaskOpen());
    }

    @OnClick(R.id.tvConfirm)
    protected void saveConfig() {
        KeyboardUtil.hideKeyboard(MaskSettingActivity.this);

        config.setIsMaskOpen(switchMask.isChecked() ? 1 : 2);
        config.setIsVoiceOpen(switchMaskVoice.isChecked() ? 1 : 2);
        config.setVoiceContext(edtMaskTts.getText().toString());

        // Saved right away, separately from saveMaskConfig below.
        CustomSettings.setUnMaskOpen(switchMaskOpenDoor.isChecked());

        DeviceUtils.saveMaskConfig(config);
        // The restart is queued on the executor right after saving, with no toast and no delay.
        ThreadUtils.getExecutor().execute(() -> setLibraryFlag());
    }

    /**
     * Does nothing but restart the app through AppContextHolder.
     */
    private static void setLibraryFlag() {
        AppContextHolder.restart(true);
    }

    @OnClick(R.id.tvCancel)
    protected void cancel() {
        onBackPressed();
    }

    @OnClick(R.id.ivBack)
    protected void back() {
        onBackPressed();
    }
}
