/*
 * Application entry point that prepares the face terminal's shared state and modules. onCreate
 * stores the static instance, context and main-thread Handler, sets up preferences, locale and an
 * activity counter, and runs initModules only when storage is mounted. initModules is a one-shot
 * sequence guarded by the initialized flag and a main-process check. It creates folders, starts
 * logging and both crash reporters, then HTTP, database, device profile, network monitor and sound
 * player, and finally logs the loaded configs. Both crash paths end in the same shutdown: devices
 * off, server and keep-alive services stopped, and a restart scheduled.
 */
package com.lantedor.android.tdxface.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.tencent.bugly.crashreport.CrashReport;
import com.lantedor.android.core.andserver.TdxAndServer;
import com.lantedor.android.core.http.HttpManager;
import com.lantedor.android.core.log.Logger;
import com.lantedor.android.core.util.AppContextHolder;
import com.lantedor.android.core.util.SessionStore;
import com.lantedor.android.core.util.CrashUtils;
import com.lantedor.android.core.util.GsonSpUtils;
import com.lantedor.android.core.util.JsonUtils;
import com.lantedor.android.core.util.LocaleUtils;
import com.lantedor.android.core.util.ProcessUtils;
import com.lantedor.android.core.util.ServiceUtils;
import com.lantedor.android.core.util.StorageUtils;
import com.lantedor.android.tdxface.alive.AliveService;
import com.lantedor.android.tdxface.db.DatabaseManager;
import com.lantedor.android.tdxface.device.DeviceFactory;
import com.lantedor.android.tdxface.network.NetworkMonitor;
import com.lantedor.android.tdxface.sound.SoundPlayerHolder;
import com.lantedor.android.tdxface.util.AlarmUtils;
import com.lantedor.android.tdxface.util.DeviceUtils;
import com.lantedor.android.tdxface.util.PathManager;
import com.yanzhenjie.andserver.util.IOUtils;

import java.util.Locale;
import java.util.Map;

public class App extends Application {

    /**
     * Set in onCreate; getContext throws if called before onCreate assigns appContext, and
     * getInstance and getHandler return null until then.
     */
    private static App app;
    private static Context appContext;
    private static Handler mainHandler;
    /**
     * When true, the last started activity stopping triggers AppContextHolder.onAppBackground;
     * defaults to true.
     */
    private boolean flushOnBackground = true;

    /**
     * Runs at most once per process, and secondary processes skip it entirely. The flag is set
     * before any step, so a step that throws is not retried by a later call. Order matters here:
     * initSoundConfig sets DeviceProfile.model before SoundPlayerHolder.getInstance builds the
     * SoundPoolPlayer, whose constructor picks its volume from that model.
     */
    public static void initModules() {
        if (!initialized && ProcessUtils.isMainProcess(app)) {

            initialized = true;

            createFolders();

            // Logger is configured before either crash handler is installed, since both handlers
            // write to it.
            initLogger();

            initCrashReport();

            initBugly();

            HttpManager.getInstance().init(app, null);

            DatabaseManager.getInstance().init(app);

            DeviceUtils.getDeviceKey();

            initSoundConfig();

            NetworkMonitor.getInstance().init(app);

            // Forces the sound player to be built now, after the device profile is applied, rather
            // than on first playback.
            SoundPlayerHolder.getInstance();

            logConfig();
        }
    }

    /**
     * Shared crash shutdown called by CrashUtils. It logs the crash type, switches all devices
     * off, stops the embedded server and keep-alive service, then schedules a restart 30000 ms (30
     * s) later through AlarmUtils. Both Bugly callbacks in initBugly repeat the same steps.
     */
    private static void handleCrash(String crashType, Throwable throwable) {
        Logger.withTag("APP").error(crashType);
        DeviceFactory.getInstance().allOff();
        ServiceUtils.stopService2(TdxAndServer.class);
        AliveService.stop(app);
        Logger.withTag("APP").error("restartApp from CrashUtils");
        AlarmUtils.scheduleRestartAfter(appContext, 30000);
    }

