package com.lantedor.android.tdxface.mvp;

import com.lantedor.android.core.callback.CoreInitializer;
import com.lantedor.android.core.callback.Releasable;
import com.lantedor.android.tdxface.model.UpdateInfo;

/**
 * Same split as MainContract: NetworkCallbacks is the listener side for update checks and APK
 * download.
 */
public interface NetworkContract {

    /**
     * A NetworkView joins the presenter with CoreInitializer, so it must implement the presenter
     * methods as well as setup.
     */
    interface NetworkView extends CoreInitializer, NetworkPresenter {}

    /**
     * 检查更新回复
     */
    interface NetworkCallbacks {
        /**
         * 获取更新信息
         * @param updateInfo
         * @return void
         */
        void onUpdateInfo(UpdateInfo updateInfo);

        /**
         * 下载完成
         * @param path 安装包路径
         */
        void onDownloadSuccess(String path);

        /**
         * 下载失败
         */
        void onDownloadFailed();

        /**
         * 下载进度
         * @param progress
         * @param total
         */
        void onDownloadProgress(int progress, int total);

        /**
         * 安装结果
         * @param success
         */
        default void onInstallResult(boolean success) {
        }
    }

    interface NetworkPresenter extends Releasable {

        /**
         * 发起检查更新请求
         *
         * @param releaseYear
         * @param releaseMonth
         * @param currentVersion
         * @return void
         */
        void checkVersion(String releaseYear, String releaseMonth, int currentVersion);

        /**
         * 启动下载APK
         *
         * @param apkFileId
         * @return void
         */
        void downloadApk(String apkFileId);

        /**
         * 安装APK
         * @param filePath
         */
        void installApk(String filePath);
    }
}
