/*
 * Edits the company name and logo stored in the device config and notifies listeners after a save.
 * loadConfig reads the config and prepares an image picker. selectLogo opens the gallery, shrinks
 * large images and previews the result, while clearLogo marks the logo for removal. saveConfig
 * turns the chosen state into a stored logo string, replaces the saved config and posts a
 * DeviceConfigEvent before leaving the screen.
 */
package com.lantedor.android.tdxface.ui.setting.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.linchaolong.android.imagepicker.ImagePicker;
import com.lantedor.android.core.util.Base64Utils;
import com.lantedor.android.core.util.BitmapUtils;
import com.lantedor.android.core.util.FileUtils;
import com.lantedor.android.core.util.KeyboardUtil;
import com.lantedor.android.tdxface.R;
import com.lantedor.android.tdxface.app.App;
import com.lantedor.android.tdxface.event.DeviceConfigEvent;
import com.lantedor.android.tdxface.model.DeviceConfig;
import com.lantedor.android.tdxface.ui.BaseActivity;
import com.lantedor.android.tdxface.util.DeviceUtils;
import com.lantedor.android.tdxface.util.ExifUtils;
import com.lantedor.android.tdxface.util.PathManager;

import org.greenrobot.eventbus.EventBus;

public class DeviceSettingActivity extends BaseActivity {

    @BindView(R.id.ivCompanyLogo)
    ImageView ivCompanyLogo;
    @BindView(R.id.edtCompanyName)
    EditText edtCompanyName;

    private DeviceConfig config;
    private ImagePicker imagePicker;
    /**
     * Path of the picked, possibly scaled image. It is null when nothing was picked, when the pick
     * produced no usable file, or after the logo was cleared.
     */
    private String logoPath;
    private boolean logoCleared;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_setting);
        ButterKnife.bind(this);
        initView();
        loadConfig();
    }

    private void initView() {

    }

    private void loadConfig() {
        config = DeviceUtils.getDeviceConfig();
        edtCompanyName.setText(config.getCompanyName());
        String logoBase64 = config.getLogo();
        // The string "-1" marks a cleared logo, so it is treated like an empty value and the image
        // view keeps its layout default.
        if (!TextUtils.isEmpty(logoBase64) && !"-1".equals(logoBase64)) {
            Bitmap logoBmp = BitmapUtils.decodeBase64(logoBase64);
            ivCompanyLogo.setImageBitmap(logoBmp);
        }
        imagePicker = new ImagePicker();
        imagePicker.setCropImage(false);
    }

    private void loadLogo(String logoPath) {
        if (!TextUtils.isEmpty(logoPath)) {
            Glide.with(this).load(logoPath).into(ivCompanyLogo);
        }
    }

    @OnClick(R.id.ivBack)
    protected void back() {
        onBackPressed();
    }

    @OnClick(R.id.tvSelectLogo)
    protected void selectLogo() {
        // Background flushing is turned off while the gallery is in front. It is turned back on in
        // onActivityResult, which runs for any result, including a cancelled pick.
        App.getInstance().setFlushOnBackground(false);
        imagePicker.startGallery(this, new ImagePicker.Callback() {
            @Override
            public void onPickImage(Uri imageUri) {
                String picPath = ExifUtils.uriToPath(DeviceSettingActivity.this, imageUri);
                logoPath = compressLogo(picPath);
                loadLogo(logoPath);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        imagePicker.onActivityResult(this, requestCode, resultCode, data);
        App.getInstance().setFlushOnBackground(true);
    }

    private String compressLogo(String picPath) {
        long picSize = FileUtils.getFileSize(picPath);
        // A missing or empty file gives null, so loadLogo shows nothing and saveConfig keeps the
        // previous logo.
        if (picSize <= 0) return null;
        long picSizeInKB = picSize / 1024;
        if (picSizeInKB <= 400) {
            return picPath;
        }
        // Images up to 400 KB are used as they are. Larger ones get a rate of 40000 divided by the
        // size in KB, so 800 KB gives 50 and 2000 KB gives 20, and the scaled copy goes into the
        // app image directory.
        int compressRate = 40000 / (int) picSizeInKB;
        return ExifUtils.scaleImage(picPath, PathManager.getInstance().getApkImgsPath(), compressRate);
    }

    @OnClick(R.id.tvClearLogo)
    protected void clearLogo() {
        logoPath = null;
        logoCleared = true;
        ivCompanyLogo.setImageBitmap(null);
    }

    @OnClick(R.id.tvCancel)
    protected void cancel() {
        onBackPressed();
    }

    @OnClick(R.id.tvConfirm)
    protected void saveConfig() {
        KeyboardUtil.hideKeyboard(this);
        config.setCompanyName(edtCompanyName.getText().toString());
        // Without a new pick, the stored logo is kept, or replaced by "-1" when it was cleared. A
        // picked file overrides both, even after clearLogo has run.
        String logo = logoCleared ? "-1" : config.getLogo();
        if (!TextUtils.isEmpty(logoPath)) {
            // logo img => base64
            logo = Base64Utils.encode(BitmapUtils.compress(logoPath));
        }
        config.setLogo(logo);
        DeviceUtils.clearDeviceConfig();
        DeviceUtils.saveDeviceConfig(config);
        EventBus.getDefault().post(new DeviceConfigEvent());
        onBackPressed();
    }
}
