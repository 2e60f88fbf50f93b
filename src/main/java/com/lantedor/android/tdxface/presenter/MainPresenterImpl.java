/*
 * Backs the main screen: it reconfigures Ethernet and Wi-Fi, registers faces with the face SDK and
 * the local cache, and reports recognition and registration results to a server. It publishes
 * person and feature counts, device id, IP and company details as EventBus events. Most public
 * entry points hand their work to TaskExecutor, and the private helpers then run there against the
 * network settings, the database caches and the face SDK. setup(Context) must run before the
 * network calls, because it builds the Ethernet and Wi-Fi helpers those paths use. Results go back
 * either as EventBus posts or as callback codes written to stored recognition records.
 */
package com.lantedor.android.tdxface.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import com.alibaba.fastjson.JSONObject;
import com.lantedor.android.core.thread.TaskExecutor;
import com.lantedor.android.core.log.Logger;
import com.lantedor.android.core.log.printer.LogManager;
import com.lantedor.android.core.util.DateUtils;
import com.lantedor.android.core.util.FileUtils;
import com.lantedor.android.core.util.GsonSpUtils;
import com.lantedor.android.core.util.Md5Util;
import com.lantedor.android.core.util.MessageUtils;
import com.lantedor.android.core.util.NetworkUtils2;
import com.lantedor.android.core.util.ShellUtils;
import com.lantedor.android.core.util.StringUtils2;
import com.lantedor.android.tdxface.util.ToastUtils;
import com.lantedor.android.tdxface.R;
import com.lantedor.android.tdxface.api.FaceEventApi;
import com.lantedor.android.tdxface.api.FaceRecordApi;
import com.lantedor.android.tdxface.api.impl.FaceEventApiImpl;
import com.lantedor.android.tdxface.api.impl.FaceRecordApiImpl;
import com.lantedor.android.tdxface.app.App;
import com.lantedor.android.tdxface.db.FaceInfo;
import com.lantedor.android.tdxface.db.FaceRecognitionRecord;
import com.lantedor.android.tdxface.db.PersonInfo;
import com.lantedor.android.tdxface.db.dao2.FaceInfoCache;
import com.lantedor.android.tdxface.db.dao2.FaceRecognitionRecordManager;
import com.lantedor.android.tdxface.db.dao2.PersonCache;
import com.lantedor.android.tdxface.event.EvtAddFeatureToLib;
import com.lantedor.android.tdxface.event.EvtCompanyInfo;
import com.lantedor.android.tdxface.event.EvtFeatureNum;
import com.lantedor.android.tdxface.event.EvtIp;
import com.lantedor.android.tdxface.event.EvtNetworkConfig;
import com.lantedor.android.tdxface.event.EvtNetworkStatus;
import com.lantedor.android.tdxface.event.EvtPersonNum;
import com.lantedor.android.tdxface.event.EvtSN;
import com.lantedor.android.tdxface.event.EvtWifiConfig;
import com.lantedor.android.tdxface.face2.FaceSdkHolder;
import com.lantedor.android.tdxface.http.callback.ForcedBooleanHttpCallback;
import com.lantedor.android.tdxface.http.callback.HttpCallback;
import com.lantedor.android.tdxface.http.callback.RawStringHttpCallback;
import com.lantedor.android.tdxface.model.CompanyInfo;
import com.lantedor.android.tdxface.model.DeviceConfig;
import com.lantedor.android.tdxface.network.NetworkMonitor;
import com.lantedor.android.tdxface.mvp.MainContract;
import com.lantedor.android.tdxface.recv.NetworkReceiver;
import com.lantedor.android.tdxface.util.DeviceUtils;
import com.lantedor.android.tdxface.util.EthernetSettings;
import com.lantedor.android.tdxface.util.PathManager;
import com.lantedor.android.tdxface.util.WifiConfigHelper;
import com.lantedor.android.tdxface.wifi.ConnectCallback;
import com.lantedor.android.tdxface.wifi.WifiConnector;
import com.lantedor.android.tdxface.wifi.WifiHelper;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 主页
 */
