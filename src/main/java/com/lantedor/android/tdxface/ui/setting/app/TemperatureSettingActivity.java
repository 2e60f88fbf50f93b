/*
 * Shows and edits temperature-screening settings. loadSettings fills the switches, threshold, unit
 * label and calibration fields from DeviceUtils and CustomSettings, and saveConfig writes them
 * back when confirm is tapped. The unit is picked from a popup list and tracked as a 1-based
 * index. The three calibration fields share one watcher that keeps at most one decimal digit.
 * onCreate must bind views, attach the watcher and only then load, so loaded values pass through
 * the watcher too. After saving, a background task sets the core flag in AppContextHolder.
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
import com.lantedor.android.tdxface.util.DeviceUtils;
import com.lantedor.android.tdxface.model.TemperatureConfig;

/**
 * @program: tdxface
 * @description: 体温相关设置
 **/

public class TemperatureSettingActivity extends BaseActivity {
    
    /**
     * Loaded in loadSettings and reused by saveConfig, which changes three of its values and
     * passes the same object back to DeviceUtils, so saveConfig depends on loadSettings having run
     * first.
     */
    private TemperatureConfig config;
    
    @BindView(R.id.switchTemperature) Switch       switchTemperature;
    @BindView(R.id.switchTemperatureAlarm) Switch       switchTemperatureAlarm;
    @BindView(R.id.switchHighTemperatureOpenDoor) Switch       switchHighTemperatureOpenDoor;
    @BindView(R.id.edtHighThreshold) EditText     edtHighThreshold;
    
    @BindView(R.id.tvTemperatureUnit) TextView tvTemperatureUnit;
    
    /**
     * Stays 0 when the stored unit does not parse or is out of range and no unit is picked, and
     * saveConfig then stores "0".
     */
    private int selectedUnitIndex;                      // 当前选择的温度单位，从 1 开始
    /**
     * Built once when the class loads, so App.getContext() must already return a context by then;
     * list position 0 maps to stored unit "1" and position 1 to "2".
     */
    private static final String[] temperatureUnits =
            { App.getContext().getString(R.string.activity_main_setting_app_setting_temperature_temperature_unit_1),
        App.getContext().getString(R.string.activity_main_setting_app_setting_temperature_temperature_unit_2)
            };
    
