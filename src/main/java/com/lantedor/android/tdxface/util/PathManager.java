/*
 * Builds every storage path the app uses from one base folder, tdxface under external storage,
 * whose web subfolder holds the image folders that the device's own web server serves. A lazily
 * created singleton computes the base and web paths once, and each getter only joins a fixed name
 * to them and creates nothing, so callers must make the folders themselves. toUrlPath turns a file
 * under web into a server-relative path, and toServerUrl prefixes that path with the device's IP
 * and port 8090.
 */
package com.lantedor.android.tdxface.util;

import android.os.Environment;

import com.lantedor.android.core.util.NetworkUtils2;

import java.io.File;

/**
 * 应用用到的所有目录和文件路径。图片类目录都在 web 目录下，由设备自己的 web 服务（端口 8090）按相对路径提供。
 */
public class PathManager {
    // core/andserver/TdxAndServer 监听的端口
    private static final int SERVER_PORT = 8090;

    /**
     * Volatile so that a thread passing the unlocked null check sees a fully constructed instance.
     */
    private static volatile PathManager instance;

    private final String baseDir;
    private final String webDir;

    private PathManager() {
        // Read once, on the first getInstance call; every path below except getRootDbPath derives
        // from this string.
        baseDir = new File(Environment.getExternalStorageDirectory(), "tdxface").getAbsolutePath();
        webDir = baseDir + File.separator + "web";
    }

    public static PathManager getInstance() {
        // The unlocked check skips the lock once the instance exists; the second check inside the
        // lock stops two racing threads from each building one.
        if (instance == null) {
            synchronized (PathManager.class) {
                if (instance == null) {
                    instance = new PathManager();
                }
            }
        }
        return instance;
    }

    public String getBaseDirPath() {
        return baseDir;
    }

    // SD卡上的数据库目录
    public String getDbPath() {
        return baseDir + File.separator + "db";
    }

    // root 设备上 /data 下的数据库目录
    public String getRootDbPath() {
        // Not under baseDir: resolved on each call against the system data folder, so it ignores
        // external storage.
        return new File(Environment.getDataDirectory(), "tdxface" + File.separator + "db").getAbsolutePath();
    }

    // 配置缓存目录
    public String getOcDir() {
        return baseDir + File.separator + "oc";
    }

    public String getDeviceKeyFilePath() {
        return baseDir + File.separator + "device.key";
    }

    // 人脸算法库的数据目录
    public String getSmdtPath() {
        return baseDir + File.separator + "smdt";
    }

    public String getCrashPath() {
        return baseDir + File.separator + "crash";
    }

    public String getUpdatePath() {
        return baseDir + File.separator + "update";
    }

    public String getLicensePath() {
        return baseDir + File.separator + "license";
    }

    public String getWebDirPath() {
        return webDir;
    }

    public String getApkImgsPath() {
        return webDir + File.separator + "imgs";
    }

    public String getIdcardImgsPath() {
        return webDir + File.separator + "idcard";
    }

    public String getAdsPath() {
        return webDir + File.separator + "ads";
    }

    public String getFaceDir() {
        return webDir + File.separator + "faces";
    }

    public String getSnapshotPath() {
        return webDir + File.separator + "snapshot";
    }

    public String getSnapshotIdcardPath() {
        return webDir + File.separator + "snapshot_idcard";
    }

    public String getSnapshotStrangerPath() {
        return webDir + File.separator + "snapshot_stranger";
    }

    public String getSnapshotQrcodePath() {
        return webDir + File.separator + "snapshot_qrcode";
    }

    /**
     * web 目录下文件的 URL 路径，如 .../web/faces/1.jpg 得 /faces/1.jpg；其它路径原样返回。
     */
    public String toUrlPath(String path) {
        // The prefix includes the separator, so null, the web folder itself and a sibling such as
        // .../web2/a.jpg all come back unchanged.
        if (path == null || !path.startsWith(webDir + File.separator)) {
            return path;
        }
        // The leading separator is kept: .../web/snapshot_stranger/a.jpg gives
        // /snapshot_stranger/a.jpg.
        return path.substring(webDir.length()).replace(File.separatorChar, '/');
    }

    /**
     * web 目录下文件在本机 web 服务上的完整地址，如 http://192.168.1.8:8090/faces/1.jpg。
     */
    public String toServerUrl(String path) {
        return "http://" + NetworkUtils2.getIpAddress(true) + ":" + SERVER_PORT + toUrlPath(path);
    }
}
