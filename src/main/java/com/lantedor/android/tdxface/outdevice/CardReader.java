/*
 * Contract for a card reader: callers register a ResultCallback, then drive reading with start,
 * stop, cancel and release.
 */
package com.lantedor.android.tdxface.outdevice;

import com.lantedor.android.tdxface.outdevice.model.CardInfo;

/**
 * 读卡器接口类
 */
public interface CardReader {

    /**
     * 读卡结果回调
     */
    interface ResultCallback {
        /**
         * Receives a CardInfo and an error message together; which one is null is left to
         * implementations.
         */
        void onResult(CardInfo cardInfo, String errorMessage);
    }

    /**
     * 开始读卡
     */
    void start();

    /**
     * 结束读卡
     */
    void stop();

    /**
     * 释放资源
     */
    void release();

    /**
     * 取消读卡
     */
    void cancel();

    /**
     * 设置读卡结果回调
     */
    void setResultListener(ResultCallback resultCallback);
}
