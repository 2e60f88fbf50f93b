/*
 * Drives a Wi-Fi connection attempt for a given SSID and password and reports progress steps and a
 * numeric result to a ConnectCallback. connect2 hands the work to TaskExecutor. That task checks
 * for an existing matching connection, then builds and connects a configuration from the scan
 * result. From there, a broadcast receiver registered in init follows supplicant and connectivity
 * changes, and a Handler timeout covers stalls. The fields credentials, connecting and callback
 * describe the current attempt. notifyResult reports once and clears them, and init must run
 * before connect2.
 */
package com.lantedor.android.tdxface.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.TextUtils;

import com.lantedor.android.core.log.Logger;
import com.lantedor.android.core.thread.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

public class WifiConnector {
    /**
     * The instance is created when getInstance first loads this holder class, and the JVM's
     * class-initialisation locking makes that creation happen once.
     */
    private static class InstanceHolder {
        static WifiConnector instance = new WifiConnector();
    }

    private enum ConnectType{
        CT_CONFIG_HISTORY,  //配置历史记录
        CT_INPUT_PWD,       //输入密码
        CT_LOCAL_PWD,       //本地配置密码
        CT_DB_PWD           //本地数据库密码
    }

    /**
     * The timeout Runnable is built once, so removeCallbacks in stopOvertimeCheck can find and
     * cancel the same instance that postDelayed scheduled.
     */
    private WifiConnector(){
        overtimeTask = () -> {
            onOvertime();
        };
    }

    /**
     * 单例
     */
    public static WifiConnector getInstance(){
        return InstanceHolder.instance;
    }

    Context context;
    WifiHelper wifiAdapter;
    /**
     * Codes set in this class: 0 success, 1 authentication failure, 2 lost or not in scan results,
     * 4 empty SSID, 5 timeout, 6 no usable password.
     */
    int resultCode = 1; //0=成功，1=身份验证失败，2=连接失败
    /**
     * Non-null only while an attempt is open; notifyResult sets it to null after reporting.
     */
    WifiPassword credentials;//凭证信息
    WifiConfiguration configuration;
    // Tracks if a request to connect has been sent for this connection
    boolean connecting;
    /**
     * After init this is an empty list; it is only cleared and checked for size, and
     * connectWithInputPassword reports code 6 when it is empty.
     */
    List<String> candidates; //候补密码列表
    // Tracks the methods to connect
    ConnectType connectType = ConnectType.CT_CONFIG_HISTORY;
    ConnectCallback callback;

