/*
 * Handles app self-update: it asks the server for a newer version, downloads the APK to a fixed
 * file and installs it without user interaction. Every outcome is reported only by posting
 * EventBus events for update info, download progress, finish, failure and install result, so a
 * subscriber such as UpdatePresenter must be registered to see it. setup(Context) must run before
 * checkVersion, which needs the API client it creates.
 */
package com.lantedor.android.tdxface.presenter;

import android.content.Context;
import android.content.Intent;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.lantedor.android.core.log.Logger;
import com.lantedor.android.core.thread.TaskExecutor;
import com.lantedor.android.core.util.AppContextHolder;
import com.lantedor.android.core.util.FileUtils;
import com.lantedor.android.tdxface.api.VersionApi;
import com.lantedor.android.tdxface.api.impl.VersionApiImpl;
import com.lantedor.android.tdxface.event.EvtDownloadFailure;
import com.lantedor.android.tdxface.event.EvtDownloadProgress;
import com.lantedor.android.tdxface.event.EvtInstallApk;
import com.lantedor.android.tdxface.event.EvtText;
import com.lantedor.android.tdxface.event.EvtUpdateInfo;
import com.lantedor.android.tdxface.http.callback.HttpCallback;
import com.lantedor.android.tdxface.mvp.NetworkContract;
import com.lantedor.android.tdxface.util.CustomSettings;
import com.lantedor.android.tdxface.util.DeviceUtils;
import com.lantedor.android.tdxface.util.PathManager;
import com.lantedor.android.tdxface.model.UpdateInfo;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UpdateBiz implements NetworkContract.NetworkView {

    /**
     * Created in setup(Context) and null until then.
     */
    private VersionApi apiClient;

    /**
     * Nothing to release; the presenter calls this during teardown.
     */
    @Override
    public void setup() {

    }

    @Override
    public void setup(Context context) {
        apiClient = new VersionApiImpl();
    }

    @Override
    public void downloadApk(final String url) {
        // A new client is built per download. The request runs asynchronously and both callbacks
        // run on an OkHttp worker thread, so every event below is posted from off the main thread.
        OkHttpClient client = new OkHttpClient();
        Call call = client.newCall(new Request.Builder().url(url).build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                EventBus.getDefault().post(new EvtDownloadFailure());
            }

            @Override
            public void onResponse(Call call, Response response) {
                InputStream is = null;
                byte[] buf = new byte[1024];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    // A non-success status is turned into an exception so the catch block reports
                    // it as a download failure.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Unexpected HTTP code " + response.code());
                    }
                    is = response.body().byteStream();
                    // contentLength() is -1 when the server sends no length; progress events are
                    // then skipped, but the download still completes.
                    long total = response.body().contentLength();
                    int sum = 0;
                    // Every download writes to the same file in the update directory, replacing
                    // any earlier copy.
                    final String fileSavePath = PathManager.getInstance().getUpdatePath() + File.separator + "tdxface.apk";
                    if (is != null) {
                        Logger.withTag("UpdateBiz").debug("downloadApk(), onResponse: 不为空", new Object[0]);
                        File file = new File(fileSavePath);
                        if (file.exists()) {
                            file.delete();
                        }
                        fos = new FileOutputStream(file);
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            sum += len;
                            if (total > 0) {
                                // Percentage of bytes received so far: for example, 512000 of
                                // 2048000 bytes gives 0.25 * 100 = 25. An event is posted after
                                // every chunk read, so the same value can repeat many times.
                                int progress = (int) (sum * 1.0 / total * 100);
                                // 下载中
                                EventBus.getDefault().post(new EvtDownloadProgress(progress, 100));
                            }
                        }
                    }
                    // Flushed and closed here so the file is complete before the finish event is
                    // posted; closing it again in the finally block is harmless.
                    if (fos != null) {
                        fos.flush();
                        fos.close();
                    }
                    // 下载完成
                    EventBus.getDefault().post(new EvtText(fileSavePath));
                    Logger.withTag("UpdateBiz").debug("downloadApk(), onResponse: EvtDownloadFinish", new Object[0]);
                } catch (Exception e) {
                    // 下载失败
                    EventBus.getDefault().post(new EvtDownloadFailure());
                    Logger.withTag("UpdateBiz").warn("downloadApk(), onResponse: EvtDownloadFailure");
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        });
    }

    /**
     * 版本检测更新
     */
    @Override
    public void checkVersion(String appId, String brand, int version) {
        // With upgrades turned off, a null update info is posted at once so listeners still get an
        // answer, and no request is made.
        if (CustomSettings.isCloseUpgrade()) {
            EventBus.getDefault().post(new EvtUpdateInfo(null));
            return;
        }

        // Removes any APK left from an earlier download before asking for a new version.
        String path = PathManager.getInstance().getUpdatePath() + File.separator + "tdxface.apk";
        FileUtils.deleteFile(path);

        // 判断版本
        String deviceKey = DeviceUtils.getDeviceKey();
        // Both outcomes post EvtUpdateInfo. A failure is logged and sent as null, the same as the
        // upgrades-closed case, so listeners cannot tell the two apart.
        apiClient.checkVersion(appId, brand, version, deviceKey, UpdateInfo.class, new HttpCallback<UpdateInfo>() {
            @Override
            public void onFailure(int httpCode, String errorCode, String msg) {
                Logger.withTag("UpdateBiz").error("checkVersion(), failure, httpCode=" + httpCode + " bizCode=" + errorCode + " msg=" + msg);
                EventBus.getDefault().post(new EvtUpdateInfo(null));
            }

            @Override
            public void onSuccess(String errorCode, UpdateInfo updateInfo) {
                EventBus.getDefault().post(new EvtUpdateInfo(updateInfo));
            }
        }, false);
    }

    @Override
    public void installApk(final String path) {
        // The install runs on the task executor, so the caller's thread is not blocked.
        TaskExecutor.execute(() -> installApkSilently(path));
    }

    private static void installApkSilently(String path) {
        boolean result = AppContextHolder.installAppSilent(FileUtils.toFile(path), "-r", false);
        // The result is posted whether it is true or false; the package-replaced broadcast follows
        // only on success.
        EventBus.getDefault().post(new EvtInstallApk(result));

        //静默安装成功
        if (result) {
            Logger.withTag("UpdateBiz").debug("installAppSilent(), install success", new Object[0]);
            // An implicit intent with only the action set and no package data.
            Intent newIntent = new Intent();
            newIntent.setAction(Intent.ACTION_PACKAGE_REPLACED);
            AppContextHolder.getContext().getApplicationContext().sendBroadcast(newIntent);
        }
    }

}
