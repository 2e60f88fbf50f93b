package com.sensetime.mid.faceapi;

import android.text.TextUtils;

/**
 * @brief License管理类
 */
public class LicenseManager {

    /**
     * @brief 初始化授权
     *
     * @param activeCode 激活码
     * @param secondaryActiveCode second激活码
     * @return 返回值
     */
    static public int initLicense(String activeCode,String secondaryActiveCode) {
        // An empty secondary code is sent to native as null, so "" and null behave the same.
        if (TextUtils.isEmpty(secondaryActiveCode)) {
            return FaceLibrary.initLicense(activeCode,null);
        }


        return FaceLibrary.initLicense(activeCode, secondaryActiveCode);
    }

    /**
     * @brief 批量激活SDK
     *
     * @param offlinePath 用来保存批量凭证的路径
     * @return 返回值, 为String类型的activeCode
     */
    static public String activateLicense(String offlinePath) {
        return FaceLibrary.activateLicense(offlinePath);
    }

    /**
     * @brief 初始化授权(只注册一个授权码时使用)
     *
     * @param activeCode 激活码
     */
    static public int initLicenseWithoutSecondary(String activeCode) {
        // Returns the native status unchecked; the caller decides what a failure means.
        return initLicense(activeCode, null);
    }
}
