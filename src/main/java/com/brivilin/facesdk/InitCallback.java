package com.brivilin.facesdk;

/**
 * 初始化状态回调
 */
public interface InitCallback {
    /**
     * 初始化成功回调方法
     */
     void onSucceed();

    /**
     * 初始化失败回调方法
     */
     void onFailed(int errorCode);
}