public class MainPresenterImpl implements MainContract.MainView {
    /**
     * Parses snapshot folder names written as eight-digit year, month and day; it is static, so
     * every presenter and every background task uses this one instance.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
    /**
     * Both API clients are built in setup and are also built on demand in the upload helpers while
     * still null, so uploads still work when setup did not create them.
     */
    private FaceEventApi faceApi;
    private FaceRecordApi faceRegisterApi;
    private Context context;
    private EthernetSettings settingsManager;
    private WifiConfigHelper networkStateManager;
    private WifiConnector wifiManager;

    public MainPresenterImpl() {
    }

    /**
     * Empty; only the Context overload does the setup work, so calling this one leaves every
     * helper field null.
     */
    @Override
    public void setup() {

    }

    @Override
    public void setup(final Context context) {
        // Keeps the application context, so the presenter holds no reference to the caller's
        // Activity; the toasts and helpers built below all use it.
        this.context = context.getApplicationContext();

        faceRegisterApi = new FaceRecordApiImpl();
        faceApi = new FaceEventApiImpl();

        settingsManager = new EthernetSettings(this.context);
        networkStateManager = new WifiConfigHelper(this.context);
        // WifiHelper is initialised first because the connector is handed this same WifiHelper
        // instance on the next line.
        WifiHelper.getInstance().init(this.context);
        wifiManager = WifiConnector.getInstance();
        wifiManager.init(this.context, WifiHelper.getInstance());

        // Announces the current network type once at start, so listeners have a status before any
        // change is reported.
        EventBus.getDefault().post(new EvtNetworkStatus(NetworkReceiver.getNetworkType(this.context)));

        //显示公司信息
        loadCompanyInfo();

    }

    /**
     * 配置以太网
     */
    @Override
    public void configureEthernet(final EvtNetworkConfig event) {
        // Hands the work to TaskExecutor so the caller returns at once; configureWifi does the
        // same, and its helper sleeps two seconds, which would otherwise stall the calling thread.
        TaskExecutor.execute(() -> {configureEthernet2(event);});
    }

    @Override
    public void configureWifi(final EvtWifiConfig event) {
        TaskExecutor.execute(() -> {configureWifi2(event);});
    }

    /**
     * 配置Wi-Fi
     */
    private void configureWifi2(EvtWifiConfig event) {
        // A null event returns before any interface is touched, so Ethernet stays as it was.
        if (event == null) {
            return;
        }

        try {
            final LogManager logger = Logger.withTag("MainBiz");

            logger.debug("configureWifi(), config=" + event.toString());

            //关闭以太网
            settingsManager.setEnabled(false);

            // Waits two seconds after disabling Ethernet before checking Wi-Fi; an interrupt only
            // ends the wait early, and the flow carries on.
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // When Wi-Fi is off, connecting is left to the openWifi callback, and handleWifiResult
            // connects only when the code is 3; any other code leaves Wi-Fi unconnected.
            if (!WifiHelper.getInstance().isWifiEnabled()) {
                WifiHelper.getInstance().openWifi(resultCode -> {
                    handleWifiResult(event, resultCode);
                });
            } else {
                connectWifi(event);
            }
        } catch (Throwable e) {
            // Any exception thrown by the steps above is logged and swallowed, so the background
            // task ends quietly.
            Logger.withTag("MainBiz").errorException(e, e.getMessage());
        }
    }

