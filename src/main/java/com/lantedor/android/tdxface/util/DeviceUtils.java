/*
 * Gives central access to device state. This covers typed configuration objects in a disk cache, a
 * few preference values through GsonSpUtils, build-based hardware checks and rules derived from
 * these. Each config getter reads its object from diskCache on every call and returns a fresh
 * default instance when nothing is stored. A changed object therefore persists only when passed to
 * its save method. Server URLs and the device API password are also held in the SessionStore, and
 * saveServerConfig drops the cached URLs so the next read rebuilds them. The device key lives in
 * both preferences and the disk cache, and is generated from build fields and the device id when
 * neither has it.
 */
package com.lantedor.android.tdxface.util;

import android.os.Build;
import android.text.TextUtils;

import com.lantedor.android.core.log.Logger;
import com.lantedor.android.core.util.AppContextHolder;
import com.lantedor.android.core.util.DiskCache;
import com.lantedor.android.core.util.FileUtils;
import com.lantedor.android.core.util.GsonSpUtils;
import com.lantedor.android.core.util.Md5Util;
import com.lantedor.android.core.util.SessionStore;
import com.lantedor.android.core.util.StorageUtils;
import com.lantedor.android.core.util.StringUtils2;
import com.lantedor.android.tdxface.db.DatabaseManager;
import com.lantedor.android.tdxface.device2.TemperatureSensorFactory;
import com.lantedor.android.tdxface.face2.FaceSdkHolder;
import com.lantedor.android.tdxface.model.AdConfig;
import com.lantedor.android.tdxface.model.DeviceConfig;
import com.lantedor.android.tdxface.model.IdentifyModelConfig;
import com.lantedor.android.tdxface.model.MaskConfig;
import com.lantedor.android.tdxface.model.ServerConfig;
import com.lantedor.android.tdxface.model.TemperatureConfig;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Locale;

/**
 * @描述： 设备相关工具类
 */
public final class DeviceUtils {

    /**
     * Rooted at the PathManager oc directory and created during class initialisation, so
     * PathManager must be usable before any DeviceUtils member is first touched.
     */
    private static final DiskCache diskCache = DiskCache.create(PathManager.getInstance().getOcDir());
    /**
     * The URL and API-pass getters read values put here before the disk cache. They must therefore
     * be removed whenever the underlying value changes.
     */
    private static final SessionStore memoryCache = SessionStore.getInstance();

    public static String getServerIp() {
        return (String) GsonSpUtils.getObject("sp_server_ip", "");
    }

    public static void saveServerIp(String serverIp) {
        GsonSpUtils.putObject("sp_server_ip", serverIp);
    }

    /**
     * Falls back to a built-in default password when none has been saved.
     */
    public static String getLoginPassword() {
        return (String) GsonSpUtils.getObject("sp_login_password", "123456");
    }

    public static void saveLoginPassword(String loginPassword) {
        GsonSpUtils.putObject("sp_login_password", loginPassword);
    }

    /**
     * getBuildDescription keeps only the first six characters, so this is true only when the
     * description starts with "rk3288". For example, "rk3288-userdebug ..." is cut to "rk3288".
     */
    public static boolean isRk3288Device() {
        return getBuildDescription().contains("rk3288");
    }

    public static boolean isRk3399Device() {
        return getBuildDescription().contains("rk3399");
    }

    /**
     * Returns a new AdConfig when nothing is stored and does not write that default back. The
     * other config getters follow the same pattern.
     */
    public static AdConfig getAdConfig() {
        AdConfig adConfig = (AdConfig) diskCache.getObject("d_ad_config");
        if (adConfig == null) {
            return new AdConfig();
        }
        return adConfig;
    }

    public static void saveAdConfig(AdConfig adConfig) {
        diskCache.put("d_ad_config", adConfig);
    }

    public static void clearAdConfig() {
        diskCache.remove("d_ad_config");
    }

    public static void saveDeviceConfig(DeviceConfig deviceConfig) {
        diskCache.put("d_device_config", deviceConfig);
    }

    public static DeviceConfig getDeviceConfig() {
        DeviceConfig deviceConfig = (DeviceConfig) diskCache.getObject("d_device_config");
        if (deviceConfig == null) {
            return new DeviceConfig();
        }
        return deviceConfig;
    }

    public static void clearDeviceConfig() {
        diskCache.remove("d_device_config");
    }

    public static void saveIdentifyModelConfig(IdentifyModelConfig identifyModelConfig) {
        diskCache.put("d_identify_model_config", identifyModelConfig);
    }

    public static IdentifyModelConfig getIdentifyModelConfig() {
        IdentifyModelConfig modelConfig = (IdentifyModelConfig) diskCache.getObject("d_identify_model_config");
        if (modelConfig == null) {
            return new IdentifyModelConfig();
        }
        return modelConfig;
    }

