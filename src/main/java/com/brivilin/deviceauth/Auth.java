/*
 * Builds device identifiers and checks licence files against this device's eth0 MAC address.
 * getMacAddress turns the adapter's hardware bytes into one run of uppercase hex digits. The
 * mipsGetDeviceInfo overloads Base64-encode that text, optionally followed by a serial number.
 * startAuth and startAuthList read the licence at the given path, decrypt it with RSAUtils' public
 * key and take the text after "mac:". startAuth then looks for the MAC inside that text, while
 * startAuthList reads it as a hex range.
 */
package com.brivilin.deviceauth;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Arrays;
import java.util.List;

public class Auth {
    private static final String TAG = "Auth";

    /**
     * Gives hex with no separators, so bytes 00 1A 2B 3C 4D 5E become "001A2B3C4D5E".
     */
    private static String getMacAddress() throws SocketException {
        NetworkInterface byName = NetworkInterface.getByName("eth0");
        byte[] hardwareAddress = byName.getHardwareAddress();
        String hex = HexUtils.toHex(hardwareAddress);
        // A null or empty hex string is returned unchanged, and startAuth treats it as a failed
        // check.
        if (hex == null || "".equals(hex)) {
            return hex;
        }
        hex = hex.toUpperCase();

        return hex;
    }

    public static String mipsGetDeviceInfo() throws SocketException {
        String macAddress = getMacAddress();
        return AiBase64Utils.encode(macAddress.getBytes());
    }

    /**
     * The serial is joined straight after the MAC hex before encoding, so an empty sn gives the
     * same result as the overload without a serial.
     */
    public static String mipsGetDeviceInfo(String sn) throws SocketException {
        String macAddress = getMacAddress();
        if (sn.length() == 0) {
            return AiBase64Utils.encode(macAddress.getBytes());
        } else {
            return AiBase64Utils.encode((macAddress + sn).getBytes());
        }
    }

    public void copyLic() {

    }

    public static boolean startAuth(String auth) {
        String decryptLic = "";
        byte[] decryptBts = null;
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + "auth.txt");
        File file1 = new File(auth);
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file1);
            // The buffer is sized from available(), and a single read fills it with the licence's
            // encrypted bytes.
            decryptBts = new byte[inputStream.available()];
            inputStream.read(decryptBts);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            // If decryption throws, decryptLic stays "", so indexOf finds no "mac:" and mac_lic
            // stays empty.
            decryptLic = RSAUtils.decryptByPublicKey(decryptBts);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String mac_lic = "";
        int mac_index = -1;
        mac_index = decryptLic.indexOf("mac:");
        if (mac_index != -1) {
            // Skips the four characters of "mac:" and keeps everything to the end, so
            // "mac:001A2B3C4D5E" gives "001A2B3C4D5E".
            mac_lic = decryptLic.substring(mac_index + 4);
        }

        String macAddress = "";
        try {
            macAddress = getMacAddress();
        } catch (SocketException e) {
            e.printStackTrace();
        }
        // An empty MAC or an empty licence tail denies the check before any matching is tried.
        if (macAddress == null || macAddress.isEmpty() || mac_lic.isEmpty()) {
            return false;
        }
        // The match is by substring, so a tail holding several MAC strings passes if any one of
        // them is this device's address.
        if (mac_lic.contains(macAddress)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads and decrypts the licence exactly like startAuth, but accepts any MAC inside a licensed
     * range.
     */
    public static boolean startAuthList(String auth) {
        String decryptLic = "";
        byte[] decryptBts = null;
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + "auth.txt");
        File file1 = new File(auth);
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file1);
            decryptBts = new byte[inputStream.available()];
            inputStream.read(decryptBts);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            decryptLic = RSAUtils.decryptByPublicKey(decryptBts);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String mac_lic = "";
        int mac_index = -1;
        mac_index = decryptLic.indexOf("mac:");
        if (mac_index != -1) {
            mac_lic = decryptLic.substring(mac_index + 4);
        }

        String macAddress = "";
        try {
            macAddress = getMacAddress();
        } catch (SocketException e) {
            e.printStackTrace();
        }
        // the licence holds an inclusive MAC range as "start_end" in hex
        List<String> macList = Arrays.asList(mac_lic.split("_"));
        // For "001A2B000000_001A2BFFFFFF", start is 0x001A2B000000 and end is 0x001A2BFFFFFF. A
        // MAC of 001A2B123456 lies between them, so the check returns true. Twelve hex digits (48
        // bits) fit in a long.
        long start = Long.parseLong(macList.get(0), 16);
        long end = Long.parseLong(macList.get(1), 16);
        long cur = Long.parseLong(macAddress, 16);

        if (cur >= start && cur <= end) {
            return true;
        } else {
            return false;
        }

    }
}
