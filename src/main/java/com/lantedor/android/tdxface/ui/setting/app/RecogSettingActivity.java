/*
 * Edits recognition settings, most kept in a DeviceConfig from DeviceUtils and a few in
 * CustomSettings: score, save interval, distance, alive rank, two stranger switches, stranger
 * judge count and record-keeping days. onCreate binds the views, attaches the days watcher and
 * calls loadConfig, which fills the fields and keeps the DeviceConfig instance. Popup pickers
 * update three fields that start at -1. saveConfig copies only the values that were entered or
 * picked into that same DeviceConfig, saves it, writes the CustomSettings values and then queues a
 * change notice. daysWatcher clamps the days field while the user types.
 */
package com.lantedor.android.tdxface.ui.setting.app;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lantedor.android.core.util.KeyboardUtil;
import com.lantedor.android.core.util.AppContextHolder;
import com.lantedor.android.core.util.ThreadUtils;
import com.lantedor.android.tdxface.R;
import com.lantedor.android.tdxface.ui.BaseActivity;
import com.lantedor.android.tdxface.util.CustomSettings;
import com.lantedor.android.tdxface.util.DeviceUtils;
import com.lantedor.android.tdxface.model.DeviceConfig;

/**
 * 识别设置
 */
public class RecogSettingActivity extends BaseActivity {

    @BindView(R.id.edtScore)
    EditText edtScore;
    @BindView(R.id.edtInterval)
    EditText edtInterval;
    @BindView(R.id.tvDistance)
    TextView tvDistance;
    @BindView(R.id.switchStranger)
    Switch switchStranger;
    @BindView(R.id.tvAlive)
    TextView tvAlive;
    @BindView(R.id.tvStrangerJudgeTimes)
    TextView tvStrangerJudgeTimes;
    @BindView(R.id.switchStrangerOpenDoor)
    Switch switchStrangerOpenDoor;
    @BindView(R.id.edtDaysOfRecord)
    EditText edtDaysOfRecord;

