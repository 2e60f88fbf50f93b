/*
 * Edits the device's recognition-mode settings: five on/off modes, three hardware choices picked
 * from popup lists, and a 1:1 score limited to 1–100. On create, loadConfig reads an
 * IdentifyModelConfig from DeviceUtils into the views. The popups and switch listeners change only
 * view state and the three index fields until Confirm. On Confirm, saveConfig writes everything
 * back into the same config object, saves it and restarts the app two seconds later. Cancel and
 * back leave without saving.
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lantedor.android.core.util.AppContextHolder;
import com.lantedor.android.core.util.KeyboardUtil;
import com.lantedor.android.core.util.ThreadUtils;
import com.lantedor.android.tdxface.util.ToastUtils;
import com.lantedor.android.tdxface.R;
import com.lantedor.android.tdxface.app.App;
import com.lantedor.android.tdxface.model.IdentifyModelConfig;
import com.lantedor.android.tdxface.ui.BaseActivity;
import com.lantedor.android.tdxface.util.DeviceUtils;

import java.util.concurrent.TimeUnit;

public class IdentifyModelSettingActivity extends BaseActivity {

    @BindView(R.id.switchFaceModel)
    Switch switchFaceModel;
    @BindView(R.id.switchCardModel)
    Switch switchCardModel;
    @BindView(R.id.switchCardFaceModel)
    Switch switchCardFaceModel;
    @BindView(R.id.switchIdFaceModel)
    Switch switchIdFaceModel;
    @BindView(R.id.switchQrcodeModel)
    Switch switchQrcodeModel;
    @BindView(R.id.tvCardInterface)
    TextView tvCardInterface;
    @BindView(R.id.tvCardOutDevice)
    TextView tvCardOutDevice;
    @BindView(R.id.tvIdFaceInterface)
    TextView tvIdFaceInterface;
    @BindView(R.id.edt1v1Score)
    EditText edt1v1Score;

    /**
     * Set in loadConfig and changed in place by saveConfig, so saveConfig depends on loadConfig
     * having run first.
     */
    private IdentifyModelConfig config;

    /**
     * Built once when the class loads, so App.getContext() must already return a context by then.
     * A name's array position is the index that saveConfig stores, plus one.
     */
    private static final String[] cardInterfaceNames = {
            App.getContext().getString(R.string.activity_main_setting_app_setting_identify_model_card_interface_wiegand),
            App.getContext().getString(R.string.activity_main_setting_app_setting_identify_model_card_interface_serial_port_232)
    };

    private static final String[] cardOutDeviceNames = {
            App.getContext().getString(R.string.activity_main_setting_app_setting_identify_model_card_outdevice_ic),
            App.getContext().getString(R.string.activity_main_setting_app_setting_identify_model_card_outdevice_qrcode)
    };

    private static final String[] idFaceInterfaceNames = {
            App.getContext().getString(R.string.activity_main_setting_app_setting_identify_model_id_and_face_outdevice_ttl),
            App.getContext().getString(R.string.activity_main_setting_app_setting_identify_model_id_and_face_outdevice_usb)
    };

    /**
     * Each starts at 0 and stays 0 when the stored value is out of range. For example, a stored
     * card interface of 5 gives 4, which fails the bounds check, so the label is not set and
     * saving writes 1.
     */
    private int cardInterfaceIndex;
    private int cardOutDeviceIndex;
    private int idFaceInterfaceIndex;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identify_model_setting);
        ButterKnife.bind(this);
        // Listeners are attached before loading, so they run during load. If both card modes are
        // stored as 2, checking card+face fires cardExclusiveListener, which clears the card
        // switch. Card+face wins.
        bindListeners();
        loadConfig();
    }

    private void bindListeners() {

        edt1v1Score.addTextChangedListener(scoreWatcher);

        switchCardModel.setOnCheckedChangeListener(cardFaceExclusiveListener);
        switchCardFaceModel.setOnCheckedChangeListener(cardExclusiveListener);
    }

    private void loadConfig() {
        config = DeviceUtils.getIdentifyModelConfig();

        // A stored 2 means on. Any other value shows the switch off.
        switchFaceModel.setChecked(config.getRecModeFaceEnable() == 2);
        switchCardModel.setChecked(config.getRecModeCardEnable() == 2);
        switchCardFaceModel.setChecked(config.getRecModeCardFaceEnable() == 2);
        switchIdFaceModel.setChecked(config.getRecModeIdcardFaceEnable() == 2);
        switchQrcodeModel.setChecked(config.getRecModeQrcodeEnable() == 2);

        // Stored interface and hardware codes are 1-based, so 1 maps to array index 0.
        int cardInterface = config.getRecModeCardIntf() - 1;
        if (cardInterface >= 0 && cardInterface < cardInterfaceNames.length) {
            cardInterfaceIndex = cardInterface;
            tvCardInterface.setText(cardInterfaceNames[cardInterface]);
        }

        int cardOutDevice = config.getRecModeCardHardware() - 1;
        if (cardOutDevice >= 0 && cardOutDevice < cardOutDeviceNames.length) {
            cardOutDeviceIndex = cardOutDevice;
            tvCardOutDevice.setText(cardOutDeviceNames[cardOutDevice]);
        }

        // Here the stored codes are 1 and 3, not 1 and 2: 1 selects index 0 and 3 selects index 1.
        // Any other value leaves the index at 0 and the label unset.
        if (config.getRecModeIdcardFaceIntf() == 1) {
            idFaceInterfaceIndex = 0;
            tvIdFaceInterface.setText(idFaceInterfaceNames[0]);
        }

        if (config.getRecModeIdcardFaceIntf() == 3) {
            idFaceInterfaceIndex = 1;
            tvIdFaceInterface.setText(idFaceInterfaceNames[1]);
        }

        // This setText runs scoreWatcher, so a loaded score outside 1–100 is clamped on screen
        // before the user edits anything.
        edt1v1Score.setText(String.valueOf(config.getRecCardFaceValue()));
    }

    @OnClick(R.id.tvCardInterface)
    protected void popCardInterfaceWindow() {

        KeyboardUtil.hideKeyboard(IdentifyModelSettingActivity.this);

        // A new popup is built on every click. The lambda captures lpw so the handler can dismiss
        // it.
        ListPopupWindow lpw = new ListPopupWindow(this);
        lpw.setAdapter(new ArrayAdapter<>(this, R.layout.simple_list_item_1, cardInterfaceNames));
        lpw.setAnchorView(tvCardInterface);
        lpw.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        lpw.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        lpw.setModal(true);
        // position comes from the same array given to the adapter, so it always falls within that
        // array in the handler.
        lpw.setOnItemClickListener((parent, view, position, id) -> onCardInterfaceSelected(lpw, parent, view, position, id));
        lpw.show();
    }

    @OnClick(R.id.tvCardOutDevice)
    protected void popCardOutDeviceWindow() {

        KeyboardUtil.hideKeyboard(IdentifyModelSettingActivity.this);

        ListPopupWindow lpw = new ListPopupWindow(this);
        lpw.setAdapter(new ArrayAdapter<>(this, R.layout.simple_list_item_1, cardOutDeviceNames));
        lpw.setAnchorView(tvCardOutDevice);
        lpw.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        lpw.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        lpw.setModal(true);
        lpw.setOnItemClickListener((parent, view, position, id) -> onCardOutDeviceSelected(lpw, parent, view, position, id));
        lpw.show();
    }

    @OnClick(R.id.tvIdFaceInterface)
    protected void popIdFaceInterfaceWindow() {

        KeyboardUtil.hideKeyboard(IdentifyModelSettingActivity.this);

        ListPopupWindow lpw = new ListPopupWindow(this);
        lpw.setAdapter(new ArrayAdapter<>(this, R.layout.simple_list_item_1, idFaceInterfaceNames));
        lpw.setAnchorView(tvIdFaceInterface);
        lpw.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        lpw.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        lpw.setModal(true);
        lpw.setOnItemClickListener((parent, view, position, id) -> onIdFaceInterfaceSelected(lpw, parent, view, position, id));
        lpw.show();
    }

    /**
     * Records only the choice and its label. Nothing is saved until saveConfig runs.
     */
    private void onIdFaceInterfaceSelected(ListPopupWindow lpw, AdapterView<?> parent, View view, int position, long id) {
        lpw.dismiss();
        idFaceInterfaceIndex = position;
        tvIdFaceInterface.setText(idFaceInterfaceNames[position]);
    }

    private void onCardInterfaceSelected(ListPopupWindow lpw, AdapterView<?> parent, View view, int position, long id) {
        lpw.dismiss();
        cardInterfaceIndex = position;
        tvCardInterface.setText(cardInterfaceNames[position]);
    }

    private void onCardOutDeviceSelected(ListPopupWindow lpw, AdapterView<?> parent, View view, int position, long id) {
        lpw.dismiss();
        cardOutDeviceIndex = position;
        tvCardOutDevice.setText(cardOutDeviceNames[position]);
    }

    /**
     * Attached to the card switch. Turning it on turns card+face off. Removing card+face's
     * listener around setChecked(false) stops cardExclusiveListener from running for that change,
     * and the listener is restored right after. The field is read when the lambda runs, so the
     * later declaration is no problem.
     */
    private CompoundButton.OnCheckedChangeListener cardFaceExclusiveListener = (buttonView, isChecked) -> {

        // card mode and card+face mode exclude each other
        if (isChecked) {
            if (switchCardFaceModel.isChecked()) {

                switchCardFaceModel.setOnCheckedChangeListener(null);
                switchCardFaceModel.setChecked(false);
                switchCardFaceModel.setOnCheckedChangeListener(this.cardExclusiveListener);
            }
        }
    };

    /**
     * Mirror of cardFaceExclusiveListener, attached to the card+face switch. Turning it on turns
     * the card switch off, with that switch's own listener removed during the change.
     */
    private CompoundButton.OnCheckedChangeListener cardExclusiveListener = (buttonView, isChecked) -> {

        // card+face mode and card mode exclude each other
        if (isChecked) {
            if (switchCardModel.isChecked()) {

                switchCardModel.setOnCheckedChangeListener(null);
                switchCardModel.setChecked(false);
                switchCardModel.setOnCheckedChangeListener(cardFaceExclusiveListener);
            }
        }
    };

    @OnClick(R.id.tvConfirm)
    protected void saveConfig() {

        KeyboardUtil.hideKeyboard(IdentifyModelSettingActivity.this);

        // Each mode is written as 2 for on and 1 for off, the same codes loadConfig reads.
        config.setRecModeFaceEnable(switchFaceModel.isChecked() ? 2 : 1);

        config.setRecModeCardEnable(switchCardModel.isChecked() ? 2 : 1);

        config.setRecModeCardFaceEnable(switchCardFaceModel.isChecked() ? 2 : 1);

        config.setRecModeIdcardFaceEnable(switchIdFaceModel.isChecked() ? 2 : 1);

        config.setRecModeQrcodeEnable(switchQrcodeModel.isChecked() ? 2 : 1);

        config.setRecModeCardIntf(cardInterfaceIndex + 1);

        config.setRecModeCardHardware(cardOutDeviceIndex + 1);

        // Card+face uses the same interface and hardware as card mode. There is no separate choice
        // for it.
        config.setRecModeCardFaceIntf(cardInterfaceIndex + 1);

        config.setRecModeCardFaceHardware(cardOutDeviceIndex + 1);

        // Reverses the mapping in loadConfig: index 0 is stored as 1 and index 1 as 3.
        config.setRecModeIdcardFaceIntf(idFaceInterfaceIndex == 0 ? 1 : 3);

        String score = edt1v1Score.getText().toString();

        // An empty field keeps the score already in config. Text that fails to parse is logged and
        // also keeps the old score.
        if (!TextUtils.isEmpty(score)) {
            try {
                int value = Integer.parseInt(score);
                config.setRecCardFaceValue(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The stored config is cleared before the new one is saved.
        DeviceUtils.clearIdentifyModelConfig();
        DeviceUtils.saveIdentifyModelConfig(config);

        ToastUtils.show(IdentifyModelSettingActivity.this, R.string.activity_main_setting_app_setting_tip_save_success_and_reboot, Toast.LENGTH_LONG);
        // The background step returns a fixed value that onSuccess ignores. The delay of two
        // seconds lets the long toast appear before onSuccess restarts the app.
        ThreadUtils.executeDelayed(new ThreadUtils.Callback2() {
            @Override
            public Object doInBackground() {
                return "ok";
            }

            @Override
            public void onSuccess(@Nullable Object result) {
                AppContextHolder.restart(true);
            }
        }, 2, TimeUnit.SECONDS);

    }

    @OnClick(R.id.tvCancel)
    protected void cancel() {
        onBackPressed();
    }

    @OnClick(R.id.ivBack)
    protected void back() {
        onBackPressed();
    }

    /**
     * Clamps the score field to 1–100 as the user types. Text that does not parse counts as 1 and
     * is left as is, so an empty field stays empty. For example, "150" is replaced by "100", and
     * that setText runs this watcher again, which finds 100 in range and stops. "0" becomes "1".
     * The cursor is moved to the end after each replacement.
     */
    private TextWatcher scoreWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            int score;
            try {
                score = Integer.parseInt(s.toString());
            } catch (NumberFormatException e) {
                score = 1;
            }

            if (score > 100) {
                edt1v1Score.setText(String.valueOf(100));
                edt1v1Score.setSelection(edt1v1Score.getText().length());
            }

            if (score < 1) {
                edt1v1Score.setText(String.valueOf(1));
                edt1v1Score.setSelection(edt1v1Score.getText().length());
            }
        }
    };
}
