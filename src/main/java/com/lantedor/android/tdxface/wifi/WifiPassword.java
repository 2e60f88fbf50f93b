/*
 * Holds a network's SSID and password with accessors for both; toString prints SSID, BSSID and
 * password together, including the password as plain text.
 */
package com.lantedor.android.tdxface.wifi;

public class WifiPassword {
    private String ssid;
    private String bssid;
    private String password;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public String toString() {
        return "WifiPwd{" +
                "SSID='" + ssid + '\'' +
                ", BSSID='" + bssid + '\'' +
                ", pwd='" + password + '\'' +
                '}';
    }

}
