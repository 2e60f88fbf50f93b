/*
 * Lists face-recognition records read from the database, filtered by a start and end time, and
 * lets the user preview a row's image, wipe all records after a confirm dialog, or export the list
 * as an .xls workbook copied to external storage. Database reads run on background threads. Each
 * record is turned into a RecordInfo row and, if it has an image path, a MediaItem, and both lists
 * are swapped in on the UI thread before the adapter is notified. The adapter, the query code and
 * the export all share recordInfos and previewItems. onCreate must bind views before initViews
 * creates those lists, and initViews runs before initData starts storage monitoring and schedules
 * the first load 600 ms later.
 */
package com.lantedor.android.tdxface.ui.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import com.bumptech.glide.Glide;
import com.lantedor.android.core.thread.TaskExecutor;
import com.lantedor.android.core.util.DateUtils;
import com.lantedor.android.core.util.DensityUtils;
import com.lantedor.android.core.util.FileUtils;
import com.lantedor.android.core.log.Logger;
import com.lantedor.android.core.util.ThreadUtils;
import com.lantedor.android.tdxface.util.ToastUtils;
import com.lantedor.android.tdxface.R;
import com.lantedor.android.tdxface.db.FaceRecognitionRecord;
import com.lantedor.android.tdxface.db.PersonInfo;
import com.lantedor.android.tdxface.db.dao2.FaceRecognitionRecordManager;
import com.lantedor.android.tdxface.db.dao2.PersonCache;
import com.lantedor.android.tdxface.model.RecordInfo;
import com.lantedor.android.tdxface.storage.SdCardStorage;
import com.lantedor.android.tdxface.storage.StorageManager2;
import com.lantedor.android.tdxface.ui.BaseActivity;
import com.lantedor.android.tdxface.ui.preview.MediaItem;
import com.lantedor.android.tdxface.ui.preview.MediaPreviewActivity;
import com.lantedor.android.tdxface.util.DialogUtils;
import com.lantedor.android.tdxface.util.ExcelUtils;
import com.lantedor.android.tdxface.util.PathManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class RecordActivity extends BaseActivity implements StorageManager2.StorageListener {

    @BindView(R.id.lvRecordList) ListView mListView;
    @BindView(R.id.tvStartTime) TextView mTvStartTime;
    @BindView(R.id.tvEndTime) TextView mTvEndTime;

    /**
     * Filter bounds in epoch milliseconds, null until a date is picked and set back to null by
     * resetFilters; queryRecord fills only endTime when it is null, so startTime can still reach
     * the query as null.
     */
    private Long startTime;
    private Long endTime;

    private RecordAdapter adapter;

    private TimePickerView timePickerView;

    private StorageManager2 usbExporter;

    /**
     * recordInfos backs the adapter rows, while previewItems holds only records with an image
     * path, so an index in one need not match an index in the other. Both are changed only inside
     * runOnUiThread or UI callbacks, because the adapter reads them while the ListView draws.
     */
    private List<RecordInfo> recordInfos;
    private List<MediaItem> previewItems;

    @OnClick(R.id.ivBack)
    protected void back() {
        onBackPressed();
    }

    /**
     * Restores the labels to today at 00:00:00 and to now, clears both bounds and the shown list,
     * then deletes every stored record on the UI thread. The labels do not feed startTime or
     * endTime; they are used only as the export file name.
     */
    protected void resetFilters() {
        Date date = new Date(System.currentTimeMillis());
        mTvStartTime.setText(DateUtils.format(date, "yyyy-MM-dd 00:00:00"));
        mTvEndTime.setText(DateUtils.format(date));
        startTime = null;
        endTime = null;
        recordInfos.clear();
        adapter.notifyDataSetChanged();
        resetRecordDb();
    }

    //重置 query
    @OnClick(R.id.tvRecordReset)
    protected void clickReset() {
        showResetDialog();
    }

    //导出excel
    @OnClick(R.id.tvRecordExport)
    protected void exportExcel() {
        // Returns silently when nothing has been loaded yet or the last query came back empty.
        if (recordInfos == null || recordInfos.size() <= 0) {
            return;
        }

        if (!usbExporter.isAvailable()) {
            ToastUtils.show(this, R.string.activity_record_usb_disk_tip_insert_usb);
            return;
        }

        // Only the first path reported by the storage watcher receives the file.
        final String usbDir = usbExporter.getPaths().get(0);

        final List<String> rowDataList = new ArrayList<>();
        // The worker thread gets a snapshot, so a later query or reset that clears recordInfos on
        // the UI thread does not change the rows being written. rowDataList is reused for every
        // row.
        final List<RecordInfo> exportRecords = new ArrayList<>(recordInfos);

        // The loading dialog stays up until onExportSuccess, onExportFailed or
        // onExportFailedAfterDelay dismisses it.
        showLoadingDialog(getString(R.string.activity_record_usb_disk_exporting_usb), true);

        TaskExecutor.execute(() -> exportRecordsToUsb(exportRecords, rowDataList, usbDir));
    }

    //查询按钮
    @OnClick(R.id.tvRecordQuery)
    protected void queryRecord() {
        // endTime is fixed on the first query and kept afterwards. If the first query runs at
        // 10:00 and a second one at 10:30 with no end date picked, the second still stops at 10:00
        // and leaves out newer records.
        if (endTime == null) {
            endTime = System.currentTimeMillis();
        }

        // Both lists are emptied before the background fill. The adapter is notified right away
        // and again in onQueryFinished.
        previewItems.clear();
        recordInfos.clear();
        adapter.notifyDataSetChanged();

        ThreadUtils.getExecutor().execute(() -> queryRecordsInBackground());
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        ButterKnife.bind(this);
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the storage monitoring that initData started.
        usbExporter.stop();
    }

    /**
     * Runs on the ThreadUtils executor with at most 1000 records requested. Each record becomes a
     * row, and it becomes a preview item only if it has an image path. An empty or null result
     * still replaces both lists, so the screen ends up empty. loadRecords handles that case
     * differently.
     */
    private void queryRecordsInBackground() {
        List<FaceRecognitionRecord> faceRecords = FaceRecognitionRecordManager.getInstance().queryRecords("-1", startTime, endTime, 0, 0, 1000);
        final List<RecordInfo> newRecords = new ArrayList<>();
        final List<MediaItem> newItems = new ArrayList<>();

        if (faceRecords != null && !faceRecords.isEmpty()) {
            for (final FaceRecognitionRecord record : faceRecords) {
                final RecordInfo recordInfo = toRecordInfo(record);
                if (recordInfo != null) {
                    newRecords.add(recordInfo);
                }

                final MediaItem item = toPreviewItem(record);
                if (item != null) {
                    newItems.add(item);
                }
            }
        }

        runOnUiThread(() -> {
            replaceRecords(newRecords, newItems);
            onQueryFinished();
        });
    }

    /**
     * Clearing and refilling keeps the same list objects that the adapter and openPreview read,
     * instead of replacing the references.
     */
    private void replaceRecords(List<RecordInfo> records, List<MediaItem> items) {
        recordInfos.clear();
        recordInfos.addAll(records);
        previewItems.clear();
        previewItems.addAll(items);
    }

    private void onQueryFinished() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Confirm dismisses the dialog and runs resetFilters, which deletes all records. The cancel
     * button and a back-press both close it and change nothing.
     */
    private void showResetDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_confirm, null);
        dialog.setView(dialogView);

        final TextView content = dialogView.findViewById(R.id.tvContent);
        content.setText(R.string.activity_main_setting_detect_record_reset_confirm);

        dialog.setOnCancelListener(dialog1 -> onResetDialogCancel(dialog1));
        final TextView confirm = dialogView.findViewById(R.id.tvConfirm);
        confirm.setOnClickListener(view -> onResetConfirmed(dialog, view));

        final TextView cancel = dialogView.findViewById(R.id.tvCancel);
        cancel.setOnClickListener(view -> dismissDialog(dialog, view));

        dialog.show();

        // The width 610 is passed as it is, while the height is converted from dp into pixels for
        // this device.
        DialogUtils.setDialogSize(dialog, 610, DensityUtils.dpToPx(this, 460.0F));
    }

    private static void onResetDialogCancel(DialogInterface dialog) {
    }

    private static void dismissDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    private void onResetConfirmed(AlertDialog dialog, View view) {
        dialog.dismiss();
        resetFilters();
    }

    /**
     * The lists must exist before the adapter is set, because getCount reads recordInfos as soon
     * as the ListView lays out. The labels show today's midnight and the current time, but
     * startTime and endTime stay null.
     */
    private void initViews() {
        previewItems = new ArrayList<>();
        recordInfos = new ArrayList<>();
        adapter = new RecordAdapter(this);
        mListView.setAdapter(adapter);

        Date date = new Date(System.currentTimeMillis());
        mTvStartTime.setText(DateUtils.format(date, "yyyy-MM-dd 00:00:00"));
        mTvEndTime.setText(DateUtils.format(date));

        mTvStartTime.setOnClickListener(view -> onStartTimeClick(view));
        mTvEndTime.setOnClickListener(view -> onEndTimeClick(view));
    }

    /**
     * Storage monitoring starts here so that mount and unmount toasts and isAvailable work while
     * the screen is open. The first load runs in the background 600 ms later. Its "ok" result is
     * passed to onResult, which does nothing with it.
     */
    private void initData() {
        usbExporter = new SdCardStorage();
        usbExporter.start(this);
        usbExporter.setListener(this);

        ThreadUtils.executeDelayed(new ThreadUtils.Callback2() {
            @Override
            public Object doInBackground() {
                return runQuery();
            }

            @Override
            public void onSuccess(@Nullable Object t) {
                onResult((String) t);
            }

            public void onResult(@Nullable String result) {
            }

            public String runQuery() {
                loadRecords();
                return "ok";
            }
        }, 600, TimeUnit.MILLISECONDS);
    }

    /**
     * Same conversion as queryRecordsInBackground, with bounds that are usually still null at this
     * point. When the query returns nothing, the current lists are kept and the adapter is only
     * notified.
     */
    private void loadRecords() {
        final List<FaceRecognitionRecord> faceRecords = FaceRecognitionRecordManager.getInstance().queryRecords("-1", startTime, endTime, 0, 0, 1000);

        final List<RecordInfo> newRecords = new ArrayList<>();
        final List<MediaItem> newItems = new ArrayList<>();
        final boolean hasRows = faceRecords != null && !faceRecords.isEmpty();
        if (hasRows) {
            for (final FaceRecognitionRecord record : faceRecords) {
                final RecordInfo recordInfo = toRecordInfo(record);
                if (recordInfo != null) {
                    newRecords.add(recordInfo);
                }

                final MediaItem item = toPreviewItem(record);
                if (item != null) {
                    newItems.add(item);
                }
            }
        }

        runOnUiThread(() -> {
            if (hasRows) {
                replaceRecords(newRecords, newItems);
            }
            onRecordsLoaded();
        });
    }

    private void onRecordsLoaded() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads the outer recordInfos directly, so row count and content always follow replaceRecords
     * and resetFilters.
     */
    class RecordAdapter extends BaseAdapter {
        LayoutInflater inflater;

        public RecordAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public RecordInfo getRecordInfo(int i) {
            return recordInfos.get(i);
        }

        @Override public int getCount() {
            return recordInfos.size();
        }

        @Override public Object getItem(int i) {
            return getRecordInfo(i);
        }

        @Override public long getItemId(int i) {
            // The row position doubles as its id. Ids are not stable across queries.
            return i;
        }

        /**
         * Recycles row views through the ViewHolder stored in the view tag and inflates new rows
         * without a parent. The image click listener is set again on every bind, so a recycled
         * view opens the position it now shows rather than the one it was created for.
         */
        @Override public View getView(int position, View convertView, ViewGroup parentView) {
            final RecordInfo recordInfo = getRecordInfo(position);

            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_list_record, null);

                viewHolder = new ViewHolder();
                viewHolder.layoutTitle = (LinearLayout) convertView.findViewById(R.id.llRecordTitle);
                viewHolder.userName = (TextView) convertView.findViewById(R.id.tvRecordUserName);
                viewHolder.identity = (TextView) convertView.findViewById(R.id.tvRecordIdentity);
                viewHolder.passTime = (TextView) convertView.findViewById(R.id.tvRecordPassTime);
                viewHolder.faceImage = (ImageView) convertView.findViewById(R.id.ivRecordFaceImage);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.userName.setText(recordInfo.getUserName());
            viewHolder.identity.setText(recordInfo.getIdentity());
            viewHolder.passTime.setText(recordInfo.getPassTime());
            Glide.with(RecordActivity.this).load(recordInfo.getFacePath()).into(viewHolder.faceImage);

            viewHolder.faceImage.setOnClickListener(view -> openPreview(position, view));

            return convertView;
        }


        /**
         * previewItems leaves out records without an image, so the row's image is looked up by
         * its path.
         */
        private void openPreview(int position, View view) {
            // The preview opens only for a non-negative index in previewItems. Otherwise the tap
            // does nothing.
            int index = MediaPreviewActivity.indexOf(previewItems, getRecordInfo(position).getFacePath());
            if (index >= 0) {
                MediaPreviewActivity.start(RecordActivity.this, previewItems, index);
            }
        }
    }

    private class ViewHolder {
        public LinearLayout layoutTitle;
        public TextView userName;
        public TextView identity;
        public TextView passTime;
        public ImageView faceImage;
    }

    /**
     * Storage listener callbacks, which only show a toast. Export checks availability again itself
     * when it starts.
     */
    @Override public void onMounted() {
        ToastUtils.show(this, R.string.activity_record_usb_disk_added);
    }

    @Override public void onUnmounted() {
        ToastUtils.show(this, R.string.activity_record_usb_disk_removed);
    }

    private void resetRecordDb() {
        FaceRecognitionRecordManager.getInstance().deleteAll();
    }

    /**
     * All three outcome handlers dismiss the loading dialog. The two that follow the copy step
     * also refresh the list, and the exception path does not.
     */
    private void onExportSuccess() {
        dismissLoading();
        ToastUtils.show(this, getString(R.string.activity_record_usb_disk_export_usb_success), 1);
        adapter.notifyDataSetChanged();
    }

    private void onExportFailed() {
        dismissLoading();
        ToastUtils.show(this, getString(R.string.activity_record_usb_disk_export_failed));
        adapter.notifyDataSetChanged();
    }

    private void onExportFailedAfterDelay() {
        dismissLoading();
        ToastUtils.show(this, getString(R.string.activity_record_usb_disk_export_failed));
    }

    /**
     * The person id "STRANGERBABY" skips the cache lookup and shows the stranger label. Any id
     * missing from PersonCache also shows that label. The identity column holds the temperature
     * with a unit, so 36.5 becomes "36.5 ℃", and pass time is the formatted creation time.
     */
    private RecordInfo toRecordInfo(FaceRecognitionRecord record) {
        if (record == null) return null;

        String name;
        if ("STRANGERBABY".equals(record.getPersonId())) {
            name = getString(R.string.stranger);
        } else {
            final PersonInfo person = PersonCache.getInstance().getByPersonId(record.getPersonId());
            name = (person != null) ? person.getName() : getString(R.string.stranger);
        }

        final RecordInfo info = new RecordInfo();
        info.setUserName(name);
        info.setIdentity(record.getTemperature() + " ℃");
        info.setFacePath(record.getImgPath());
        info.setPassTime(DateUtils.format(record.getCreateTime()));

        return info;
    }

    /**
     * Returns false without copying when either path is empty. Otherwise it returns the storage
     * copy result, and each progress value updates the dialog text.
     */
    private boolean copyFileToUsb(String sourceDir, String targetDir) {
        if (!TextUtils.isEmpty(sourceDir) && !TextUtils.isEmpty(targetDir)) {
            return usbExporter.copyFile(sourceDir, targetDir, position -> updateExportProgress(position));
        }
        return false;
    }

    private void updateExportProgress(int position) {
        // A progress value of 40 shows the exporting text followed by "40%".
        final String content = getString(R.string.activity_record_usb_disk_exporting_usb) + position + "%";
        updateTipText(content);
    }

    /**
     * Runs on a TaskExecutor thread. The file name comes from the two label texts formatted as
     * yyyyMMddHHmmss, giving record_<start>_<end>.xls, and not from startTime or endTime. The
     * workbook is written to the base directory first and then copied under the same name into
     * usbDir.
     */
    private void exportRecordsToUsb(List<RecordInfo> records, List<String> rowDataList, String usbDir) {
        String[] tableHeaders = {getString(R.string.activity_record_field_name),
                getString(R.string.activity_record_field_temperature),
                getString(R.string.activity_record_field_pass_time),
                getString(R.string.activity_record_field_snapshot)};

        final Date start = DateUtils.parse(mTvStartTime.getText().toString());
        final Date end = DateUtils.parse(mTvEndTime.getText().toString());
        final String fileName = "record_" + DateUtils.format(start, "yyyyMMddHHmmss") + "_" + DateUtils.format(end, "yyyyMMddHHmmss") + ".xls";

        try {
            ExcelUtils.getInstance().open(PathManager.getInstance().getBaseDirPath(), fileName);
            // One sheet named "default" with four headers. Each row holds the name, the
            // temperature text, the pass time and the image bytes; a null source file is passed
            // when a record has no image path.
            ExcelUtils.getInstance().createSheet("default", tableHeaders, null);

            for (RecordInfo record : records) {
                // The row list is cleared for every record because it is reused for the whole
                // export.
                rowDataList.clear();
                rowDataList.add(record.getUserName());
                rowDataList.add(record.getIdentity());
                rowDataList.add(record.getPassTime());

                final File sourceFile = !TextUtils.isEmpty(record.getFacePath()) ? new File(record.getFacePath()) : null;
                ExcelUtils.getInstance().addRow(rowDataList, FileUtils.readBytes(sourceFile), null);
            }

            ExcelUtils.getInstance().close();

            if (copyFileToUsb(PathManager.getInstance().getBaseDirPath() + File.separator + fileName,
                    usbDir + File.separator + fileName)) {
                runOnUiThread(() -> onExportSuccess());
            } else {
                runOnUiThread(() -> onExportFailed());
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ExcelUtils.getInstance().close();
            } catch (Exception closeError) {
                closeError.printStackTrace();
            }
            runOnUiThread(() -> onExportFailedAfterDelay());
        }
    }

    //选择开始 查询 时间
    private void onStartTimeClick(View view) {
        showTimePicker(mTvStartTime);
    }

    //选择结束 查询时间
    private void onEndTimeClick(View view) {
        showTimePicker(mTvEndTime);
    }

    /**
     * Returns null for a null record or an empty image path, which keeps previewItems limited to
     * rows that have an image.
     */
    private MediaItem toPreviewItem(FaceRecognitionRecord record) {
        if (record == null || TextUtils.isEmpty(record.getImgPath())) return null;

        final MediaItem item = new MediaItem();
        item.setType(0);
        item.setPath(record.getImgPath());
        return item;
    }

    /**
     * Builds a new picker each time, showing year, month, day, hour and minute but not seconds.
     * The tapped label is passed to show, and the picker hands it back to onTimeSelect so the
     * handler can tell start from end. The dialog container is stretched full width and placed at
     * the bottom of the screen.
     */
    private void showTimePicker(View view) {
        timePickerView = new TimePickerBuilder(this, (date, view1) -> onTimeSelect(date, view1))
                .setTimeSelectChangeListener(date -> logTimeChanged(date))
                .setType(new boolean[] {true, true, true, true, true, false})
                .isDialog(true)
                .addOnCancelClickListener(view1 -> logCancelClick(view1))
                .setItemVisibleCount(7)
                .setLineSpacingMultiplier(3.0f)
                .isAlphaGradient(true)
                .setSubmitText(getString(R.string.activity_main_setting_btn_confirm))
                .setCancelText(getString(R.string.activity_main_setting_btn_cancel))
                .setLabel("", "", "", "", "", "")
                .build();
        Dialog mDialog = timePickerView.getDialog();

        if (mDialog != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            params.leftMargin = 0;
            params.rightMargin = 0;
            timePickerView.getDialogContainerLayout().setLayoutParams(params);
            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);    //修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);    //改成Bottom,底部显示
                dialogWindow.setDimAmount(0.3f);
            }
        }
        timePickerView.show(view);
    }

    private static void logCancelClick(View view) {
        Logger.withTag("pvTime").debug("onCancelClickListener");
    }

    private static void logTimeChanged(Date date) {
        Logger.withTag("pvTime").debug("onTimeSelectChanged");
    }

    /**
     * For the start time, the label shows the picked day at 00:00:00, while startTime keeps the
     * full picked instant. Picking 08:30 shows midnight, but the query starts at 08:30. For the
     * end time, the label and endTime both keep the picked minute.
     */
    private void onTimeSelect(Date date, View view) {
        if (view.getId() == R.id.tvStartTime) {
            mTvStartTime.setText(DateUtils.format(date, "yyyy-MM-dd 00:00:00"));
            startTime = date.getTime();
            Logger.withTag("pvTime").debug("onTimeSelect startTime= " + startTime);
        } else if (view.getId() == R.id.tvEndTime) {
            mTvEndTime.setText(DateUtils.format(date));
            endTime = date.getTime();
            Logger.withTag("pvTime").debug("onTimeSelect endTime= " + endTime);
        }
    }
}