    public static void clearIdentifyModelConfig() {
        diskCache.remove("d_identify_model_config");
    }

    public static boolean isTemperatureOpen() {
        return getTemperatureConfig().getIsTemperatureOpen() == 1;
    }

    /**
     * True only when temperature is open and each of the four recognition-mode flags equals 1; one
     * disabled mode makes it false.
     */
    public static boolean isAllRecModesEnabled() {
        IdentifyModelConfig modelConfig = getIdentifyModelConfig();
        return isTemperatureOpen()
                && modelConfig.getRecModeFaceEnable() == 1
                && modelConfig.getRecModeCardEnable() == 1
                && modelConfig.getRecModeCardFaceEnable() == 1
                && modelConfig.getRecModeIdcardFaceEnable() == 1;
    }

    public static void saveTemperatureConfig(TemperatureConfig temperatureConfig) {
        diskCache.put("d_temperature_config", temperatureConfig);
    }

    public static TemperatureConfig getTemperatureConfig() {
        TemperatureConfig temperatureConfig = (TemperatureConfig) diskCache.getObject("d_temperature_config");
        if (temperatureConfig == null) {
            return new TemperatureConfig();
        }
        return temperatureConfig;
    }

    public static void clearTemperatureConfig() {
        diskCache.remove("d_temperature_config");
    }

    public static void saveMaskConfig(MaskConfig maskConfig) {
        diskCache.put("d_mask_config", maskConfig);
    }

    public static MaskConfig getMaskConfig() {
        MaskConfig config = (MaskConfig) diskCache.getObject("d_mask_config");
        if (config == null) {
            return new MaskConfig();
        }
        return config;
    }

    public static void clearMaskConfig() {
        diskCache.remove("d_mask_config");
    }

    /**
     * Clears the disk entry and the cached heartbeat and identify URLs before storing, so their
     * getters reload from the new config. The cached QR code URL key is removed by
     * saveQrcodeCallbackUrl itself.
     */
    public static void saveServerConfig(ServerConfig serverConfig) {
        diskCache.remove("d_server_config");
        memoryCache.remove("m_cache_heartbeat_url");
        memoryCache.remove("m_cache_identify_url");
        diskCache.put("d_server_config", serverConfig);
    }

    public static ServerConfig getServerConfig() {
        ServerConfig serverConfig = (ServerConfig) diskCache.getObject("d_server_config");
        if (serverConfig == null) {
            return new ServerConfig();
        }
        return serverConfig;
    }

    /**
     * Each of these helpers loads the whole ServerConfig from the disk cache per call. A caller
     * needing several fields can call getServerConfig once instead.
     */
    public static String getHost2() {
        return getServerConfig().getHost();
    }

    public static int getPort2() {
        return getServerConfig().getPort();
    }

    public static String getSecret2() {
        return getServerConfig().getSecret();
    }

    public static String getProtocol2() {
        return getServerConfig().getProtocol();
    }

    /**
     * Writes disk first, then memory, so getDeviceApiPass sees the new value immediately.
     */
    public static void saveDeviceApiPass(String deviceApiPass) {
        diskCache.put("d_device_api_pass", deviceApiPass);
        memoryCache.put("m_device_api_pass", deviceApiPass);
    }

    /**
     * Memory is checked first, then disk; a non-blank disk value is copied into memory so later
     * reads skip the disk. A blank disk value is returned as found and not cached, so each later
     * call reads the disk again.
     */
    public static String getDeviceApiPass() {
        String value = (String) memoryCache.get("m_device_api_pass");
        if (StringUtils2.isNotBlank(value)) {
            Logger.withTag("DeviceUtils").debug("getDeviceApiPass from memory\uff1a");
        } else {
            value = (String) diskCache.getObject("d_device_api_pass");
            if (StringUtils2.isNotBlank(value)) {
                memoryCache.put("m_device_api_pass", value);
            }
            Logger.withTag("DeviceUtils").debug("getDeviceApiPass from disk\uff1a");
        }
        return value;
    }

    /**
     * True only when the whitelist value is 2; null or any other value gives false.
     */
    public static Boolean isWhitelisted() {
        DeviceConfig deviceConfig = getDeviceConfig();
        if (deviceConfig.getWhitelist() == null) {
            return false;
        }
        return deviceConfig.getWhitelist() == 2;
    }

    /**
     * An unset mode (null) counts as enabled, as does 1; any other value disables saving.
     */
    public static Boolean isSaveIdentifyEnabled() {
        DeviceConfig deviceConfig = getDeviceConfig();
        return deviceConfig.getSaveIdentifyMode() == null || deviceConfig.getSaveIdentifyMode() == 1;
    }

