package com.lantedor.android.tdxface.event;

/**
 * 广告有增删，屏保需重新加载广告
 */
public class EvtAdUpdate {
}
