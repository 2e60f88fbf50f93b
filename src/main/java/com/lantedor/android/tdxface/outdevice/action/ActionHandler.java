package com.lantedor.android.tdxface.outdevice.action;

import android.content.Context;

import java.util.Map;

/**
 * 动作处理接口
 */
public interface ActionHandler {

    /**
     * 动作结果回调
     */
    interface ActionCallback {
        /**
         * The action name is passed back so that one callback can tell apart the results of
         * different performAction calls. result and errorMessage travel alongside the success
         * flag.
         */
        void onActionResult(String action, boolean success, Map<String, Object> result, String errorMessage);
    }

    /**
     * 执行动作请求
     *
     * @param action         动作名称
     * @param params         动作参数
     * @param actionCallback 回调
     */
    void performAction(String action, Map<String, Object> params, ActionCallback actionCallback);

    /**
     * 设置动作回调
     */
    void setActionCallback(ActionCallback actionCallback);

    /**
     * 初始化
     */
    void initialize();

    /**
     * 绑定上下文
     */
    void attach(Context context);
}
