/*
 * A serializable, mutable holder of the settings for reaching a remote server: a host, port and
 * protocol, a set of endpoint URL strings and three sync intervals. There is no logic beyond field
 * access; each getter returns the field as stored and each setter overwrites it without checks, so
 * any validation of hosts, URLs or intervals falls to the callers.
 */
package com.lantedor.android.tdxface.model;

import java.io.Serializable;

public class ServerConfig implements Serializable {
	/**
	 * The fixed serialVersionUID keeps earlier serialized instances readable after compatible
	 * field changes; changing it makes those bytes fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -8641998584083724780L;
	private String host;
	/**
	 * Defaults to 80 and is a primitive, so it can never be null, unlike the Integer intervals
	 * below.
	 */
	private int port = 80;
	/**
	 * Defaults to the string "tcp"; this class never checks the value against a list of protocols.
	 */
	private String protocol = "tcp";
	private String secret;
	/**
	 * Every URL field starts as null and stays null until its setter stores a value.
	 */
	private String heartbeatUrl;
	private String deviceConfigSyncUrl;
	private String identifyCallbackUrl;
	private String imgRegUrl;
	private String qrcodeCallbackUrl;
	private String personSyncUrl;
	private String personDelUrl;
	/**
	 * The three intervals are boxed Integers defaulting to 30, 5 and 5; a setter may store null,
	 * so callers that unbox them must guard against NullPointerException.
	 */
	private Integer deviceConfigSyncInterval = 30;
	private Integer personSyncInterval = 5;
	private Integer personDelInterval = 5;

	public Integer getDeviceConfigSyncInterval() {
		return deviceConfigSyncInterval;
	}

	public String getDeviceConfigSyncUrl() {
		return deviceConfigSyncUrl;
	}

	public String getHeartbeatUrl() {
		return heartbeatUrl;
	}

	public String getHost() {
		return host;
	}

	public String getIdentifyCallbackUrl() {
		return identifyCallbackUrl;
	}

	public String getImgRegUrl() {
		return imgRegUrl;
	}

	public Integer getPersonDelInterval() {
		return personDelInterval;
	}

	public String getPersonDelUrl() {
		return personDelUrl;
	}

	public Integer getPersonSyncInterval() {
		return personSyncInterval;
	}

	public String getPersonSyncUrl() {
		return personSyncUrl;
	}

	public int getPort() {
		return port;
	}

	public String getProtocol() {
		return protocol;
	}

	public String getQrcodeCallbackUrl() {
		return qrcodeCallbackUrl;
	}

	public String getSecret() {
		return secret;
	}

	/**
	 * Accepts null, zero or negative values without any range check.
	 */
	public void setDeviceConfigSyncInterval(Integer deviceConfigSyncInterval) {
		this.deviceConfigSyncInterval = deviceConfigSyncInterval;
	}

	public void setDeviceConfigSyncUrl(String deviceConfigSyncUrl) {
		this.deviceConfigSyncUrl = deviceConfigSyncUrl;
	}

	public void setHeartbeatUrl(String heartbeatUrl) {
		this.heartbeatUrl = heartbeatUrl;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setIdentifyCallbackUrl(String identifyCallbackUrl) {
		this.identifyCallbackUrl = identifyCallbackUrl;
	}

	public void setImgRegUrl(String imgRegUrl) {
		this.imgRegUrl = imgRegUrl;
	}

	public void setPersonDelInterval(Integer personDelInterval) {
		this.personDelInterval = personDelInterval;
	}

	public void setPersonDelUrl(String personDelUrl) {
		this.personDelUrl = personDelUrl;
	}

	public void setPersonSyncInterval(Integer personSyncInterval) {
		this.personSyncInterval = personSyncInterval;
	}

	public void setPersonSyncUrl(String personSyncUrl) {
		this.personSyncUrl = personSyncUrl;
	}

	/**
	 * Stores any int, including values outside the TCP port range 0 to 65535.
	 */
	public void setPort(int port) {
		this.port = port;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public void setQrcodeCallbackUrl(String qrcodeCallbackUrl) {
		this.qrcodeCallbackUrl = qrcodeCallbackUrl;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}
}
