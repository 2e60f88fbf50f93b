/*
 * Shows and edits four values kept in CustomSettings: a close-upgrade flag, a stranger LED choice
 * of green or red, a Wiegand type of WG_26 or WG_34, and an output port string. onCreate binds the
 * views, and loadSettings copies the stored values into the switch, three labels and three index
 * fields. Each label opens a modal popup list, and its click handler updates the matching index
 * and label. Nothing is written until saveConfig, which maps the indices back to stored strings
 * and then hands a config-changed notice to an executor. Back and cancel only call onBackPressed,
 * so unsaved picks are dropped.
 */
package com.lantedor.android.tdxface.ui.setting.app;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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

import java.util.Arrays;

/**
 * 其他设置
 */
public class OtherSettingActivity extends BaseActivity {

    /**
     * Bound by ButterKnife in onCreate; these fields are null before ButterKnife.bind runs and
     * again after unbind.
     */
    @BindView(R.id.switchCloseOnlineUpgrade)
    Switch switchCloseOnlineUpgrade;
    @BindView(R.id.tvStrangerLed)
    TextView tvStrangerLed;
    @BindView(R.id.tvWiegandType)
    TextView tvWiegandType;
    @BindView(R.id.tvOutput232)
    TextView tvOutput232;

    /**
     * Option labels are resolved once, when the class is first initialised, through
     * App.getContext(). That context must already be available then, and the labels stay in the
     * language that was active at that moment.
     */
    private static final String[] strangerLedOptions = new String[]{
            App.getContext().getString(R.string.activity_main_setting_app_setting_other_stranger_led_green),
            App.getContext().getString(R.string.activity_main_setting_app_setting_other_stranger_led_red)};
    private static final String[] wiegandTypeOptions = new String[]{
            App.getContext().getString(R.string.activity_main_setting_app_setting_other_wiegand_type_wg26),
            App.getContext().getString(R.string.activity_main_setting_app_setting_other_wiegand_type_wg34)};
    /**
     * Index 0 means no port. Indices 1 to 4 are stored as their label text itself, so the saved
     * port string must equal a label exactly for loadSettings to find it again.
     */
    private static final String[] output232Options = new String[]{
            App.getContext().getString(R.string.activity_main_setting_app_setting_other_output_232_close),
            App.getContext().getString(R.string.activity_main_setting_app_setting_other_output_232_ttys1),
            App.getContext().getString(R.string.activity_main_setting_app_setting_other_output_232_ttys2),
            App.getContext().getString(R.string.activity_main_setting_app_setting_other_output_232_ttys3),
            App.getContext().getString(R.string.activity_main_setting_app_setting_other_output_232_ttys4)};
    /**
     * Positions into the matching option arrays. loadSettings fills them, the popup handlers
     * change them, and only saveConfig reads them.
     */
    private int strangerLedIndex;
    private int wiegandTypeIndex;
    private int output232Index;