    /**
     * Starts the embedded web server and the keep-alive service; the web directory path is put
     * into SessionStore under "web" before the server is started.
     */
    public static void startServices() {
        SessionStore.getInstance().put("web", PathManager.getInstance().getWebDirPath());
        ServiceUtils.startService2(TdxAndServer.class);

        AliveService.start(app);
    }

    public static Context getContext() {
        return appContext.getApplicationContext();
    }

    public static Handler getHandler() {
        return mainHandler;
    }

    public static App getInstance() {
        return app;
    }

    /**
     * File logs are written under the web directory, the same path startServices publishes for the
     * web server.
     */
    private static void initLogger() {
        Logger.init("tdxface");
        Logger.setFileOnly(false);
        Logger.enableFileLog(true, PathManager.getInstance().getWebDirPath());
        Logger.withTag("APP").info("init app");
    }

    /**
     * Dumps each config object from DeviceUtils as JSON between banner lines, then the SD card
     * space and both locales.
     */
    private static void logConfig() {
        Logger.withTag("APP").info("==========ServerConfig==========");
        Logger.withTag("APP").info(JsonUtils.toJson(DeviceUtils.getServerConfig()));

        Logger.withTag("APP").info("==========DeviceConfig==========");
        Logger.withTag("APP").info(JsonUtils.toJson(DeviceUtils.getDeviceConfig()));

        Logger.withTag("APP").info("==========IdentifyModelConfig==========");
        Logger.withTag("APP").info(JsonUtils.toJson(DeviceUtils.getIdentifyModelConfig()));

        Logger.withTag("APP").info("==========TemperatureConfig==========");
        Logger.withTag("APP").info(JsonUtils.toJson(DeviceUtils.getTemperatureConfig()));

        Logger.withTag("APP").info("==========MaskConfig==========");
        Logger.withTag("APP").info(JsonUtils.toJson(DeviceUtils.getMaskConfig()));

        Logger.withTag("APP").info("==========AdConfig==========");
        Logger.withTag("APP").info(JsonUtils.toJson(DeviceUtils.getAdConfig()));

        Logger.withTag("APP").info("==========SdCardSpace==========");
        // Bytes to MB by truncating integer division: 5,368,709,120 / 1024 / 1024 = 5120, while
        // 1,048,575 bytes logs as 0 MB.
        long sdcSpace = StorageUtils.getSdCardSpace() / 1024 / 1024;
        Logger.withTag("APP").info("SD Card: " + sdcSpace + " MB");
        Logger.withTag("APP").info("==============================");

        Locale locale = DeviceUtils.getLocale();
        // Locales are logged as language$country, for example zh$CN. The first value is the one
        // currently in use; the stored profile locale logs as "unset" when absent.
        String profileLocale = locale != null ? locale.getLanguage() + "$" + locale.getCountry() : "unset";
        Logger.withTag("APP").info("initLanguage -> %s, %s",
                LocaleUtils.getCurrentLocale().getLanguage() + "$" + LocaleUtils.getCurrentLocale().getCountry(),
                profileLocale);
    }

    private static void initCrashReport() {
        // CrashUtils gets the crash folder and forwards each crash it reports to handleCrash.
        CrashUtils.init(PathManager.getInstance().getCrashPath(), (crashInfo, e) -> handleCrash(crashInfo, e));
    }

