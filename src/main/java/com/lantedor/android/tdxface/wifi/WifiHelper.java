/*
 * Wraps the system WifiManager in a lazily created singleton. init must run before the methods
 * that use wifiManager, or those calls throw NullPointerException; getConnectionInfo instead
 * returns null. A caller finds a scanned network by SSID, builds a WifiConfiguration for open, WEP
 * or WPA security, then passes it to connectNetwork, which adds it when needed and enables it
 * while disabling the others. openWifi switches the radio on through a background executor and
 * reports the state to a WifiOpenListener. SSIDs are matched both bare and wrapped in double
 * quotes.
 */
package com.lantedor.android.tdxface.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.lantedor.android.core.util.ThreadUtils;

import java.util.List;

public class WifiHelper {

    private WifiManager wifiManager;

    public static WifiHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 持有类引用，使用时才加载
     */
    private static class SingletonHolder {
        /**
         * The holder class is initialised on the first getInstance call, and class initialisation
         * runs only once, so concurrent first calls still share one instance.
         */
        static WifiHelper INSTANCE = new WifiHelper();
    }

    private WifiHelper() {

    }

    public void init(Context context) {
        // The service is taken from the application context, so the singleton holds no reference
        // to the Context passed in.
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Runs on the executor thread, and the state is read as soon as setWifiEnabled returns, so the
     * listener may receive WIFI_STATE_ENABLING rather than WIFI_STATE_ENABLED.
     */
    private void enableWifiAndNotify(WifiOpenListener wifiOpenListener) {
        wifiManager.setWifiEnabled(true);
        if (wifiOpenListener != null) {
            wifiOpenListener.onWifiOpen(wifiManager.getWifiState());
        }
    }

    /**
     * 在扫描结果中查找指定SSID的热点，SSID带引号或不带引号均可匹配
     *
     * @return ScanResult (找不到时返回null)
     */
    public ScanResult findScanResult(final String ssid) {
        // A null or empty SSID returns null without reading the scan results.
        if (TextUtils.isEmpty(ssid)) {
            return null;
        }

        ScanResult result = null;
        List<ScanResult> wifiList = getScanResults();
        if (wifiList != null && wifiList.size() > 0) {
            for (ScanResult scanResult : wifiList) {
                // The first match wins. Example: an ssid of "\"Home\"", quotes included, fails the
                // first test against a scan entry Home but passes the second.
                if (ssid.equals(scanResult.SSID) || ssid.equals("\"" + scanResult.SSID + "\"")) {
                    result = scanResult;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * 根据SSID、密码和加密类型创建一个wifi配置
     */
    public WifiConfiguration buildConfiguration(String ssid, String password, int sharedType) {
        WifiConfiguration configuration = new WifiConfiguration();
        configuration.allowedAuthAlgorithms.clear();
        configuration.allowedGroupCiphers.clear();
        configuration.allowedKeyManagement.clear();
        configuration.allowedPairwiseCiphers.clear();
        configuration.allowedProtocols.clear();
        configuration.priority = 99999;

        // Quotes are added unless ssid already starts with one, so Home becomes "\"Home\""; a null
        // ssid throws NullPointerException here.
        configuration.SSID = ssid.startsWith("\"") ? ssid : "\"" + ssid + "\"";

        // 分为三种情况：1没有密码2用wep加密3用wpa加密
        if (sharedType == WifiUtils.Security.OPEN.getCode()) {
            // Open network: an empty quoted WEP key and key management NONE, with no password
            // used.
            configuration.wepKeys[0] = "\"\"";
            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            configuration.wepTxKeyIndex = 0;
        }

        // These are separate ifs, but the Security codes are distinct, so at most one branch runs;
        // any other code, such as EAP's 3, returns a configuration with only the cleared sets,
        // priority and SSID.
        if (sharedType == WifiUtils.Security.WEP.getCode()) {
            // The password is wrapped in double quotes before being stored as WEP key 0.
            configuration.wepKeys[0] = "\"" + password + "\"";
            configuration.hiddenSSID = true;
            configuration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            configuration.wepTxKeyIndex = 0;
        }

        if (sharedType == WifiUtils.Security.WPA.getCode()) {
            // The pre-shared key is likewise wrapped in quotes; only this branch sets status to
            // ENABLED.
            configuration.preSharedKey = "\"" + password + "\"";
            configuration.hiddenSSID = true;
            configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            configuration.status = WifiConfiguration.Status.ENABLED;
        }

        return configuration;
    }

    /**
     * 打开wifi，完成后回调当前wifi状态
     */
    public void openWifi(final WifiOpenListener wifiOpenListener) {
        // When Wi-Fi is already on, the listener is called at once on the calling thread.
        if (isWifiEnabled()) {
            if (wifiOpenListener != null) {
                wifiOpenListener.onWifiOpen(wifiManager.getWifiState());
            }
        } else {
            // Otherwise enabling runs on the shared executor, so the listener fires on a worker
            // thread, and UI work must be moved back to the main thread.
            ThreadUtils.getExecutor().execute(
                    () -> enableWifiAndNotify(wifiOpenListener));
        }
    }

    /**
     * 断开wifi连接
     */
    public boolean disconnectNetwork(int id) {
        // The network is disabled first, and the return value reflects only disconnect.
        wifiManager.disableNetwork(id);
        return wifiManager.disconnect();
    }

    /**
     * 连接一个wifi，若配置尚未保存则先添加，再使用enableNetwork使连接进入可用状态
     */
    public boolean connectNetwork(WifiConfiguration configuration) {
        if (configuration == null)
            return false;

        // A networkId of -1 marks a configuration the system has not stored yet, such as one from
        // buildConfiguration; addNetwork returns its new id, or -1 if adding fails.
        int _id = configuration.networkId;
        boolean idExist = _id != -1;
        if (!idExist)
            _id = wifiManager.addNetwork(configuration);

        // disableOthers 为 true，其他wifi会被设置为disabled
        return wifiManager.enableNetwork(_id, true);
    }

    /**
     * 忘记wifi，移除与SSID匹配的已保存配置
     */
    public void forgetNetwork(String ssid) {

        // An empty SSID is ignored.
        if (TextUtils.isEmpty(ssid))
            return;

        List<WifiConfiguration> allNetworks = wifiManager.getConfiguredNetworks();

        if (allNetworks != null && allNetworks.size() > 0) {
            for (WifiConfiguration conf : allNetworks) {
                // Matches the saved SSID quoted or bare, and every matching configuration is
                // removed, not only the first.
                if (("\"" + ssid + "\"").equals(conf.SSID) || ssid.equals(conf.SSID)) {
                    int id = conf.networkId;
                    // The id is read before networkId is reset to -1, so removeNetwork still
                    // receives the real id.
                    conf.networkId = -1;
                    wifiManager.removeNetwork(id);
                    // The configuration is saved after each removal.
                    wifiManager.saveConfiguration();
                }
            }
        }
    }

    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    public List<ScanResult> getScanResults() {
        return wifiManager.getScanResults();
    }


    /**
     * Returns null when connection info cannot be read; otherwise the network id, which is -1 when
     * no network is connected.
     */
    public Integer getNetworkId2() {
        return getConnectionInfo() == null ? null : getConnectionInfo().getNetworkId();
    }

    public WifiInfo getConnectionInfo() {
        WifiInfo _wifiInfo;
        // Any Throwable, such as a SecurityException or the one thrown before init, becomes a null
        // result.
        try {
            _wifiInfo = wifiManager.getConnectionInfo();
        } catch (Throwable thr) {
            _wifiInfo = null;
        }
        return _wifiInfo;
    }

    /**
     * wifi打开后的回调
     */
    public interface WifiOpenListener {
        /**
         * Receives one of the WifiManager WIFI_STATE_* values.
         */
        void onWifiOpen(final int wifiState);
    }
}