    /**
     * Multiplies a positive configured value by 1000 (5 gives 5000). Zero or negative gives 3000.
     */
    public static int getSaveIdentifyTime2() {
        DeviceConfig deviceConfig = getDeviceConfig();
        int saveIdentifyTimeMs = deviceConfig.getSaveIdentifyTime();
        if (saveIdentifyTimeMs > 0) {
            saveIdentifyTimeMs *= 1000;
        } else {
            saveIdentifyTimeMs = 3000;
        }
        return saveIdentifyTimeMs;
    }

    /**
     * True when the current local hour lies in [start, end). Either bound unset, or an end of 0,
     * gives false. The window does not wrap at midnight: start 22 with end 6 never matches, while
     * start 8 with end 18 matches from 08:00 through 17:59.
     */
    public static Boolean isOnLightTime() {
        DeviceConfig deviceConfig = getDeviceConfig();
        if (deviceConfig.getOnLightStartTime() == null || deviceConfig.getOnLightEndTime() == null) {
            return false;
        }
        if (deviceConfig.getOnLightEndTime() == 0) {
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        return deviceConfig.getOnLightStartTime() <= hour && hour < deviceConfig.getOnLightEndTime();
    }

    /**
     * When temperature measurement is off, every reading passes. Otherwise the reading must be at
     * least the sensor's getVolume() value.
     */
    public static Boolean isTemperatureWithinLimit(float temperature) {
        if (!isTemperatureOpen()) {
            return true;
        }
        float threshold = TemperatureSensorFactory.getInstance().getVolume();
        return temperature >= threshold;
    }

    /**
     * Reads the ro.build.description system property by reflection on the hidden SystemProperties
     * class. If reflection fails, the empty string is returned. If the value is shorter than six
     * characters, substring throws after the first assignment, so the untruncated value is
     * returned.
     */
    private static String getBuildDescription() {
        String description = "";
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getDeclaredMethod("get", String.class);
            description = (String) method.invoke(clazz, "ro.build.description");
            description = description.substring(0, 6);
        } catch (Exception e) {
            /* ignore */
        }
        return description;
    }

    /**
     * Builds an 11-character code: "35" followed by nine digits, each the length of one Build
     * field modulo 10. Because the expression starts with a String, each term is appended as text,
     * not summed. For example, a BOARD of "rk30sdk" (length 7) adds the digit "7".
     */
    private static String getDeviceInfoCode() {
        return "35"
                + Build.BOARD.length() % 10
                + Build.BRAND.length() % 10
                + Build.DEVICE.length() % 10
                + Build.HOST.length() % 10
                + Build.MANUFACTURER.length() % 10
                + Build.MODEL.length() % 10
                + Build.PRODUCT.length() % 10
                + Build.TYPE.length() % 10
                + Build.USER.length() % 10;
    }

    /**
     * Returns the memory-cached URL if it is non-blank. Otherwise it reads the server config,
     * returns null for a blank URL, and caches a non-blank one until saveServerConfig clears it.
     */
    public static String getHeartbeatUrl() {
        String value = (String) memoryCache.get("m_cache_heartbeat_url");
        if (StringUtils2.isNotBlank(value)) {
            return value;
        }
        ServerConfig serverConfig = getServerConfig();
        if (StringUtils2.isBlank(serverConfig.getHeartbeatUrl())) {
            return null;
        }
        value = serverConfig.getHeartbeatUrl();
        memoryCache.put("m_cache_heartbeat_url", value);
        return value;
    }

    /**
     * Same caching as getHeartbeatUrl, but the config value is tested with isEmpty instead of
     * isBlank.
     */
    public static String getIdentifyCallbackUrl() {
        String value = (String) memoryCache.get("m_cache_identify_url");
        if (StringUtils2.isNotBlank(value)) {
            return value;
        }
        ServerConfig serverConfig = getServerConfig();
        if (StringUtils2.isEmpty(serverConfig.getIdentifyCallbackUrl())) {
            return null;
        }
        value = serverConfig.getIdentifyCallbackUrl();
        memoryCache.put("m_cache_identify_url", value);
        return value;
    }

    /**
     * Not cached in memory, so every call reads the server config from disk.
     */
    public static String getImgRegUrl() {
        ServerConfig serverConfig = getServerConfig();
        if (StringUtils2.isEmpty(serverConfig.getImgRegUrl())) {
            return null;
        }
        return serverConfig.getImgRegUrl();
    }

