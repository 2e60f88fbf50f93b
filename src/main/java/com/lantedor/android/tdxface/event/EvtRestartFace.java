package com.lantedor.android.tdxface.event;

/**
 * 重启人脸识别
 */
public class EvtRestartFace {
}
