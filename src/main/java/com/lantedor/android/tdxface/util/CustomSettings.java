/*
 * Keeps loose device settings in one string-to-string map, stored under a single GsonSpUtils key,
 * and offers typed getters and setters over it. Each setter goes through setSetting, which reads
 * the whole map, changes one entry and writes the whole map back. The typed getters read through
 * getSetting or getIntSetting. When the stored text is blank, unparsable or out of range, they
 * return a fixed default, so what is stored and what is returned can differ. A blank value passed
 * to a setter deletes the key, which brings its getter back to the default.
 */
package com.lantedor.android.tdxface.util;

import android.text.TextUtils;

import com.lantedor.android.core.util.GsonSpUtils;
import com.lantedor.android.core.util.StringUtils2;

import java.util.Map;
import java.util.Set;

public class CustomSettings {

    /**
     * This single key holds the entire map, so changing it orphans every stored setting at once.
     */
    private static final String SETTING_MAP_KEY = "custom.setting.key";
    private static final String TRUE = "true";
    private static final String FALSE = "false";

    /**
     * Scans the entries for one whose key equals the argument, which gives the same result as a
     * lookup by key. Returns null for an empty or null key, an empty map or a missing key, so null
     * means unset to every caller.
     */
    public static String getSetting(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        Map<String, String> mMap = getSettingMap();
        if (mMap.isEmpty()) {
            return null;
        }
        Set<Map.Entry<String, String>> mEntries = mMap.entrySet();
        for (Map.Entry<String, String> entry : mEntries) {
            if (key.equals(entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }

    public static Map<String, String> getSettingMap() {
        return GsonSpUtils.getMap(SETTING_MAP_KEY, String.class);
    }

    public static String getLanguage() {
        return getSetting("language");
    }

    /**
     * Blank keys are ignored. Each call rereads the whole map and saves all of it again. A blank
     * value removes the key instead of storing it: setStrangerLed("") makes getStrangerLed return
     * "green" again.
     */
    public static void setSetting(String key, String value) {
        if (StringUtils2.isBlank(key)) {
            return;
        }
        Map<String, String> mMap = getSettingMap();
        if (StringUtils2.isBlank(value)) {
            mMap.remove(key);
        } else {
            mMap.put(key, value);
        }
        saveSettingMap(mMap);
    }

    /**
     * Replaces the stored map wholesale, so any entry missing from the argument is lost. The
     * boolean is whatever GsonSpUtils.putMap reports.
     */
    public static boolean saveSettingMap(Map<String, String> map) {
        return GsonSpUtils.putMap(SETTING_MAP_KEY, map);
    }

    public static boolean isStrangerOpen() {
        String settingValue = getSetting("stranger_open");
        if (StringUtils2.isBlank(settingValue)) {
            return false;
        }
        return FALSE.equalsIgnoreCase(settingValue);
    }

    /**
     * The argument must not be null because the ternary unboxes it. The same holds for every other
     * Boolean-typed setter here.
     */
    public static void setStrangerOpen(Boolean strangerOpen) {
        setSetting("stranger_open", strangerOpen ? TRUE : FALSE);
    }

    /**
     * Only "green" and "red" are accepted, compared case-sensitively. Anything else, including
     * "Red", reads back as "green".
     */
    public static String getStrangerLed() {
        String settingValue = getSetting("stranger_led");
        if (StringUtils2.isBlank(settingValue)) {
            return "green";
        }
        if ("green".equals(settingValue) || "red".equals(settingValue)) {
            return settingValue;
        }
        return "green";
    }

    public static void setStrangerLed(String strangerLed) {
        setSetting("stranger_led", strangerLed);
    }

    /**
     * As with the other flag getters, only a case-insensitive "true" yields true. A missing or
     * blank value gives false, and so does other text such as "1" or "yes".
     */
    public static boolean isCloseStrangerUpload() {
        String settingValue = getSetting("close_stranger_upload");
        if (StringUtils2.isBlank(settingValue)) {
            return false;
        }
        return TRUE.equalsIgnoreCase(settingValue);
    }

    public static void setCloseStrangerUpload(Boolean strangerUpload) {
        setSetting("close_stranger_upload", strangerUpload ? TRUE : FALSE);
    }

    public static boolean isImgBase64Upload() {
        String settingValue = getSetting("img_base64_upload");
        if (StringUtils2.isBlank(settingValue)) {
            return false;
        }
        return TRUE.equalsIgnoreCase(settingValue);
    }

    public static void setImgBase64Upload(boolean imgBase64Upload) {
        setSetting("img_base64_upload", imgBase64Upload ? TRUE : FALSE);
    }

    /**
     * Only "1" or "2" is returned; a missing, blank or other value reads as "1".
     */
    public static String getTemperatureUnit() {
        String settingValue = getSetting("temperature_unit");
        if (StringUtils2.isBlank(settingValue)) {
            return "1";
        }
        if ("1".equals(settingValue) || "2".equals(settingValue)) {
            return settingValue;
        }
        return "1";
    }

    public static void setTemperatureUnit(String temperatureUnit) {
        setSetting("temperature_unit", temperatureUnit);
    }

    public static boolean isHighTemperatureOpen() {
        String settingValue = getSetting("high_temperature_open");
        if (StringUtils2.isBlank(settingValue)) {
            return false;
        }
        return TRUE.equalsIgnoreCase(settingValue);
    }

    public static void setHighTemperatureOpen(Boolean highTemperatureOpen) {
        setSetting("high_temperature_open", highTemperatureOpen ? TRUE : FALSE);
    }

    public static boolean isHighTemperatureAlarm() {
        String settingValue = getSetting("high_temperature_alarm");
        if (StringUtils2.isBlank(settingValue)) {
            return false;
        }
        return TRUE.equalsIgnoreCase(settingValue);
    }

    public static boolean isUnMaskOpen() {
        String settingValue = getSetting("un_mask_open");
        if (StringUtils2.isBlank(settingValue)) {
            return false;
        }
        return TRUE.equalsIgnoreCase(settingValue);
    }

    public static void setUnMaskOpen(boolean unMaskOpen) {
        setSetting("un_mask_open", unMaskOpen ? TRUE : FALSE);
    }

    public static boolean isHideDeviceInfo() {
        String settingValue = getSetting("hide_device_info");
        if (StringUtils2.isBlank(settingValue)) {
            return false;
        }
        return TRUE.equalsIgnoreCase(settingValue);
    }

    public static void setHideDeviceInfo(Boolean hideDeviceInfo) {
        setSetting("hide_device_info", hideDeviceInfo ? TRUE : FALSE);
    }

    public static boolean isCloseUpgrade() {
        String settingValue = getSetting("close_upgrade");
        if (StringUtils2.isBlank(settingValue)) {
            return false;
        }
        return TRUE.equalsIgnoreCase(settingValue);
    }

    public static void setCloseUpgrade(Boolean closeUpgrade) {
        setSetting("close_upgrade", closeUpgrade ? TRUE : FALSE);
    }

    /**
     * Unlike most flags here, this defaults to true when unset. Any stored text other than a
     * case-insensitive "true" still gives false.
     */
    public static boolean isOpStrangerNormalUp() {
        String settingValue = getSetting("op_stranger_normal_up");
        if (StringUtils2.isBlank(settingValue)) {
            return true;
        }
        return TRUE.equalsIgnoreCase(settingValue);
    }

    /**
     * Same default-true rule as isOpStrangerNormalUp.
     */
    public static boolean isShowTemperatureTip() {
        String settingValue = getSetting("show_temperature_tip");
        if (StringUtils2.isBlank(settingValue)) {
            return true;
        }
        return TRUE.equalsIgnoreCase(settingValue);
    }

    public static void setShowTemperatureTip(Boolean showTemperatureTip) {
        setSetting("show_temperature_tip", showTemperatureTip ? TRUE : FALSE);
    }

    /**
     * Same default-true rule as isOpStrangerNormalUp.
     */
    public static boolean isShowDialogTemperature() {
        String settingValue = getSetting("show_dialog_temperature");
        if (StringUtils2.isBlank(settingValue)) {
            return true;
        }
        return TRUE.equalsIgnoreCase(settingValue);
    }

    public static void setShowDialogTemperature(Boolean showDialogTemperature) {
        setSetting("show_dialog_temperature", showDialogTemperature ? TRUE : FALSE);
    }

    public static void setTemperatureAdjust(String temperatureAdjust) {
        setSetting("temperature_adjust", temperatureAdjust);
    }

    /**
     * Unparsable text gives 0, and parsed values are clamped into [-15, 15]. For example, "20"
     * returns 15, "-3.5" returns -3.5 and "abc" returns 0.
     */
    public static float getTemperatureAdjust() {
        String settingValue = getSetting("temperature_adjust");
        if (StringUtils2.isBlank(settingValue)) {
            return 0F;
        }
        float value = 0F;
        try {
            value = Float.parseFloat(settingValue);
        } catch (NumberFormatException ignore) {
        }

        if (value <= -15) {
            value = -15;
        }
        if (value >= 15) {
            value = 15;
        }
        return value;
    }

    public static boolean isShowCfgTempFixManual() {
        String settingValue = getSetting("show_cfg_temp_fix_manual");
        if (StringUtils2.isBlank(settingValue)) {
            return false;
        }
        return TRUE.equalsIgnoreCase(settingValue);
    }

    public static String getSerialPort() {
        return getSetting("serial_port");
    }

    public static String getSerialBaudRate() {
        return getSetting("serial_baud_rate");
    }

    /**
     * These are the only two values getWg returns, although getWg compares against the literals
     * rather than these constants.
     */
    public static final Integer WG_26 = 26;
    public static final Integer WG_34 = 34;

    /**
     * A missing or unparsable value, or any number other than exactly 26 or 34, reads as 34. For
     * example, "26" gives 26 and "30" gives 34.
     */
    public static Integer getWg() {
        Integer value = getIntSetting("wg");
        if (value == null) {
            return 34;
        }
        if (value.equals(26) || value.equals(34)) {
            return value;
        }
        return 34;
    }

    public static void setWg(String wg) {
        setSetting("wg", wg);
    }

    /**
     * Returns 1 or 2; anything else, including missing or unparsable text, gives 2.
     */
    public static Integer getUi() {
        Integer value = getIntSetting("ui");
        if (value == null) {
            return 2;
        }
        if (value == 1 || value == 2) {
            return value;
        }
        return 2;
    }

    public static void setUi(String ui) {
        setSetting("ui", ui);
    }

    /**
     * Uses Integer.parseInt on the raw text, so surrounding spaces or a decimal such as "5.0" fail
     * and return null, the same as a missing value.
     */
    public static Integer getIntSetting(String key) {
        String settingValue = getSetting(key);
        if (StringUtils2.isEmpty(settingValue)) {
            return null;
        }
        try {
            return Integer.parseInt(settingValue);
        } catch (NumberFormatException e) {
            /* ignore */
        }
        return null;
    }

    /**
     * The default applies to a missing or non-positive value; the maximum caps larger ones.
     */
    public static final Integer DEFAULT_RECORD_SAVE_DAYS = 10;
    public static final Integer MAX_RECORD_SAVE_DAYS = 30;

    /**
     * A null or non-positive value becomes 10, and anything at or above 30 becomes 30. For
     * example, "0" gives 10, "45" gives 30 and "7" gives 7.
     */
    public static Integer getRecordSaveDays() {
        Integer value = getIntSetting("record_save_days");
        if (value == null || value <= 0) {
            value = DEFAULT_RECORD_SAVE_DAYS;
        }
        if (value >= MAX_RECORD_SAVE_DAYS) {
            value = MAX_RECORD_SAVE_DAYS;
        }
        return value;
    }

    public static void setRecordSaveDays(String recordSaveDays) {
        setSetting("record_save_days", recordSaveDays);
    }

    /**
     * Accepts values in [20, 35). Out-of-range text falls back to 33: "35" gives 33 and "34.2"
     * gives 34.2. Unparsable text also ends as 33, because the fallback itself passes the range
     * check.
     */
    public static float getFixedMinTemperature() {
        String settingValue = getSetting("fixed_min_temperature");
        if (StringUtils2.isBlank(settingValue)) {
            return 33F;
        }
        float value = 33F;
        try {
            value = Float.parseFloat(settingValue);
        } catch (NumberFormatException ignore) {
        }
        if (value < 20F || value >= 35F) {
            value = 33F;
        }
        return value;
    }

    public static void setFixedMinTemperature(String fixedMinTemperature) {
        setSetting("fixed_min_temperature", fixedMinTemperature);
    }

    /**
     * Accepts [35, 45), otherwise 35.7, so "45" gives 35.7 and "38" gives 38. The minimum getter
     * always returns less than 35 and this one at least 35, so the pair is always ordered.
     */
    public static float getFixedMaxTemperature() {
        String settingValue = getSetting("fixed_max_temperature");
        if (StringUtils2.isBlank(settingValue)) {
            return 35.7F;
        }
        float value = 35.7F;
        try {
            value = Float.parseFloat(settingValue);
        } catch (NumberFormatException ignore) {
        }
        if (value < 35F || value >= 45F) {
            value = 35.7F;
        }
        return value;
    }

    public static void setFixedMaxTemperature(String fixedMaxTemperature) {
        setSetting("fixed_max_temperature", fixedMaxTemperature);
    }

    public static void setFixedTemperature(boolean fixedTemperature) {
        setSetting("fixed_temperature", fixedTemperature ? TRUE : FALSE);
    }

    /**
     * Defaults to true. Only a case-insensitive "false" turns it off, so other text such as "no"
     * keeps it on.
     */
    public static boolean isFixedTemperature() {
        String settingValue = getSetting("fixed_temperature");
        if (StringUtils2.isBlank(settingValue)) {
            return true;
        }
        return !FALSE.equalsIgnoreCase(settingValue);
    }

    public static void setScreenSaverWaitTime(String screenSaverWaitTime) {
        setSetting("screen_saver_wait_time", screenSaverWaitTime);
    }

    /**
     * Inclusive bounds for getScreenSaverWaitTime; 24 * 3600 is 86400.
     */
    public static final Integer MIN_SCREEN_SAVER_WAIT_TIME = 10;
    public static final Integer MAX_SCREEN_SAVER_WAIT_TIME = 24 * 3600;

    /**
     * A missing, unparsable or out-of-range value falls back to 60 rather than being clamped. For
     * example, 5 gives 60, not 10.
     */
    public static Integer getScreenSaverWaitTime() {
        Integer value = getIntSetting("screen_saver_wait_time");
        if (value == null) {
            return 60;
        }
        if (value < MIN_SCREEN_SAVER_WAIT_TIME || value > MAX_SCREEN_SAVER_WAIT_TIME) {
            return 60;
        }
        return value;
    }

    /**
     * Blank gives the empty string. Any other value not exactly ttyS1 to ttyS4 (case-sensitive) is
     * replaced by "ttyS4", so "ttys2" reads as "ttyS4".
     */
    public static String getOut232Port() {
        String out232 = getSetting("out_232");
        if (StringUtils2.isBlank(out232)) {
            return "";
        }
        if (!"ttyS1".equals(out232) && !"ttyS2".equals(out232) && !"ttyS3".equals(out232) && !"ttyS4".equals(out232)) {
            return "ttyS4";
        }
        return out232;
    }

    public static void setOut232(String out232) {
        setSetting("out_232", out232);
    }

    public static boolean isPrinterOpen() {
        String settingValue = getSetting("printer_open");
        if (StringUtils2.isBlank(settingValue)) {
            return false;
        }
        return TRUE.equalsIgnoreCase(settingValue);
    }

    public static boolean isPrinterStrangerOpen() {
        String settingValue = getSetting("printer_stranger_open");
        if (StringUtils2.isBlank(settingValue)) {
            return false;
        }
        return TRUE.equalsIgnoreCase(settingValue);
    }
}
