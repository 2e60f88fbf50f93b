package com.lantedor.android.tdxface.event;

/**
 * 存储空间不足，不再保存抓拍图片
 */
public class EvtStorageFull {
}
