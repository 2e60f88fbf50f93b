package android.app.smdt;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * Stand-in for the SMDT ROM's Wi-Fi helper (vendor framework, not served by any registry), over
 * the system WifiManager.
 */
public class WifiUtils {
    private final WifiManager wifiManager;

    public WifiUtils(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    public boolean setWifiEnabled(boolean enabled) {
        return wifiManager.setWifiEnabled(enabled);
    }
}