    /**
     * A non-blank preferences key wins; it is mirrored to the disk cache and returned. Otherwise,
     * with mounted writable storage, the disk key is used, or a new one is generated and saved to
     * both places. A key found only on disk is returned but not copied back to preferences.
     * Without writable storage, the blank preferences value is returned.
     */
    public static String getDeviceKey() {
        String value = (String) GsonSpUtils.getObject("sp_key_sn", "");
        if (StringUtils2.isNotBlank(value)) {
            diskCache.put("d_device_key", value);
            return value;
        }
        if (StorageUtils.isMounted()
                && StorageUtils.isWritable()) {
            value = (String) diskCache.getObject("d_device_key");
            if (StringUtils2.isEmpty(value)) {
                value = generateDeviceKey();
                Logger.withTag("DeviceUtils").log("disk key is empty, generateDeviceKey: %s", value);
                if (StringUtils2.isNotEmpty(value)) {
                    diskCache.put("d_device_key", value);
                    GsonSpUtils.putObject("sp_key_sn", value);
                }
            }
        }
        return value;
    }

    /**
     * Blank input is ignored, so this method cannot erase an existing heartbeat URL.
     */
    public static void saveHeartbeatUrl(String value) {
        if (StringUtils2.isBlank(value)) {
            return;
        }
        ServerConfig serverConfig = getServerConfig();
        serverConfig.setHeartbeatUrl(value);
        saveServerConfig(serverConfig);
        memoryCache.remove("m_cache_heartbeat_url");
    }

    public static void saveIdentifyCallbackUrl(String value) {
        if (StringUtils2.isBlank(value)) {
            return;
        }
        ServerConfig serverConfig = getServerConfig();
        serverConfig.setIdentifyCallbackUrl(value);
        saveServerConfig(serverConfig);
        memoryCache.remove("m_cache_identify_url");
    }


    public static void saveQrcodeCallbackUrl(String value) {
        if (StringUtils2.isBlank(value)) {
            return;
        }
        ServerConfig serverConfig = getServerConfig();
        serverConfig.setQrcodeCallbackUrl(value);
        saveServerConfig(serverConfig);
        memoryCache.remove("m_cache_qrcode_url");
    }

    /**
     * Unlike the other URL setters, there is no blank check, so a blank or null value overwrites
     * the stored ImgRegUrl.
     */
    public static void saveImgRegUrl(String value) {
        ServerConfig serverConfig = getServerConfig();
        serverConfig.setImgRegUrl(value);
        saveServerConfig(serverConfig);
    }

    /**
     * Joins the build-field code with the core DeviceUtils device id and writes that raw token to
     * the device key file. It returns the 16 characters at indices 8 to 23 of the token's Md5Util
     * digest.
     */
    private static String generateDeviceKey() {
        String token = getDeviceInfoCode() + com.lantedor.android.core.util.DeviceUtils.getDeviceId();
        FileUtils.writeText(PathManager.getInstance().getDeviceKeyFilePath(), token, true);
        return TextUtils.substring(Md5Util.md5(token), 8, 24);
    }

    /**
     * Maps the language setting codes "0" to "13" to a Locale. An unset value or any other code
     * gives null: "10" gives Portuguese (Brazil) and "14" gives null.
     */
    public static Locale getLocale() {
        String language = CustomSettings.getLanguage();
        if (StringUtils2.isEmpty(language)) {
            return null;
        }
        switch (language) {
            case "0":
                return Locale.SIMPLIFIED_CHINESE;
            case "1":
                return Locale.ENGLISH;
            case "2":
                return Locale.JAPANESE;
            case "3":
                return Locale.TRADITIONAL_CHINESE;
            case "4":
                return new Locale("es");
            case "5":
                return Locale.FRENCH;
            case "6":
                return Locale.GERMAN;
            case "7":
                return Locale.ITALIAN;
            case "8":
                return new Locale("ru");
            case "9":
                return Locale.KOREA;
            case "10":
                return new Locale("pt", "BR");
            case "11":
                return new Locale("pt", "PT");
            case "12":
                return new Locale("ar", "AE");
            case "13":
                return new Locale("th", "TH");
            default:
                return null;
        }
    }

    /**
     * Drops the identify model and device configs but keeps the ad, temperature, mask and server
     * configs. Tables are recreated and the face library cleared before files and directories are
     * deleted.
     */
    public static void clearAllCaches() {
        DatabaseManager.getInstance().recreateTables(AppContextHolder.getInstance().getApplicationContext());
        FaceSdkHolder.getInstance().clear();
        FileUtils.deleteFile(PathManager.getInstance().getSmdtPath());
        FileUtils.deleteFile(PathManager.getInstance().getDbPath());
        // Only the disk entries go, so later getters return fresh default configs.
        DeviceUtils.clearIdentifyModelConfig();
        DeviceUtils.clearDeviceConfig();
        FileUtils.deleteFile(PathManager.getInstance().getWebDirPath());
        FileUtils.deleteFile(PathManager.getInstance().getRootDbPath());
    }
}
