/*
 * Login message carrying the device key, the long-connection token and this device's server host.
 * The constructor assigns cmd and seqId directly.
 */
package com.lantedor.android.tdxface.alive.protocol.req;

import com.lantedor.android.tdxface.alive.protocol.BaseJsonRequest;
import com.lantedor.android.tdxface.util.DeviceUtils;

public class LoginRequest extends BaseJsonRequest {
	private String deviceKey;
	private String loginHost;// 该设备的服务器地址
	private String token;// 长连接密钥

	/**
	 * loginHost is read from DeviceUtils.getHost2 once, here. A later change of host reaches this
	 * object only through setLoginHost.
	 */
	public LoginRequest(String cmd, String seqId, String deviceKey, String token) {
		this.cmd = cmd;
		this.seqId = seqId;
		this.deviceKey = deviceKey;
		this.token = token;
		this.loginHost = DeviceUtils.getHost2();
	}

	public String getDeviceKey() {
		return deviceKey;
	}

	public String getLoginHost() {
		return loginHost;
	}

	public String getToken() {
		return token;
	}

	public void setDeviceKey(String deviceKey) {
		this.deviceKey = deviceKey;
	}

	public void setLoginHost(String loginHost) {
		this.loginHost = loginHost;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
