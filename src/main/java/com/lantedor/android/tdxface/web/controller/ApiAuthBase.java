/*
 * Gives API controllers a shared password check: the caller's pass is compared with the password
 * stored for the device. A failed check returns an UNAUTHORIZED JSON error, and a passed check
 * returns an empty string.
 */
package com.lantedor.android.tdxface.web.controller;

import com.lantedor.android.core.util.StringUtils2;
import com.lantedor.android.tdxface.R;
import com.lantedor.android.tdxface.app.App;
import com.lantedor.android.tdxface.util.DeviceUtils;
import com.lantedor.android.tdxface.web.support.HttpResultUtils;
import com.lantedor.android.tdxface.web.support.ResultCode;

public abstract class ApiAuthBase  {

	
	/**
	 * 校验接口通信密码，校验通过时返回空字符串，否则返回错误结果
	 */
	protected String checkCode(String pass){
		String result = "";
		if(StringUtils2.isEmpty(pass)){
			return HttpResultUtils.errorJson(ResultCode.UNAUTHORIZED.getCode(), App.getContext().getString(R.string.api_commucation_code_not_empty));
		}
		String code = DeviceUtils.getDeviceApiPass();
		// The caller's value is checked first, so an empty request password is reported ahead of
		// an unset device password. While the device has no password, every call that reaches this
		// line fails here.
		if(StringUtils2.isEmpty(code)){
			return HttpResultUtils.errorJson(ResultCode.UNAUTHORIZED.getCode(), App.getContext()
					.getString(R.string.api_commucation_code_init));
		}
		// The match is exact and case-sensitive, so "abc" against "ABC" fails.
		if(!pass.equals(code)){
			return HttpResultUtils.errorJson(ResultCode.UNAUTHORIZED.getCode(), App.getContext()
					.getString(R.string.api_commucation_code_param_error));
		}
		return result;
	}
	
	
}
