/*
 * Shows and edits display settings: the theme picked from a popup list, three display switches,
 * and the screen saver timeout. loadSettings copies stored values from CustomSettings into the
 * views. On confirm, saveConfig writes them back and then sets the core flag in AppContextHolder
 * on a background thread. The theme is tracked as a 1-based index. The timeout is bounded in two
 * steps: the watcher caps it at maxTimeout while typing, and saveConfig raises it to minTimeout
 * before storing.
 */
package com.lantedor.android.tdxface.ui.setting.app;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lantedor.android.core.util.AppContextHolder;
import com.lantedor.android.core.util.KeyboardUtil;
import com.lantedor.android.core.util.ThreadUtils;
import com.lantedor.android.tdxface.R;
import com.lantedor.android.tdxface.app.App;
import com.lantedor.android.tdxface.ui.BaseActivity;
import com.lantedor.android.tdxface.util.CustomSettings;

/**
 * @program: tdxface
 * @description: ui相关设置
 **/

public class UiSettingActivity extends BaseActivity {
    
    /**
     * Resolved once when the class loads, so App.getContext() must already return a context;
     * position 0 maps to stored UI 1 and position 1 to 2.
     */
    private static final String[] themeNames = { App.getContext().getString(R.string.activity_main_setting_app_setting_display_ui_theme_1),
        App.getContext().getString(R.string.activity_main_setting_app_setting_display_ui_theme_2) };
    
    /**
     * 1-based theme code written by saveConfig; stays 0 if the stored UI value is out of range and
     * nothing is picked, and saveConfig then writes "0".
     */
    private int styleIndex;
    
    @BindView(R.id.tvUiStyle) TextView mTvUiStyle;
    @BindView(R.id.switchHideBottomInfo) Switch   switchHideBottomInfo;
    @BindView(R.id.switchShowForeheadTemperature) Switch   switchShowForeheadTemperature;
    @BindView(R.id.switchShowPopupTemperature) Switch   switchShowPopupTemperature;
    @BindView(R.id.edtScreenSaverTimeout) EditText edtScreenSaverTimeout;

    /**
     * Both limits are read once from CustomSettings when the class loads.
     */
    private static final int minTimeout = CustomSettings.MIN_SCREEN_SAVER_WAIT_TIME;
    private static final int maxTimeout = CustomSettings.MAX_SCREEN_SAVER_WAIT_TIME;
    
    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ui_setting);
        ButterKnife.bind(this);
        // The watcher is attached before loadSettings, so a stored timeout above maxTimeout is
        // capped as soon as it is shown.
        initViews();
        loadSettings();
    }
    
    @Override protected void onDestroy() {
        super.onDestroy();
    }
    
    private void initViews() {
        edtScreenSaverTimeout.addTextChangedListener(timeoutWatcher);
    }
    
    @OnClick(R.id.tvUiStyle)
    protected void popUiStyleWindow() {
        KeyboardUtil.hideKeyboard(this);
        final ListPopupWindow window = new ListPopupWindow(this);
        window.setAdapter(new ArrayAdapter(this, R.layout.simple_list_item_1, themeNames));
        window.setAnchorView(mTvUiStyle);
        window.setWidth(ListPopupWindow.WRAP_CONTENT);
        window.setHeight(ListPopupWindow.WRAP_CONTENT);
        window.setModal(true);
        window.setOnItemClickListener((parent, view, position, id) -> onStyleSelected(window, parent, view, position, id));
        window.show();
    }
    
    private void onStyleSelected(ListPopupWindow window, AdapterView parent, View view, int position, long id) {
        window.dismiss();
        // Position 0 becomes 1, matching the 1 that loadSettings subtracts from
        // CustomSettings.getUi().
        styleIndex = position + 1;
        mTvUiStyle.setText(themeNames[position]);
    }

    // 输入时将屏保超时限制在最大值以内，最小值在保存时处理
    private TextWatcher timeoutWatcher = new TextWatcher() {
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override public void afterTextChanged(Editable s) {
            // Empty, non-numeric or int-overflowing text falls back to minTimeout. That passes
            // the check, so the text is left as typed.
            int num = minTimeout;
            try {
                num = Integer.parseInt(s.toString());
            }catch (NumberFormatException e) {
                // no-op
            }

            // setText calls this watcher again; the second pass parses maxTimeout itself, which is
            // not above the cap, so it stops there. The cursor is then moved back to the end of
            // the text.
            if (num > maxTimeout) {
                edtScreenSaverTimeout.setText(String.valueOf(maxTimeout));
                edtScreenSaverTimeout.setSelection(edtScreenSaverTimeout.getText().length());
            }
        }
    };
    
    @OnClick(R.id.ivBack)
    protected void back() {
        onBackPressed();
    }
    
    private void loadSettings() {
        switchHideBottomInfo.setChecked(CustomSettings.isHideDeviceInfo());
        switchShowForeheadTemperature.setChecked(CustomSettings.isShowTemperatureTip());
        
        // A stored value of 1 gives index 0; any value outside 1..themeNames.length leaves the
        // label and styleIndex as they were.
        int index = CustomSettings.getUi() - 1;
        if (index >= 0 && index < themeNames.length) {
            mTvUiStyle.setText(themeNames[index]);
            styleIndex = index + 1;
        }
        switchShowPopupTemperature.setChecked(CustomSettings.isShowDialogTemperature());
        edtScreenSaverTimeout.setText(String.valueOf(CustomSettings.getScreenSaverWaitTime()));
    }
    
    @OnClick(R.id.tvConfirm)
    protected void saveConfig() {
        KeyboardUtil.hideKeyboard(this);
        CustomSettings.setUi(String.valueOf(styleIndex));
        CustomSettings.setHideDeviceInfo(switchHideBottomInfo.isChecked());
        CustomSettings.setShowTemperatureTip(switchShowForeheadTemperature.isChecked());
        CustomSettings.setShowDialogTemperature(switchShowPopupTemperature.isChecked());

        // Empty text skips the save, so the stored timeout keeps its old value.
        if (!TextUtils.isEmpty(edtScreenSaverTimeout.getText().toString())) {
            // A number under minTimeout is replaced by minTimeout in the field, and the field's
            // text is what gets stored. Text that does not parse keeps num at minTimeout, passes
            // the check and is stored as typed.
            int num = minTimeout;
            try {
                num = Integer.parseInt(edtScreenSaverTimeout.getText().toString());
            } catch (NumberFormatException e) {
                // no-op
            }
            if (num < minTimeout) {
                edtScreenSaverTimeout.setText(String.valueOf(minTimeout));
                edtScreenSaverTimeout.setSelection(edtScreenSaverTimeout.getText().length());
            }
            CustomSettings.setScreenSaverWaitTime(edtScreenSaverTimeout.getText().toString());
        }

        // Runs off the UI thread after all settings above have been written.
        ThreadUtils.getExecutor().execute(UiSettingActivity::enableCoreFlag);
    }
    
    @OnClick(R.id.tvCancel)
    protected void cancel() {
        onBackPressed();
    }
    
    private static void enableCoreFlag() {
        AppContextHolder.setCoreFlag(true);
    }
}
