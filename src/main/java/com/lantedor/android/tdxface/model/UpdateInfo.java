/*
 * Holds the single result of a version check, the package download URL, with a toString that
 * prints it.
 */
package com.lantedor.android.tdxface.model;

/**
 * 版本检查的结果：有新版本时 updateUrl 为安装包下载地址，否则为空
 */
public class UpdateInfo {

    private String updateUrl;

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    @Override
    public String toString() {
        return "UpdateInfo{" +
                "updateUrl='" + updateUrl + '\'' +
                '}';
    }
}
