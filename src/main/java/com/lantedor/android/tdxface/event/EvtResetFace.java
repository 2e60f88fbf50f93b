package com.lantedor.android.tdxface.event;

/**
 * 重置人脸库
 */
public class EvtResetFace {
}