    /**
     * Broadcasts arrive on the main thread. Of the four registered actions, only connectivity and
     * supplicant-state changes are handled; the others are ignored.
     */
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
                if(!WifiStateChecker.isWifiEnabled(context) || !WifiStateChecker.isWifiConnected(context)){
                    return;
                }
                stopOvertimeCheck();    //关闭超时检测
                Logger.withTag("WifiConnect").debug(describeSource(connectType)+ "WiFi State = 已连接", new Object[0]);
                if(connecting && credentials != null) {
                    // A connection to a different SSID gives code 2. If the connection info or
                    // adapter is missing, the attempt counts as success: for example, target "Lab"
                    // while connected to "Guest" gives 2, and an unknown current SSID gives 0.
                    if (!TextUtils.isEmpty(credentials.getSsid()) && (wifiAdapter != null) && wifiAdapter.getConnectionInfo() != null &&
                            !WifiUtils.ssidMatches(credentials.getSsid(), WifiUtils.stripQuotes(wifiAdapter.getConnectionInfo().getSSID()))) {
                        resultCode = 2;
                    } else {
                        resultCode = 0;
                    }
                    notifyResult(resultCode);
                }
            }else if(intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)){
                // Supplicant events outside an open attempt are ignored.
                if(!connecting) return;

                SupplicantState supl_state = (SupplicantState) intent
                        .getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                DetailedState detailState = WifiInfo.getDetailedStateOf(supl_state);
                handleDetailedState(detailState);

                // The error extra is absent on most state changes, so -1 is used as the default.
                int supl_error = intent.getIntExtra(
                        WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
                // Only a history-based attempt falls back to the input password. For other sources
                // this branch stops the timer and reports the failure.
                if (supl_error == WifiManager.ERROR_AUTHENTICATING) {
                    resultCode = 1;//1=密码错误
                    Logger.withTag("WifiConnect").debug(
                            describeSource(connectType)
                                    + "WiFi State = 验证身份失败"
                                    + ((credentials != null && !TextUtils.isEmpty(credentials.getPassword()))?
                                            " pwd=******": ""), new Object[0]);
                    stopOvertimeCheck();
                    switch (connectType) {
                        case CT_CONFIG_HISTORY:
                            connectWithInputPassword();
                            break;
                        default:
                            notifyResult(resultCode);
                            break;
                    }
                }
            }
        }
    };
    /**
     * new Handler() binds to the Looper of the thread that first calls getInstance, so that thread
     * must have a Looper, and onOvertime runs there.
     */
    Handler handler = new Handler();
    Runnable overtimeTask;

    /**
     * Builds the log prefix naming the password source and the target SSID, with a trailing space.
     */
    private String describeSource(ConnectType type){
        String info = "";
        switch (type){
            case CT_CONFIG_HISTORY:
                info = "连接来自历史记录 " + ((credentials == null)? "" : credentials.getSsid());
                break;
            case CT_INPUT_PWD:
                info = "连接来自输入密码 " + ((credentials == null)? "" : credentials.getSsid());
                break;
            case CT_LOCAL_PWD:
                info = "连接来自配置文件密码 " + ((credentials == null)? "" : credentials.getSsid());
                break;
            case CT_DB_PWD:
                info = "连接来自数据库密码 " + ((credentials == null)? "" : credentials.getSsid());
                break;
            default:
                info = "连接来自未知 " + ((credentials == null)? "" : credentials.getSsid());
                break;
        }
        return info + " ";
    }

    /**
     * Reports at most once per attempt: it clears connecting and credentials, so later calls do
     * nothing until a new attempt sets them again. It does not cancel the timeout, but a timeout
     * firing afterwards finds connecting false and reports nothing.
     */
    private synchronized void notifyResult(int result) {
        if(connecting && credentials != null) {
            if(!TextUtils.isEmpty(credentials.getSsid())) {
                switch (result) {
                    case 0:
                        Logger.withTag("WifiConnect").debug("连接 " + credentials.getSsid() + " 成功", new Object[0]);
                        break;

                    case 1:
                        Logger.withTag("WifiConnect").debug("连接 " + credentials.getSsid() + " 失败(身份验证错误)", new Object[0]);
                        break;

                    case 2:
                        Logger.withTag("WifiConnect").debug("连接 " + credentials.getSsid() + " 失败(连接丢失)", new Object[0]);
                        break;

                    case 3:
                        Logger.withTag("WifiConnect").debug("连接 " + credentials.getSsid()  + " 失败(本地无可用激活配置)", new Object[0]);
                        break;

                    case 4:
                        Logger.withTag("WifiConnect").debug("连接 " + credentials.getSsid()  + " 失败(本地无连接配置)", new Object[0]);
                        break;

                    case 5:
                        Logger.withTag("WifiConnect").debug("连接 " + credentials.getSsid()  + " 失败(连接超时)", new Object[0]);
                        break;

                    case 6:
                        Logger.withTag("WifiConnect").debug("连接 " + credentials.getSsid()  + " 失败(没有有效的密码)", new Object[0]);
                        break;

                    default:
                        Logger.withTag("WifiConnect").debug("连接 " + credentials.getSsid()  + " 失败", new Object[0]);
                }
            }
            // The SSID is copied before credentials is cleared, because the callback lambda runs
            // later on TaskExecutor.
            String ssid = credentials.getSsid();
            connecting = false;
            credentials = null;
            configuration = null;
            TaskExecutor.execute(()->finishCallback(ssid, result));
        }
    }

    /**
     * Maps supplicant states to progress steps: CONNECTING is step 0, AUTHENTICATING is step 1 and
     * restarts the 25-second timeout, and OBTAINING_IPADDR is step 2 with a 40-second timeout.
     * Other states are only logged.
     */
    private void handleDetailedState(DetailedState state){
        if(state == DetailedState.CONNECTING){
            Logger.withTag("WifiConnect").debug(describeSource(connectType)+ "WiFi State = 正在连接", new Object[0]);
            logConnectStep(0);

        }else if(state == DetailedState.AUTHENTICATING){
            Logger.withTag("WifiConnect").debug(describeSource(connectType)+ "WiFi State = 正在验证身份", new Object[0]);
            logConnectStep(1);
            startDefaultOvertimeCheck();

        }else if(state == DetailedState.OBTAINING_IPADDR){
            Logger.withTag("WifiConnect").debug(describeSource(connectType)+ "WiFi State = 正在获取ip...", new Object[0]);
            logConnectStep(2);
            startOvertimeCheck(40*1000);    //获取ip超时检测
        }else if(state == DetailedState.DISCONNECTED){

            Logger.withTag("WifiConnect").debug(describeSource(connectType)+ "WiFi State = 未连接", new Object[0]);
        } else if(state != null) {
            switch (state){
                case SUSPENDED:
                    Logger.withTag("WifiConnect").debug(describeSource(connectType)+ "WiFi State = IP traffic is suspended", new Object[0]);
                    break;
                case DISCONNECTING:
                    Logger.withTag("WifiConnect").debug(describeSource(connectType)+ "WiFi State = Currently tearing down data connection", new Object[0]);
                    break;
                case FAILED:
                    Logger.withTag("WifiConnect").debug(describeSource(connectType)+ "WiFi State = Attempt to connect failed.", new Object[0]);
                    break;

            }
        }
    }

    /**
     * The callback is read when the task runs, so progress posted just before finishCallback
     * cleared it is dropped.
     */
    private void dispatchProgress(String ssid, int progress){
        if(callback != null)
            callback.onProgress(ssid, progress);
    }

    /**
     * 初始化
     */
    public void init(Context context, WifiHelper WifiHelper){
        this.context = context;
        this.wifiAdapter = WifiHelper;
        candidates = new ArrayList<>();
        registerReceiver();
    }

    /**
     * Runs on a TaskExecutor thread. If the device is already on the requested SSID it reports 0
     * at once; otherwise it disconnects the current network and connects with the given password.
     */
    private void startConnect(String ssid, ConnectCallback callback, String password){

        ssid = WifiUtils.stripQuotes(ssid);
        this.callback = callback;
        credentials = new WifiPassword();
        credentials.setSsid(ssid);
        credentials.setPassword(password); //设置密码

        if(candidates != null){
            candidates.clear();
        }

        boolean alreadyConnected = WifiStateChecker.isWifiConnected(context) &&
                !TextUtils.isEmpty(credentials.getSsid()) &&
                (wifiAdapter != null)&&
                wifiAdapter.getConnectionInfo() != null &&
                WifiUtils.ssidMatches(credentials.getSsid(),
                        WifiUtils.stripQuotes(wifiAdapter.getConnectionInfo()
                                .getSSID()));

        if(alreadyConnected){
            resultCode = 0;
            // connecting is set only so that notifyResult does not drop this immediate success.
            connecting = true;
            notifyResult(resultCode);
            return;
        }

        if(wifiAdapter != null){
            wifiAdapter.disconnectNetwork(wifiAdapter.getNetworkId2());
        }

        connectWithInputPassword();//使用输入密码的方式
    }

    /**
     * 开始连接
     */
    public void connect2(String ssid, String password, ConnectCallback callback){
        Logger.withTag("WifiConnect").debug("enter connect()", new Object[0]);

        // An empty SSID is rejected on the caller's thread with code 4, though the callback itself
        // is still delivered through TaskExecutor.
        if(TextUtils.isEmpty(ssid)){
            resultCode = 4;//4=无ssid
            this.callback = callback;
            credentials = new WifiPassword();
            credentials.setSsid(ssid);
            connecting = true;
            notifyResult(resultCode);
            return;
        }

        TaskExecutor.execute(()->startConnect(ssid, callback, password));
    }

    private void registerReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        context.registerReceiver(wifiReceiver, filter);
    }

    /**
     * Progress is sent only when a callback exists; the step is delivered through TaskExecutor,
     * while the log line is written directly.
     */
    private void logConnectStep(int step){
        if(connecting && (callback != null) && (credentials != null)){
            if(!TextUtils.isEmpty(credentials.getSsid())) {
                switch (step) {
                    case 0:
                        Logger.withTag("WifiConnect").debug("连接 " + credentials.getSsid() + " (正在连接)", new Object[0]);
                        break;

                    case 1:
                        Logger.withTag("WifiConnect").debug("连接 " + credentials.getSsid() + " (正在验证身份)", new Object[0]);
                        break;

                    case 2:
                        Logger.withTag("WifiConnect").debug("连接 " + credentials.getSsid() + " (正在获取ip)", new Object[0]);
                        break;
                }
            }
            String ssid = credentials.getSsid();
            TaskExecutor.execute(()->dispatchProgress(ssid, step));
        }
    }

    /**
     * The callback is cleared before it is invoked, so any progress or result that follows for
     * this attempt reaches no one.
     */
    private void finishCallback(String ssid, int code){
        ConnectCallback finishCallback = callback;
        callback = null;
        if(finishCallback != null)
            finishCallback.onFinished(ssid, code);
    }

    /**
     * 输入密码
     */
    private synchronized void connectWithInputPassword() {
        Logger.withTag("WifiConnect").debug("enter connectByInputPwd()", new Object[0]);

        if(credentials != null && wifiAdapter != null) {
            ScanResult result = wifiAdapter.findScanResult(credentials.getSsid());
            if(result == null) {
                resultCode = 2;// 2=连接丢失
                connecting = true;
                notifyResult(resultCode);
                return;
            }

            String capabilities = result.capabilities;
            // 开放网络或已有密码时才发起连接
            if(WifiUtils.getSecurityType(capabilities) == 0 || !TextUtils.isEmpty(credentials.getPassword())) {
                connecting = true;
                logConnectStep(0);
                wifiAdapter.forgetNetwork(credentials.getSsid());
                configuration = wifiAdapter.buildConfiguration(credentials.getSsid(), credentials.getPassword(), WifiUtils.getSecurityType(capabilities));
                connectType = ConnectType.CT_INPUT_PWD;
                wifiAdapter.connectNetwork(configuration);
                startDefaultOvertimeCheck();
                return;
            }
        }

        // Reached when the network is secured and the password is empty, or when credentials or
        // the adapter are missing; code 6 is reported only if the candidate list exists and is
        // empty.
        if(candidates != null && candidates.size() <= 0) {
            resultCode = 6;// 6=没有密码
            connecting = true;
            notifyResult(resultCode);
        }
    }

    /**
     * Cancelling first keeps at most one timeout pending, so each new state restarts the clock
     * instead of adding a second timer.
     */
    private void startOvertimeCheck(int ms){
        stopOvertimeCheck();
        Logger.withTag("WifiConnect").debug("enter startOvertimeChecking()", new Object[0]);
        handler.postDelayed(overtimeTask, ms);
    }

    private void startDefaultOvertimeCheck(){
        stopOvertimeCheck();
        Logger.withTag("WifiConnect").debug("enter startOvertimeChecking()", new Object[0]);
        handler.postDelayed(overtimeTask, 25*1000);
    }

    private void stopOvertimeCheck(){
        Logger.withTag("WifiConnect").debug("enter stopOvertimeChecking()", new Object[0]);
        handler.removeCallbacks(overtimeTask);
    }

    /**
     * Runs on the handler's thread. A history-based attempt moves on to the input password, which
     * may report its own code; any other source reports 5.
     */
    private void onOvertime(){
        Logger.withTag("WifiConnect").debug(describeSource(connectType) + "enter overtime", new Object[0]);
        resultCode = 5;
        switch (connectType) {
            case CT_CONFIG_HISTORY:
                connectWithInputPassword();
                break;
            default:
                notifyResult(resultCode);
                break;
        }
    }

}
