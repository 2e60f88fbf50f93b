package com.lantedor.android.tdxface.event;

/**
 * 设备配置（公司名称、logo）已保存，界面需重新读取
 */
public class DeviceConfigEvent {
}