    private void initViews() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_setting);
        // Binding has to come before loadSettings, which writes into the bound views and would hit
        // null fields otherwise.
        ButterKnife.bind(this);
        initViews();
        loadSettings();
    }

    private void loadSettings() {
        switchCloseOnlineUpgrade.setChecked(CustomSettings.isCloseUpgrade());
        // Start from the stored values so that saving keeps what was not changed
        strangerLedIndex = "green".equals(CustomSettings.getStrangerLed()) ? 0 : 1;
        // getWg gives 26 or 34; anything but 26 maps to index 1.
        wiegandTypeIndex = CustomSettings.WG_26.equals(CustomSettings.getWg()) ? 0 : 1;
        // A stored port that matches no label gives -1 from indexOf, and max turns that into 0,
        // the no-port option. Example: the stored label of option 2 gives index 2, while unknown
        // text gives -1 and then 0.
        output232Index = Math.max(0, Arrays.asList(output232Options).indexOf(CustomSettings.getOut232Port()));
        tvStrangerLed.setText("green".equals(CustomSettings.getStrangerLed()) ?
                strangerLedOptions[0] : strangerLedOptions[1]);
        tvWiegandType.setText(CustomSettings.WG_26.equals(CustomSettings.getWg()) ?
                wiegandTypeOptions[0] : wiegandTypeOptions[1]);
        // The label shows the stored string as it is whenever that string is non-empty, even when
        // it matches no option and the index above fell back to 0.
        tvOutput232.setText(!TextUtils.isEmpty(CustomSettings.getOut232Port()) ?
                CustomSettings.getOut232Port() : output232Options[0]);
    }

    @OnClick(R.id.ivBack)
    protected void back() {
        onBackPressed();
    }

    @OnClick(R.id.tvStrangerLed)
    protected void popStrangerLedWindow() {
        KeyboardUtil.hideKeyboard(this);
        // A fresh modal popup is built on every click. The lambda below captures it so the handler
        // can dismiss it.
        ListPopupWindow window = new ListPopupWindow(this);
        window.setAdapter(new ArrayAdapter<>(this, R.layout.simple_list_item_1, strangerLedOptions));
        window.setAnchorView(tvStrangerLed);
        window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setModal(true);
        window.setOnItemClickListener((parent, v, position, id)
                -> onStrangerLedSelected(window, parent, v, position, id));
        window.show();
    }

    /**
     * position indexes the same array given to the adapter, so it is always a valid index into
     * strangerLedOptions.
     */
    private void onStrangerLedSelected(ListPopupWindow window, AdapterView parent, View v, int position, long id) {
        window.dismiss();
        strangerLedIndex = position;
        tvStrangerLed.setText(strangerLedOptions[position]);
    }

    @OnClick(R.id.tvWiegandType)
    protected void popWiegandTypeWindow() {
        KeyboardUtil.hideKeyboard(this);
        ListPopupWindow window = new ListPopupWindow(this);
        window.setAdapter(new ArrayAdapter<>(this, R.layout.simple_list_item_1, wiegandTypeOptions));
        window.setAnchorView(tvWiegandType);
        window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setModal(true);
        window.setOnItemClickListener((parent, v, position, id)
                -> onWiegandTypeSelected(window, parent, v, position, id));
        window.show();
    }

    private void onWiegandTypeSelected(ListPopupWindow window, AdapterView parent, View v, int position, long id) {
        window.dismiss();
        wiegandTypeIndex = position;
        tvWiegandType.setText(wiegandTypeOptions[position]);
    }

    @OnClick(R.id.tvOutput232)
    protected void popOutput232Window() {
        KeyboardUtil.hideKeyboard(this);
        ListPopupWindow window = new ListPopupWindow(this);
        window.setAdapter(new ArrayAdapter<>(this, R.layout.simple_list_item_1, output232Options));
        window.setAnchorView(tvOutput232);
        window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setModal(true);
        window.setOnItemClickListener((parent, v, position, id)
                -> onOutput232Selected(window, parent, v, position, id));
        window.show();
    }

    /**
     * Only the index and label change here; CustomSettings is untouched until saveConfig runs.
     */
    private void onOutput232Selected(ListPopupWindow window, AdapterView parent, View v, int position, long id) {
        window.dismiss();
        output232Index = position;
        tvOutput232.setText(output232Options[position]);
    }

    /**
     * Calls onBackPressed without saving, so popup picks and switch changes are not written.
     */
    @OnClick(R.id.tvCancel)
    protected void cancel() {
        onBackPressed();
    }

    /**
     * Writes all four values from the current indices and switch, including ones the user did not
     * touch, which is why loadSettings seeds the indices from storage. This method does not finish
     * the activity itself.
     */
    @OnClick(R.id.tvConfirm)
    protected void saveConfig() {
        CustomSettings.setCloseUpgrade(switchCloseOnlineUpgrade.isChecked());
        // Index 0 maps back to "green" and any other index to "red", mirroring the test in
        // loadSettings.
        CustomSettings.setStrangerLed(strangerLedIndex == 0 ? "green" : "red");
        CustomSettings.setWg(String.valueOf(wiegandTypeIndex == 0 ? CustomSettings.WG_26 : CustomSettings.WG_34));
        // Index 0 saves an empty string rather than the no-port label; every other index saves its
        // label text.
        CustomSettings.setOut232(output232Index == 0 ? "" : output232Options[output232Index]);
        // The change notice goes through the ThreadUtils executor instead of running inline in the
        // click handler.
        ThreadUtils.getExecutor().execute(OtherSettingActivity::syncDevice);
    }

    private static void syncDevice() {
        AppContextHolder.notifyConfigChanged(true);
    }

}
