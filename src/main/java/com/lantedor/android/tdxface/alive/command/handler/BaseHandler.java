/*
 * Builds, fills and serializes JSON replies for command handlers, and checks request signatures.
 * createResponse sets a reply's cmd and seqId. writeResult, writeError and writeCodeMessage then
 * stamp a code and message on it and pass it to serializeResponse, which logs the request and the
 * JSON text and returns that text. verifySign accepts a request only if it names this device's key
 * and carries an MD5 signature over the key, the nonce and the server secret.
 */
package com.lantedor.android.tdxface.alive.command.handler;

import com.lantedor.android.core.log.Logger;
import com.lantedor.android.core.util.JsonUtils;
import com.lantedor.android.core.util.Md5Util;
import com.lantedor.android.tdxface.alive.protocol.BaseJsonResponse;
import com.lantedor.android.tdxface.util.DeviceUtils;
import com.lantedor.android.tdxface.web.support.ResultCode;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;

public abstract class BaseHandler implements CommandHandler {
	
	private String serializeResponse(Object request,BaseJsonResponse response) {
		Logger.withTag("BaseHandler").debug(" request:" + request);
		String resp = JsonUtils.toJson(response);
		Logger.withTag("BaseHandler").debug(" response:" + resp);
		return resp;
	}
	
	/**
	 * Hashes "deviceKey=<key>&nonce=<nonce>&key=<secret>" and lowercases it, so a sender must send
	 * lowercase hex. For key "A1" and nonce "42" the input is "deviceKey=A1&nonce=42&key=" plus
	 * the secret. A null nonce is joined as the text "null".
	 */
	private static String signRequest(String deviceKey, String nonce) {
		String raw = "deviceKey=" + deviceKey + "&nonce=" + nonce;
		// 用服务端密钥生成签名
		String sign = Md5Util.md5(raw + "&key=" + DeviceUtils.getServerConfig().getSecret()).toLowerCase();
		return sign;
	}
	
	protected BaseJsonResponse createResponse(CommandType commandType,String seqId){
		BaseJsonResponse response = new BaseJsonResponse();
		response.setCmd(commandType.getCommandName());
		response.setSeqId(seqId);
		return response;
	}

	protected String writeResult(Object request,BaseJsonResponse bean, ResultCode code) {
		bean.setCode(code.getCode());
		bean.setMsg(code.getMessage());
		return serializeResponse(request,bean);
	}
	
	/**
	 * The code is always "500" and the message is the exception's own, which may be null.
	 */
	protected String writeError(Object request,BaseJsonResponse bean, Exception e) {
		bean.setCode("500");
		bean.setMsg(e.getMessage());
		Logger.withTag("BaseHandler").errorException(e, e.getMessage());
		return serializeResponse(request, bean);
	}
	
	protected String writeCodeMessage(Object request,BaseJsonResponse bean,String code,String msg){
		bean.setCode(code);
		bean.setMsg(msg);
		return serializeResponse(request,bean);
	}
	
	/**
	 * Returns false when sign or deviceKey is missing or the key is not this device's. A
	 * non-string value in any of the three fields throws ClassCastException.
	 */
	protected boolean verifySign(final Map<String, Object> json) {
		String oldsign = (String) json.get("sign");
		String deviceKey = (String) json.get("deviceKey");
		String nonce = (String) json.get("nonce");
		// 判断是否是自己的deviceKey
		if(deviceKey == null || oldsign == null || !deviceKey.equals(DeviceUtils.getDeviceKey())) return false;
		String sign = signRequest(deviceKey, nonce);
		// 判断签名是否来自自己
		return MessageDigest.isEqual(oldsign.getBytes(StandardCharsets.UTF_8), sign.getBytes(StandardCharsets.UTF_8));
	}
}