    /**
     * Both Bugly hooks run the same shutdown as handleCrash and return null, so they add no extra
     * data to the report.
     */
    private static void initBugly() {

        // 配置bugly
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(appContext);
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public Map<String, String> onCrashHandleStart(
                    int crashType, String errorType, String errorMessage, String errorStack) {
                StringBuilder crashInfo = new StringBuilder();
                crashInfo.append("onCrashHandleStart(), ")
                        .append("crashType=").append(crashType)
                        .append(",errorType=").append(errorType)
                        .append(",errorMessage=").append(errorMessage)
                        .append(",errorStack=").append(errorStack);
                Logger.withTag("APP").error(crashInfo.toString());
                DeviceFactory.getInstance().allOff();
                ServiceUtils.stopService2(TdxAndServer.class);
                AliveService.stop(App.app);
                AlarmUtils.scheduleRestartAfter(appContext, 30000);
                return null;
            }

            @Override
            public byte[] onCrashHandleStart2GetExtraDatas(
                    int crashType, String errorType, String errorMessage, String errorStack) {
                StringBuilder crashInfo = new StringBuilder();
                crashInfo.append("onCrashHandleStart2GetExtraDatas(), ")
                        .append("crashType=").append(crashType)
                        .append(",errorType=").append(errorType)
                        .append(",errorMessage=").append(errorMessage)
                        .append(",errorStack=").append(errorStack);
                Logger.withTag("APP").error(crashInfo.toString());
                DeviceFactory.getInstance().allOff();
                ServiceUtils.stopService2(TdxAndServer.class);
                AliveService.stop(App.app);
                AlarmUtils.scheduleRestartAfter(appContext, 30000);
                return null;
            }
        });

        CrashReport.initCrashReport(app.getApplicationContext(), strategy);

        // 捕获Native Crash
        CrashReport.setHandleNativeCrashInJava(true);

        // 上报用户deviceKey
        CrashReport.putUserData(app.getApplicationContext(), "deviceKey", DeviceUtils.getDeviceKey());
    }

    /**
     * A stored locale takes precedence; with none stored, the system locale is used.
     */
    private static void initLocale() {
        Locale locale = DeviceUtils.getLocale();
        if (null == locale) {
            LocaleUtils.useSystemLocale();
        } else {
            LocaleUtils.setLocale(locale, "", false);
        }
    }

    private static void createFolders() {
        IOUtils.createFolder(PathManager.getInstance().getApkImgsPath());
        IOUtils.createFolder(PathManager.getInstance().getSnapshotPath());
        IOUtils.createFolder(PathManager.getInstance().getSmdtPath());
        IOUtils.createFolder(PathManager.getInstance().getUpdatePath());
        IOUtils.createFolder(PathManager.getInstance().getLicensePath());
    }

    /**
     * Applies the hardware profile first, so DeviceFactory.init runs with DeviceProfile already
     * set. With the fixed index 5 only applySmdt runs; indices 0 to 4 select the other profiles,
     * and any other value leaves DeviceProfile at its defaults.
     */
    private static void initSoundConfig() {
        // the device profile index is fixed in code
        switch (5) {
            case 0:
                DeviceProfile.applyZh500();
                break;
            case 1:
                DeviceProfile.applyWislinkV28();
                break;
            case 2:
                DeviceProfile.applyUniubi();
                break;
            case 3:
                DeviceProfile.applyYs();
                break;
            case 4:
                DeviceProfile.applyYsYz();
                break;
            case 5:
                DeviceProfile.applySmdt();
                break;
            default:
                break;
        }

        DeviceFactory.getInstance().init();
    }

    /**
     * Counts activities that are started but not yet stopped. Example: A starts (1), B starts (2),
     * A stops (1), B stops (0). Only that last stop calls onAppBackground, and only if
     * flushOnBackground is still true. This is registered in onCreate even when storage is
     * unmounted.
     */
    private void registerLifecycle() {
        app.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            int startedCount = 0;

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedCount += 1;
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedCount -= 1;
                if (startedCount == 0 && App.this.isFlushOnBackground()) {
                    AppContextHolder.onAppBackground();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    public void setFlushOnBackground(boolean flushOnBackground) {
        this.flushOnBackground = flushOnBackground;
    }

    public boolean isFlushOnBackground() {
        return flushOnBackground;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Statics are assigned first because everything after, including initModules, reads app
        // and appContext.
        app = this;
        appContext = this;
        // Created on the main thread inside onCreate, so it posts to the main looper.
        mainHandler = new Handler();
        GsonSpUtils.init(app, "tdxface");
        initLocale();
        registerLifecycle();

        // Without mounted storage, modules stay uninitialized and the initialized flag stays
        // false.
        if (StorageUtils.isMounted()) {
            initModules();
        }
    }

    /**
     * Guards initModules so its body runs once per process.
     */
    private static boolean initialized;
}