    /**
     * Wifi连接
     * @param event
     */
    private void connectWifi(EvtWifiConfig event) {
        // Connecting is asynchronous: IP settings are applied only inside onFinished, after the
        // connector reports a result.
        wifiManager.connect2(event.getSsid(), event.getPwd(), new ConnectCallback() {
            @Override
            public void onProgress(String ssid, int code) {

            }

            @Override
            public void onFinished(String wifiName, int result) {
                Logger.withTag("MainBiz").debug("connect(), ssid=" + wifiName + ", code=" + result);

                // Code 1 shows a password error and code 2 an address failure. Code 0 applies the
                // IP mode, where dhcpMod 0 means static and any other value means DHCP, and other
                // codes are ignored. The Ethernet path instead treats 2 as static.
                switch (result) {
                    case 1:
                        ToastUtils.show(context, App.getContext().getString(R.string.activity_main_wifi_pwd_error));
                        break;
                    case 2:
                        ToastUtils.show(context, App.getContext().getString(R.string.activity_main_get_ip_failed));
                        break;
                    case 0:
                        //连接成功后配置IP
                        if (event.getDhcpMod() == 0) {
                            networkStateManager.setStaticIp(event.getIp(), event.getGateway(), event.getDns(), event.getMask());
                        } else {
                            networkStateManager.enableDhcp();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }


    /**
     * 根据事件配置以太网
     * @param config
     */
    private void configureEthernet2(EvtNetworkConfig config) {
        // A null config returns before Ethernet is enabled.
        if (config == null) {
            return;
        }

        try {
            final LogManager logger = Logger.withTag("MainBiz");
            logger.debug("configureEthernet(), config=" + config.toString());

            //打开以太网
            settingsManager.setEnabled(true);
            //获取静态或者动态

            if (2 == config.getDhcpMod()) {
                //配置完成设置地址
                settingsManager.useStaticAddress2(config.getIp(), config.getGateway(), config.getDns(), config.getMask());
                // The static branch applies the address without checking the current mode, so it
                // runs again on every request with dhcpMod 2.
                MessageUtils.showMessage("configureEthernet useStaticAddress");
            } else {
                //当前如果连接为动态的以太网，就不再继续配置
                final boolean isDhcp = settingsManager.isDhcp();
                logger.debug("configureEthernet(), DHCP enable=" + isDhcp);
                // An interface already on DHCP returns before enableDhcp and before the message,
                // so only an actual switch to DHCP is announced.
                if (isDhcp) {
                    return;
                }

                //设置成获取动态IP地址
                settingsManager.enableDhcp();
                MessageUtils.showMessage("configureEthernet enableDhcp");
            }
        } catch (Throwable e) {
            Logger.withTag("MainBiz").errorException(e, e.getMessage());
        }
    }

    /**
     * 快照图片提交检测结果至服务端
     */
    @Override
    public void submitRecognition(long id, String faceToken, String name, String filePath, String location, Integer isHelmet, String remark) {
        // Nothing is reported without a face token or a configured callback URL; both checks run
        // on the caller's thread before any background work starts.
        if (TextUtils.isEmpty(faceToken)) {
            return;
        }

        if (TextUtils.isEmpty(DeviceUtils.getIdentifyCallbackUrl())) {
            return;
        }

        // filePath fills the first parameter of uploadRecognition, which yields the image URL and
        // MD5, and location fills its fifth, sent to the server as the url argument.
        TaskExecutor.execute(() -> uploadRecognition(filePath, id, faceToken, name, location, isHelmet, remark));
    }

    /**
     * 上传识别记录，并根据服务端返回更新记录的回调结果（1成功，2失败）。
     */
    private void uploadRecognition(String location, long id, String faceToken, String name, String url, Integer isHelmet, String remark) {
        String deviceId = DeviceUtils.getDeviceKey();
        String ip = NetworkUtils2.getIpAddress(true);
        String time = String.valueOf(System.currentTimeMillis());
        // An empty path sends empty strings for the URL and the MD5 instead of reading a file.
        String faceImgUrl = StringUtils2.isNotEmpty(location) ? PathManager.getInstance().toServerUrl(location) : "";
        String faceImgMD5 = StringUtils2.isNotEmpty(location) ? Md5Util.md5(FileUtils.toFile(location)) : "";
        // The stored record supplies the search and liveness scores; a missing record or a null
        // score sends null for that field.
        FaceRecognitionRecord record = FaceRecognitionRecordManager.getInstance().findById(id);

        String searchScore = null;
        String searchLiveScore = null;

        if (record != null && record.getSearchScore() != null) {
            searchScore = String.valueOf(record.getSearchScore());
        }

        if (record != null && record.getLivenessScore() != null) {
            searchLiveScore = String.valueOf(record.getLivenessScore());
        }

        // Built here when setup has not created it, so a presenter used without setup can still
        // report.
        if (faceApi == null) {
            faceApi = new FaceEventApiImpl();
        }

        faceApi.reportFaceEvent(deviceId, faceToken, time, name, faceImgUrl, faceImgMD5, url, ip, searchScore, searchLiveScore, isHelmet, remark, new RawStringHttpCallback(new HttpCallback<String>() {
            @Override
            public void onSuccess(String rawResponse, String data) {
                //未开启识别保存时，都认为是成功数据
                if (!DeviceUtils.isSaveIdentifyEnabled()) {
                    FaceRecognitionRecordManager.getInstance().updateCallbackResult(id, 1);
                    return;
                }

                // With saving enabled, an empty body counts as failure and stores code 2.
                if (TextUtils.isEmpty(data)) {
                    FaceRecognitionRecordManager.getInstance().updateCallbackResult(id, 2);
                    return;
                }

                //先按字符串判断 result 字段
                if (data.contains("{\"result\":")) {
                    // The text test only matches when result is the first key: a body starting
                    // {"result":1, stores 1, and {"result":0,... stores 2. Any other layout falls
                    // through to JSON parsing.
                    if (data.contains("{\"result\":1,")) {
                        FaceRecognitionRecordManager.getInstance().updateCallbackResult(id, 1);
                    } else {
                        FaceRecognitionRecordManager.getInstance().updateCallbackResult(id, 2);
                    }
                    return;
                }

                JSONObject resJson = JSONObject.parseObject(data);
                if (resJson == null) {
                    FaceRecognitionRecordManager.getInstance().updateCallbackResult(id, 2);
                    return;
                }

                Integer status = resJson.getInteger("result");
                String code = resJson.getString("code");
                // && binds tighter than ||, so success means either result equals 1 or code is
                // "000"; for example {"code":"000","result":0} still stores 1.
                if (status != null && status == 1 || "000".equals(code)) {
                    //更新回调结果（成功或者失败） 存入数据库更改回调成功状态
                    FaceRecognitionRecordManager.getInstance().updateCallbackResult(id, 1);
                } else {
                    FaceRecognitionRecordManager.getInstance().updateCallbackResult(id, 2);
                }
            }

            @Override
            public void onFailure(int httpCode, String errorCode, String errorMessage) {
                // A failed request mirrors onSuccess: code 2 only when saving is enabled,
                // otherwise the record is marked 1.
                if (DeviceUtils.isSaveIdentifyEnabled()) {
                    FaceRecognitionRecordManager.getInstance().updateCallbackResult(id, 2);
                } else {
                    FaceRecognitionRecordManager.getInstance().updateCallbackResult(id, 1);
                }
            }
        }), true);
    }

    /**
     * 保存快照注册图片到服务端
     */
    @Override
    public void registerPerson(PersonInfo person, String picPath, String remark) {
        // A null person or an empty path returns without any event, unlike the full-person case
        // below, which posts a failure.
        if (person == null || TextUtils.isEmpty(picPath)) {
            return;
        }

        //判断该人员的人脸数是否已达上限
        if (FaceInfoCache.getInstance().isPersonFull(person.getPersonId())) {
            // A person already at the face limit gets a failure event with the limit message, and
            // no face is extracted.
            EventBus.getDefault().post(new EvtAddFeatureToLib(false, App.getContext().getString(R.string.api_max_three_face_count)));
            return;
        }

        // Feature extraction, binding and saving run on TaskExecutor; the outcome arrives later as
        // EvtAddFeatureToLib.
        TaskExecutor.execute(() -> {registerFace(picPath, person);});
    }

    @Override
    public void setDeviceName(String deviceName) {
        NetworkMonitor.getInstance().setDeviceName(deviceName);
    }

    /**
     * 上传人脸注册信息
     */
    public void submitFaceRegister(String url, String name, String filePath, String faceToken, String ip) {
        // A registration is uploaded only with both a URL and a name; registerFace passes the
        // person id as the name.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (TextUtils.isEmpty(name)) {
            return;
        }

        TaskExecutor.execute(() -> {uploadFaceRegister(filePath, url, name, faceToken, ip);});
    }

    @Override
    public void syncTime() {
        // Reads the device's current IP and posts it as EvtIp; no time value is read or set here.
        String campusIp = NetworkUtils2.getIpAddress(true);
        EventBus.getDefault().post(new EvtIp(campusIp));
    }

    /**
     * 同步服务系统时间
     */
    @Override
    public void setSystemTime(final String dateString) {
        // dateString must hold epoch milliseconds; a non-numeric value throws
        // NumberFormatException, which is caught and printed, leaving the clock unchanged.
        try {
            SystemClock.setCurrentTimeMillis(Long.parseLong(dateString));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getDeviceId() {
        String sn = DeviceUtils.getDeviceKey();
        EventBus.getDefault().post(new EvtSN(sn));
    }

    /**
     * 根据特征ID号删除人脸库信息
     */
    @Override
    public void deleteFaces(String faceToken) {
        TaskExecutor.execute(() -> {deleteFaceFiles(faceToken);});
    }

    /**
     * 加载公司信息
     */
    @Override
    public void loadCompanyInfo() {
        DeviceConfig deviceConfig = DeviceUtils.getDeviceConfig();

        // Without a device config nothing is stored or posted, so the view keeps whatever company
        // details it already shows; preferences keep only the name and the logo.
        if (deviceConfig != null) {
            GsonSpUtils.putObject("sp_key_company_name", deviceConfig.getCompanyName());
            GsonSpUtils.putObject("sp_key_company_logo", deviceConfig.getLogo());

            CompanyInfo companyInfo = new CompanyInfo();
            companyInfo.setCompanyName(deviceConfig.getCompanyName());
            companyInfo.setCompanyIntro(deviceConfig.getIntro());
            companyInfo.setCompanyLogo(deviceConfig.getLogo());
            companyInfo.setCompanySlogan(deviceConfig.getSlogan());

            EventBus.getDefault().post(new EvtCompanyInfo(companyInfo));
        }
    }

    @Override
    public void loadDeviceList() {
        // Posts the number of cached persons as EvtPersonNum, while loadPersonList posts the
        // number of cached faces as EvtFeatureNum.
        long count = PersonCache.getInstance().count();
        EventBus.getDefault().post(new EvtPersonNum(count));
    }

    @Override
    public void loadPersonList() {
        long count = FaceInfoCache.getInstance().count();
        EventBus.getDefault().post(new EvtFeatureNum(count));
    }

    @Override
    public void deleteExpiredSnapshotsAsync() {
        TaskExecutor.execute(() -> {deleteExpiredSnapshots();});
    }

    private void handleWifiResult(EvtWifiConfig event, int result) {
        //打开Wi-Fi的结果为3时再连接
        if (3 == result) {
            connectWifi(event);
        }
    }

    /**
     * Each stage feeds the next: addFace yields success plus either a face token or an error
     * message, bindGroup takes that token, and saveFace stores it. The first stage that fails
     * supplies msg, and only a full pass leaves the flag true.
     */
    private void registerFace(String picPath, PersonInfo person) {
        boolean addWhiteSuccess = false;
        String msg = null;

        try {
            final Bitmap bitmap = BitmapFactory.decodeFile(picPath);
            //提取人脸特征
            Pair<Boolean, String> result = FaceSdkHolder.getInstance().addFace(bitmap);
            if (result.first) {
                //绑定组
                addWhiteSuccess = FaceSdkHolder.getInstance().bindGroup(result.second);
                if (addWhiteSuccess) {
                    FaceInfo faceInfo = new FaceInfo();
                    String personId = person.getPersonId();
                    faceInfo.setPersonId(personId);
                    faceInfo.setFaceToken(result.second);
                    faceInfo.setImgPath(picPath);

                    //保存到本地数据库
                    Pair<Boolean, String> pair = FaceInfoCache.getInstance().saveFace(faceInfo);
                    msg = pair.second;
                    if (pair.first) {
                        String url = DeviceUtils.getImgRegUrl();
                        //上传注册信息
                        FaceInfo info = FaceInfoCache.getInstance().getByFaceToken(result.second);
                        // The upload sends the stored face id, looked up by token after saving; if
                        // the lookup finds nothing, an empty string is sent.
                        String faceToken = (info == null) ? "" : info.getFaceId();
                        submitFaceRegister(url, personId, picPath, faceToken, NetworkUtils2.getIpAddress(true));
                        //把缓存刷到磁盘中
                        ShellUtils.execCommand("sync", false);
                    } else {
                        // A failed save clears the flag that bindGroup set, so the event reports
                        // failure with the message from saveFace.
                        addWhiteSuccess = false;
                    }
                } else {
                    msg = App.getContext().getString(R.string.api_bind_group_failed);
                }
            } else {
                msg = result.second;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Posted on every path, including after a caught exception, with whatever flag and message
        // were reached by then; msg can then be null.
        EventBus.getDefault().post(new EvtAddFeatureToLib(addWhiteSuccess, msg));
    }


    private void uploadFaceRegister(String filePath, String url, String name, String faceToken, String ip) {
        String faceImgUrl = null;
        String faceImgMD5 = null;
        // A blank path sends null for the URL and the MD5, where uploadRecognition sends empty
        // strings.
        if (StringUtils2.isNotBlank(filePath)) {
            faceImgUrl = PathManager.getInstance().toServerUrl(filePath);
            faceImgMD5 = Md5Util.md5(FileUtils.toFile(filePath));
        }

        String deviceId = DeviceUtils.getDeviceKey();
        String time = String.valueOf(System.currentTimeMillis());

        if (faceRegisterApi == null) {
            faceRegisterApi = new FaceRecordApiImpl();
        }

        // The result is only logged, so no record or event shows a failed registration upload.
        faceRegisterApi.reportFaceRecord(url, deviceId, name, time, faceImgUrl, faceImgMD5, faceToken, ip,
                new ForcedBooleanHttpCallback(new HttpCallback<Boolean>() {
                    @Override
                    public void onSuccess(String rawResponse, Boolean data) {
                        Logger.withTag("MainBiz").debug("faceReg() success, result=" + data);
                    }

                    @Override
                    public void onFailure(int httpCode, String errorCode, String errorMessage) {
                        Logger.withTag("MainBiz").debug("faceReg(), failure, httpCode=" + httpCode + " bizCode=" + errorCode + " msg=" + errorMessage);
                    }
                }));
    }

    /**
     * 判断文件日期是否过期
     *
     * @param file
     * @return boolean
     */
    private static boolean isExpiredDir(File file) {
        final String dirName = file.getName();
        Date date = DateUtils.parse(dirName, dateFormat);
        // The span between now and the folder's date is counted in units of 86400000 ms, one day;
        // a span of 1 or more marks the folder for deletion.
        long differDay = DateUtils.getTimeSpan(DateUtils.currentDate(), date, 86400000);
        Logger.withTag("MainBiz").debug("dirName: %s ,timeSpan: %d", dirName, differDay);
        return differDay >= 1;
    }

    /***
     * 删除人脸特征和人脸库记录
     */
    private static void deleteFaceFiles(String faceToken) {
        // The token is removed before the face; both calls go to the face SDK holder, and this
        // method leaves the local FaceInfo cache as it is.
        FaceSdkHolder.getInstance().removeToken(faceToken);
        FaceSdkHolder.getInstance().removeFace(faceToken);
    }

    /**
     * 删除过期快照图片
     */
    private synchronized void deleteExpiredSnapshots() {
        // The method is synchronized on the presenter, so two queued requests never scan and
        // delete the snapshot folder at the same time.
        try {
            final File path = new File(PathManager.getInstance().getSnapshotPath());
            // Every entry in the snapshot folder is tested with isExpiredDir; a failure while
            // deleting is caught below, printed and logged.
            FileUtils.deleteFiles(path.getPath(), file -> isExpiredDir(file));
        } catch (Exception e) {
            e.printStackTrace();
            Logger.withTag("MainBiz").errorException(e, "delExpiredSnapshot error");
        }
    }

}