    /**
     * The instance read in loadConfig and later changed and saved by saveConfig, so saveConfig
     * depends on loadConfig having run. Fields not touched on screen keep their loaded values.
     */
    private DeviceConfig deviceConfig;
    /**
     * The position equals the stored distance code: picking "2：1M" stores 2, and loadConfig shows
     * a stored 2 with this label.
     */
    private static final String[] distanceOptions = new String[]{"0：ALL", "1：0.5M", "2：1M",
            "3：1.5M", "4：2M+"};
    /**
     * Used for 1-based ranks, so rank 1 maps to position 0.
     */
    private static final String[] aliveRankOptions = new String[]{"Level 1", "Level 2", "Level 3"};
    private static final Integer[] strangerJudgeTimesOptions = new Integer[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
    /**
     * -1 marks a value not picked in this session, and saveConfig then leaves the loaded config
     * value as it is. aliveRank and strangerJudgeTimes hold 1-based values, while distanceIndex
     * holds a 0-based position.
     */
    private int distanceIndex = -1;
    private int aliveRank = -1;
    private int strangerJudgeTimes = -1;
    private static final int maxDaysOfRecord = CustomSettings.MAX_RECORD_SAVE_DAYS;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recog_setting);
        ButterKnife.bind(this);
        // The watcher is attached before loadConfig so that the stored day count set there is also
        // clamped into range.
        addDaysWatcher();
        loadConfig();
    }

    private void loadConfig() {
        deviceConfig = DeviceUtils.getDeviceConfig();
        edtScore.setText(deviceConfig.getIdentifyScores() + "");
        edtInterval.setText(deviceConfig.getSaveIdentifyTime() + "");
        switchStranger.setChecked(deviceConfig.getRecStrangerType() == 2);
        // A code outside 0 to 4 leaves the label with whatever text the layout gave it.
        if (deviceConfig.getIdentifyDistance() >= 0
                && deviceConfig.getIdentifyDistance() < distanceOptions.length) {
            tvDistance.setText(distanceOptions[deviceConfig.getIdentifyDistance()]);
        }
        // getRecRank is 1-based: 1 shows "Level 1" and 3 shows "Level 3", while 0 or 4 leaves the
        // label unchanged.
        if (deviceConfig.getRecRank() - 1 >= 0 && deviceConfig.getRecRank() - 1 < aliveRankOptions.length) {
            tvAlive.setText(aliveRankOptions[deviceConfig.getRecRank() - 1]);
        }
        switchStrangerOpenDoor.setChecked(!CustomSettings.isStrangerOpen());
        edtDaysOfRecord.setText(String.valueOf(CustomSettings.getRecordSaveDays()));
        // Shows the stored threshold as a number even when it lies outside the 1 to 10 range
        // offered by the picker.
        tvStrangerJudgeTimes.setText(String.valueOf(deviceConfig.getRecStrangerTimesThreshold()));
    }

    @OnClick(R.id.ivBack)
    protected void back() {
        onBackPressed();
    }

    @OnClick(R.id.tvDistance)
    protected void popDistanceWindow() {
        KeyboardUtil.hideKeyboard(this);
        ListPopupWindow window = new ListPopupWindow(this);
        window.setAdapter(new ArrayAdapter<>(this, R.layout.simple_list_item_1, distanceOptions));
        window.setAnchorView(tvDistance);
        window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setModal(true);
        window.setOnItemClickListener((parent, v, position, id)
                -> onDistanceSelected(window, parent, v, position, id));
        window.show();
    }

    private void onDistanceSelected(ListPopupWindow window, AdapterView parent, View v, int position, long id) {
        window.dismiss();
        distanceIndex = position;
        tvDistance.setText(distanceOptions[position]);
    }

    @OnClick(R.id.tvStrangerJudgeTimes)
    protected void popStrangerJudgeWindow() {
        KeyboardUtil.hideKeyboard(this);
        ListPopupWindow window = new ListPopupWindow(this);
        window.setAdapter(new ArrayAdapter<>(this, R.layout.simple_list_item_1, strangerJudgeTimesOptions));
        window.setAnchorView(tvStrangerJudgeTimes);
        window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setModal(true);
        window.setOnItemClickListener((parent, v, position, id)
                -> onStrangerJudgeTimesSelected(window, parent, v, position, id));
        window.show();
    }

    private void onStrangerJudgeTimesSelected(ListPopupWindow window, AdapterView parent, View v, int position, long id) {
        window.dismiss();
        // The options run from 1 to 10 in order, so position + 1 equals the picked value; for
        // example, position 0 gives 1.
        strangerJudgeTimes = position + 1;
        tvStrangerJudgeTimes.setText(String.valueOf(strangerJudgeTimesOptions[position]));
    }

    @OnClick(R.id.tvAlive)
    protected void popAliveWindow() {
        KeyboardUtil.hideKeyboard(this);
        ListPopupWindow window = new ListPopupWindow(this);
        window.setAdapter(new ArrayAdapter<>(this, R.layout.simple_list_item_1, aliveRankOptions));
        window.setAnchorView(tvAlive);
        window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setModal(true);
        window.setOnItemClickListener((parent, v, position, id)
                -> onAliveRankSelected(window, parent, v, position, id));
        window.show();
    }

    private void onAliveRankSelected(ListPopupWindow window, AdapterView parent, View v, int position, long id) {
        window.dismiss();
        // Stores the 1-based rank, matching the getRecRank - 1 lookup in loadConfig.
        aliveRank = position + 1;
        tvAlive.setText(aliveRankOptions[position]);
    }

    @OnClick(R.id.tvCancel)
    protected void cancel() {
        onBackPressed();
    }

    private void addDaysWatcher() {
        edtDaysOfRecord.addTextChangedListener(daysWatcher);
    }

    /**
     * Keeps the days field between 1 and maxDaysOfRecord while the user types.
     */
    private TextWatcher daysWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty or non-numeric text, including a number too large for int, fails to parse and
            // leaves value at 1, so such text is not replaced.
            int value = 1;
            try {
                value = Integer.parseInt(s.toString());
            } catch (NumberFormatException e1) {
            }
            if (value > maxDaysOfRecord) {
                // setText fires this watcher again, but the new text is in range, so the second
                // pass changes nothing. setSelection moves the cursor back to the end.
                edtDaysOfRecord.setText(String.valueOf(maxDaysOfRecord));
                edtDaysOfRecord.setSelection(edtDaysOfRecord.getText().length());
            }
            // Covers 0 and negative input, so "0" becomes "1".
            if (value < 1) {
                edtDaysOfRecord.setText(String.valueOf(1));
                edtDaysOfRecord.setSelection(edtDaysOfRecord.getText().length());
            }
        }
    };

    @OnClick(R.id.tvConfirm)
    protected void saveConfig() {
        KeyboardUtil.hideKeyboard(this);
        // Checked maps to type 2 and unchecked to type 1, matching the == 2 test in loadConfig.
        deviceConfig.setRecStrangerType(switchStranger.isChecked() ? 2 : 1);
        // Score and interval are applied only when the text is non-empty and parses as an int.
        // Otherwise the stack trace is printed and the loaded value stays.
        if (!TextUtils.isEmpty(edtScore.getText().toString())) {
            try {
                deviceConfig.setIdentifyScores(Integer.parseInt(edtScore.getText().toString()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(edtInterval.getText().toString())) {
            try {
                deviceConfig.setSaveIdentifyTime(Integer.parseInt(edtInterval.getText().toString()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        if (distanceIndex != -1) {
            deviceConfig.setIdentifyDistance(distanceIndex);
        }
        if (aliveRank != -1) {
            deviceConfig.setRecRank(aliveRank);
        }
        if (strangerJudgeTimes != -1) {
            deviceConfig.setRecStrangerTimesThreshold(strangerJudgeTimes);
        }
        // The config is saved before the change notice is queued below.
        DeviceUtils.saveDeviceConfig(deviceConfig);
        CustomSettings.setStrangerOpen(switchStrangerOpenDoor.isChecked());

        // An empty days field is skipped, so the stored count stays. Otherwise the text is passed
        // on as typed, already clamped by daysWatcher whenever it parsed.
        if (!TextUtils.isEmpty(edtDaysOfRecord.getText().toString())) {
            CustomSettings.setRecordSaveDays(edtDaysOfRecord.getText().toString());
        }

        // As in the other settings activity, the notice runs through the ThreadUtils executor
        // rather than inline.
        ThreadUtils.getExecutor().execute(RecogSettingActivity::syncDevice);
    }

    private static void syncDevice() {
        AppContextHolder.notifyConfigChanged(true);
    }

}
