/*
 * Runs a maintenance loop on the IntentService worker thread, with a 60-second sleep between
 * passes. Each pass sends a status heartbeat, prunes expired person data and posts count events,
 * and deletes dated snapshot folders past the retention setting. It also queues recent recognition
 * records for upload, reboots in the 4 o'clock hour when due, and turns on the white LED during
 * light time. A static stopped flag controls the loop: start clears it before starting the service
 * and stop sets it, so the loop ends after its current pass and sleep.
 */
package com.lantedor.android.tdxface.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.lantedor.android.core.log.Logger;
import com.lantedor.android.core.util.AppContextHolder;
import com.lantedor.android.core.util.Base64Utils;
import com.lantedor.android.core.util.DateUtils;
import com.lantedor.android.core.util.FileUtils;
import com.lantedor.android.core.util.GsonSpUtils;
import com.lantedor.android.core.util.NetworkUtils2;
import com.lantedor.android.core.util.StringUtils2;
import com.lantedor.android.tdxface.api.DeviceApi;
import com.lantedor.android.tdxface.api.impl.DeviceApiImpl;
import com.lantedor.android.tdxface.db.FaceRecognitionRecord;
import com.lantedor.android.tdxface.db.dao2.FaceInfoCache;
import com.lantedor.android.tdxface.db.dao2.FaceRecognitionRecordManager;
import com.lantedor.android.tdxface.db.dao2.PersonCache;
import com.lantedor.android.tdxface.event.EvtFeatureNum;
import com.lantedor.android.tdxface.event.EvtPersonNum;
import com.lantedor.android.tdxface.device.DeviceFactory;
import com.lantedor.android.tdxface.http.callback.ForcedBooleanHttpCallback;
import com.lantedor.android.tdxface.http.callback.HttpCallback;
import com.lantedor.android.tdxface.identify.IdentifyTaskManager;
import com.lantedor.android.tdxface.util.CustomSettings;
import com.lantedor.android.tdxface.util.DeviceUtils;
import com.lantedor.android.tdxface.util.PathManager;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HeartbeatService extends IntentService {
    private DeviceApi heartbeatApi;
    /**
     * Snapshot folder names are parsed with this pattern, so a name of eight digits for year,
     * month and day is read as that date.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
    /**
     * Static so that the static start and stop methods can control the loop of the running
     * instance.
     */
    private static boolean stopped = false;
    private String deviceId;
    private String networkAddress;
    private String appVersion;

    public HeartbeatService() {
        super("HeartbeatService");
        init();
    }

    public HeartbeatService(String name) {
        super(name);
        init();
    }

    /**
     * Device key, IP address and version are captured once per instance; networkAddress keeps this
     * constructor-time IP for uploads, while sendHeartbeat fetches a fresh IP on each call.
     */
    private void init() {
        heartbeatApi = new DeviceApiImpl();
        deviceId = DeviceUtils.getDeviceKey();
        networkAddress = NetworkUtils2.getIpAddress(true);
        appVersion = AppContextHolder.getVersionName();
    }

    public static void start(Context context) {
        stopped = false;
        context.startService(new Intent(context.getApplicationContext(), HeartbeatService.class));
    }

    private void deleteExpiredSnapshots(String path) {
        try {
            // Any exception thrown while testing or deleting entries is logged and does not stop
            // the heartbeat loop.
            FileUtils.deleteFiles(path, file -> isExpired(file));
        } catch (Exception e) {
            Logger.withTag("HeartbeatService").logException(e, "delExpiredSnapshot: " + path + " error");
        }
    }

    private static boolean isExpired(File file) {
        String name = file.getName();
        Date target = DateUtils.parse(name, dateFormat);
        // The span is counted in units of 86,400,000 ms (whole days) between now and the folder
        // date; with a 7-day setting, a folder whose span is 7 or more is deleted and one with a
        // span of 6 is kept.
        long timeSpan = DateUtils.getTimeSpan(DateUtils.currentDate(), target, 86400000);
        Integer recordSaveDays = CustomSettings.getRecordSaveDays();
        Logger.withTag("HeartbeatService").debug("dirName: %s ,timeSpan: %d ,saveDays: %d", name, timeSpan, recordSaveDays);
        return timeSpan >= recordSaveDays;
    }

    private void takeSnapshot() {
        // The LED is switched on only during the configured light time; outside it nothing
        // happens.
        if (!DeviceUtils.isOnLightTime()) {
            return;
        }
        DeviceFactory.getInstance().enableWhiteLed();
    }

    public static void stop(Context context) {
        stopped = true;
        context.stopService(new Intent(context.getApplicationContext(), HeartbeatService.class));
    }

    private void rebootIfNeeded() {
        final Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        long lastRebootTimestamp = (long) GsonSpUtils.getObject("_reboot_time", 0L);
        long currentTimestamp = DateUtils.now();
        // at most one reboot every two hours
        boolean needReboot = lastRebootTimestamp == 0 || currentTimestamp - lastRebootTimestamp > 7200000L;
        // Passes come about once a minute, so without the two-hour guard every pass in the 4
        // o'clock hour would reboot; with it, the first pass at 4:00 reboots and stores the time,
        // and later passes that hour see under two hours elapsed.
        if (hour == 4 && needReboot) {
            // The time is stored before rebooting so it is still there after the restart.
            GsonSpUtils.putObject("_reboot_time", DateUtils.now());
            com.lantedor.android.core.util.DeviceUtils.reboot("HeartbeatService");
        }
    }

    private void sendHeartbeat() {
        String heartbeatUrl = DeviceUtils.getHeartbeatUrl();
        // No heartbeat is sent until a heartbeat URL is configured.
        if (StringUtils2.isBlank(heartbeatUrl)) {
            return;
        }

        String startTimestamp = String.valueOf(DateUtils.now());
        String ip = NetworkUtils2.getIpAddress(true);
        // The counts are sent as strings, and the callback only logs the outcome, so a failed
        // report is not retried until the next pass.
        String personNum = PersonCache.getInstance().count() + "";
        String featureNum = FaceInfoCache.getInstance().count() + "";
        heartbeatApi.reportStatistics(
                heartbeatUrl,
                deviceId,
                startTimestamp,
                ip,
                personNum,
                featureNum,
                appVersion,
                new ForcedBooleanHttpCallback(new HttpCallback<Boolean>() {
                    @Override
                    public void onSuccess(String json, Boolean data) {
                        Logger.withTag("HeartbeatService").debug("heartbeat() success, result=" + data);
                    }

                    @Override
                    public void onFailure(int httpCode, String bizCode, String message) {
                        Logger.withTag("HeartbeatService").debug("heartbeat(), failure, httpCode=" + httpCode + " bizCode=" + bizCode + " msg=" + message);
                    }
                }));
    }

    private void deleteExpiredDirs() {
        deleteExpiredSnapshots(PathManager.getInstance().getSnapshotPath());
        deleteExpiredSnapshots(PathManager.getInstance().getSnapshotIdcardPath());
        deleteExpiredSnapshots(PathManager.getInstance().getSnapshotStrangerPath());
        deleteExpiredSnapshots(PathManager.getInstance().getSnapshotQrcodePath());
    }

    private void resetTemperatureRecords() {
        //删除该删的
        PersonCache.getInstance().deleteExpired();
        //更新人员数量
        EventBus.getDefault().post(new EvtPersonNum(0L));
        //更新特征数量
        EventBus.getDefault().post(new EvtFeatureNum(0L));
    }

    private void uploadFaceRecords() {
        if (!DeviceUtils.isSaveIdentifyEnabled()) {
            return;
        }
        // Each record is queued with its id, person, time, type, attachment, mask and temperature;
        // a record with an image path also carries the image as base64 and its server URL, and one
        // without sends both as null.
        List<FaceRecognitionRecord> records = FaceRecognitionRecordManager.getInstance().listRecentRecords(7, 10);
        if (records != null && records.size() > 0) {
            for (FaceRecognitionRecord record : records) {
                String imgUrl = null;
                String base64Image = null;
                if (StringUtils2.isNotEmpty(record.getImgPath())) {
                    byte[] bytes = FileUtils.readBytes(record.getImgPath());
                    base64Image = Base64Utils.encode(bytes);
                    imgUrl = PathManager.getInstance().toServerUrl(record.getImgPath());
                }
                String temperature = record.getTemperature();
                IdentifyTaskManager.getInstance().addTask(
                        record.getId(),
                        deviceId,
                        record.getPersonId(),
                        String.valueOf(record.getCreateTime()),
                        record.getType(),
                        imgUrl,
                        base64Image,
                        record.getAttach(),
                        networkAddress,
                        record.getMask(),
                        temperature
                );
            }
            // The task manager is started once, after all records are queued, and only when there
            // was at least one record.
            IdentifyTaskManager.getInstance().start();
        }
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // Within a pass the heartbeat goes first and the reboot check comes near the end, so a 4
        // o'clock reboot follows that pass's upload queuing.
        while (!stopped) {
            sendHeartbeat();
            resetTemperatureRecords();
            deleteExpiredDirs();
            uploadFaceRecords();
            rebootIfNeeded();
            takeSnapshot();
            try {
                Thread.sleep(60000L);
            } catch (InterruptedException e) {
                // An interrupted sleep is only printed, and the loop goes straight to the next
                // pass while stopped is still false.
                e.printStackTrace();
            }
        }
    }
}
