package com.lantedor.android.tdxface.model;

/**
 * The type of data and the meaning of action codes are chosen by each implementer.
 */
public interface Callback<T> {
    /**
     * 事件回调
     * @param action 操作
     * @param msg 提示消息
     * @param data 携带信息
     */
    void onEvent(int action, String msg, T data);
}