    @BindView(R.id.tvTemperatureFixManual) TextView tvTemperatureFixManual;
    @BindView(R.id.switchTemperatureFix) Switch     switchTemperatureFix;
    @BindView(R.id.edtTemperatureFixDown) EditText   edtTemperatureFixDown;
    @BindView(R.id.edtTemperatureFixUp) EditText   edtTemperatureFixUp;
    @BindView(R.id.edtTemperatureFixManual) EditText   edtTemperatureFixManual;
    
    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temperature_setting);
        ButterKnife.bind(this);
        // The watcher is attached before loadSettings so that stored calibration values with more
        // than one decimal digit are cut when they are set into the fields.
        initInputs();
        loadSettings();
    }
    
    private void initInputs() {
        edtTemperatureFixDown.addTextChangedListener(decimalWatcher);
        edtTemperatureFixUp.addTextChangedListener(decimalWatcher);
        edtTemperatureFixManual.addTextChangedListener(decimalWatcher);
        // The manual adjust label and field keep the layout's default visibility unless this
        // option is on; saveConfig reads the field either way.
        if (CustomSettings.isShowCfgTempFixManual()) {
            tvTemperatureFixManual.setVisibility(View.VISIBLE);
            edtTemperatureFixManual.setVisibility(View.VISIBLE);
        }
    }
    
    @OnClick(R.id.tvTemperatureUnit)
    protected void popTemperatureUnitWindow() {
        KeyboardUtil.hideKeyboard(this);
        final ListPopupWindow window = new ListPopupWindow(this);
        window.setAdapter(new ArrayAdapter(this, R.layout.simple_list_item_1, temperatureUnits));
        window.setAnchorView(tvTemperatureUnit);
        window.setWidth(ListPopupWindow.WRAP_CONTENT);
        window.setHeight(ListPopupWindow.WRAP_CONTENT);
        window.setModal(true);
        window.setOnItemClickListener((parent, view, position, id) -> onUnitSelected(window, parent, view, position, id));
        window.show();
    }
    
    private void onUnitSelected(ListPopupWindow window, AdapterView parent, View view, int position, long id) {
        window.dismiss();
        // Position 0 becomes 1, matching the 1-based unit codes that loadSettings reads back.
        selectedUnitIndex = position + 1;
        tvTemperatureUnit.setText(temperatureUnits[position]);
    }
    
    @OnClick(R.id.ivBack)
    protected void back() {
        onBackPressed();
    }
    
    @OnClick(R.id.tvConfirm)
    protected void saveConfig() {
        KeyboardUtil.hideKeyboard(this);
        // Both flags use 1 for on and 2 for off, and both take the main temperature switch.
        config.setIsTemperatureOpen(switchTemperature.isChecked() ? 1 : 2);
        config.setIsVoiceOpen(switchTemperature.isChecked() ? 1 : 2);
        // Stored as typed text; no number or range check is made here.
        config.setErrorTemperature(edtHighThreshold.getText().toString());
        DeviceUtils.saveTemperatureConfig(config);
        CustomSettings.setHighTemperatureOpen(switchHighTemperatureOpenDoor.isChecked());
        CustomSettings.setSetting("high_temperature_alarm", switchTemperatureAlarm.isChecked() ? "true" : "false");
        CustomSettings.setTemperatureUnit(String.valueOf(selectedUnitIndex));
        CustomSettings.setFixedTemperature(switchTemperatureFix.isChecked());
        // Each calibration value is written only when its field is non-empty, so clearing a field
        // keeps the previously stored value.
        if (!TextUtils.isEmpty(edtTemperatureFixDown.getText().toString())) {
            CustomSettings.setFixedMinTemperature(edtTemperatureFixDown.getText().toString());
        }
    
        if (!TextUtils.isEmpty(edtTemperatureFixUp.getText().toString())) {
            CustomSettings.setFixedMaxTemperature(edtTemperatureFixUp.getText().toString());
        }
    
        if (!TextUtils.isEmpty(edtTemperatureFixManual.getText().toString())) {
            CustomSettings.setTemperatureAdjust(edtTemperatureFixManual.getText().toString());
        }
        // Runs off the UI thread after every setting above has been written.
        ThreadUtils.getExecutor().execute(TemperatureSettingActivity::enableCoreFlag);
    }
    
    private static void enableCoreFlag() {
        AppContextHolder.setCoreFlag(true);
    }
    
    private void loadSettings() {
        config = DeviceUtils.getTemperatureConfig();
        switchTemperature.setChecked(DeviceUtils.isTemperatureOpen());
        switchTemperatureAlarm.setChecked(CustomSettings.isHighTemperatureAlarm());
        switchHighTemperatureOpenDoor.setChecked(CustomSettings.isHighTemperatureOpen());
        edtHighThreshold.setText(config.getErrorTemperature());
        try {
            // The stored unit is text: "1" gives index 0 and "2" gives index 1. Non-numeric text
            // throws NumberFormatException, which is caught and logged, leaving the label and
            // selectedUnitIndex unchanged.
            int index = Integer.parseInt(CustomSettings.getTemperatureUnit()) - 1;
            if (index >= 0 && index < temperatureUnits.length) {
                tvTemperatureUnit.setText(temperatureUnits[index]);
                selectedUnitIndex = index + 1;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        switchTemperatureFix.setChecked(CustomSettings.isFixedTemperature());
        edtTemperatureFixDown.setText(String.valueOf(CustomSettings.getFixedMinTemperature()));
        edtTemperatureFixUp.setText(String.valueOf(CustomSettings.getFixedMaxTemperature()));
        edtTemperatureFixManual.setText(String.valueOf(CustomSettings.getTemperatureAdjust()));
    }
    
    @OnClick(R.id.tvCancel)
    protected void cancel() {
        onBackPressed();
    }
    
    // 限制小数点后最多一位
    private TextWatcher decimalWatcher = new TextWatcher() {
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    
        }
    
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
    
        }
    
        // Keeps at most one digit after the first point by deleting the character two places past
        // it. For "36.55" the point is at 2 and 5 - 2 - 1 = 2 digits follow, so delete(4, 5)
        // leaves "36.5". Editing s here calls this method again, so a pasted "1.234" loses one
        // digit per pass until "1.2" remains.
        @Override public void afterTextChanged(Editable s) {
            // Only the Editable passed in is read and changed, so one instance serves all three
            // fields.
            String str = s.toString().trim();
            int pointIndex = str.indexOf(".");
            if (pointIndex < 0) {
                return;
            }
    
            if (str.length() - pointIndex - 1 > 1) {
                s.delete(pointIndex + 2, pointIndex + 3);
            }
        }
    };
}
