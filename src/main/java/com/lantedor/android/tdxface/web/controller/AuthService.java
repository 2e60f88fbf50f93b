/*
 * Implements the web admin account and server settings: login, logout, password check and change,
 * and reading and writing the upstream server configuration. Every password check hashes the input
 * with Md5Util and compares it with the hash stored under 'USER.LOGIN.PWD'. Login and
 * changePassword write one fixed 'sessionKey' entry in SessionStore, and logout removes it.
 * updateServerConfig edits and saves the ServerConfig from DeviceUtils, then marks the app ready
 * two seconds later.
 */
package com.lantedor.android.tdxface.web.controller;

import android.support.annotation.Nullable;

import com.google.android.collect.Maps;
import com.lantedor.android.core.util.AppContextHolder;
import com.lantedor.android.core.util.GsonSpUtils;
import com.lantedor.android.core.util.IdGenerator;
import com.lantedor.android.core.util.InputValidator;
import com.lantedor.android.core.util.Md5Util;
import com.lantedor.android.core.util.SessionStore;
import com.lantedor.android.core.util.StringUtils2;
import com.lantedor.android.core.util.ThreadUtils;
import com.lantedor.android.tdxface.alive.ServiceHolder;
import com.lantedor.android.tdxface.model.ServerConfig;
import com.lantedor.android.tdxface.util.DeviceUtils;
import com.lantedor.android.tdxface.web.support.HttpResultUtils;
import com.lantedor.android.tdxface.web.support.ResultCode;
import com.yanzhenjie.andserver.error.BasicException;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class AuthService {

    /**
     * When nothing is stored, the built-in hash is used. String.equals is case-sensitive, so the
     * stored hex and Md5Util's output must use the same letter case.
     */
    private boolean isPasswordValid(String password) {
        String encryptedPwd = (String) GsonSpUtils.getObject("USER.LOGIN.PWD",
                "E1DB6F0379E148A24BE84916D1457BD0" // default password is 123456
        );
        return encryptedPwd.equals(Md5Util.md5(password));
    }

    public String logout() {
        SessionStore.getInstance().remove("sessionKey");
        return HttpResultUtils.successJson(null);
    }

    /**
     * A wrong password still gets a success response, with data false. Only an empty input is an
     * error: it is thrown as BasicException with the BAD_REQUEST code parsed to an int.
     */
    public String verifyPassword(String qPassword) {
        if (StringUtils2.isEmpty(qPassword)) {
            throw new BasicException(Integer.parseInt(ResultCode.BAD_REQUEST.getCode()), "原密码不能为空！");
        }
        boolean isValid = isPasswordValid(qPassword);
        return HttpResultUtils.successJson(isValid);
    }

    /**
     * Only the exact, case-sensitive name 'admin' passes. Empty input on either field throws,
     * while a wrong password returns an error JSON instead.
     */
    public String login(String username, String password) {
        // 用户名错误
        if (StringUtils2.isEmpty(username) || !"admin".equals(username)) {
            throw new BasicException(Integer.parseInt(ResultCode.BAD_REQUEST.getCode()), "登录帐号错误！");
        }
        // 密码错误
        if (StringUtils2.isEmpty(password)) {
            throw new BasicException(Integer.parseInt(ResultCode.BAD_REQUEST.getCode()), "登录密码错误！");
        }
        boolean isValid = isPasswordValid(password);
        if (isValid) {
            // The new id goes under the fixed 'sessionKey' entry, the same one logout removes,
            // with 1800 as the third argument. It is returned as the response data.
            String sessionKey = IdGenerator.nextId();
            SessionStore.getInstance().put("sessionKey", sessionKey, 1800);
            return HttpResultUtils.successJson(sessionKey);
        } else {
            return HttpResultUtils.errorJson(ResultCode.BAD_REQUEST.getCode(), "登录失败, 密码错误！");
        }
    }

    /**
     * Empty port and interval strings default to 80, 30, 5 and 5. A non-numeric port makes
     * Integer.parseInt throw at setPort, before anything is saved.
     */
    public String updateServerConfig(String ip, String port, String appKey,
                                     String protocol,
                                     String deviceConfigSyncInterval, String personSyncInterval, String personDelInterval) {
        if (StringUtils2.isEmpty(port)) port = "80";
        if (StringUtils2.isEmpty(deviceConfigSyncInterval)) deviceConfigSyncInterval = "30";
        if (StringUtils2.isEmpty(personSyncInterval)) personSyncInterval = "5";
        if (StringUtils2.isEmpty(personDelInterval)) personDelInterval = "5";
        // save server config
        ServerConfig serverConfig = DeviceUtils.getServerConfig();
        serverConfig.setHost(ip);
        serverConfig.setPort(Integer.parseInt(port));
        serverConfig.setSecret(appKey);
        serverConfig.setProtocol(protocol);
        // This branch blanks only the three sync URLs. It keeps the stored heartbeat URL, identify
        // URL and intervals, and stops the ServiceHolder instance.
        if ("tcp".equals(protocol)) {
            // tcp协议--隐藏sync地址
            serverConfig.setDeviceConfigSyncUrl("");
            serverConfig.setPersonSyncUrl("");
            serverConfig.setPersonDelUrl("");
            ServiceHolder.getInstance().stop();
        } else if (InputValidator.isValidAddress(ip)) {
            serverConfig.setHeartbeatUrl("http://" + ip + ":" + port + "/device/heartbeat");// 心跳上报地址
            serverConfig.setIdentifyCallbackUrl("http://" + ip + ":" + port + "/record/identify");// 识别回调地址
            serverConfig.setDeviceConfigSyncUrl("http://" + ip + ":" + port + "/device/config/sync");// 设备配置上报地址
            serverConfig.setPersonSyncUrl("http://" + ip + ":" + port + "/person/sync"); // 人员同步上报地址
            serverConfig.setPersonDelUrl("http://" + ip + ":" + port + "/person/del"); // 人员删除上报地址

            serverConfig.setDeviceConfigSyncInterval(Integer.parseInt(deviceConfigSyncInterval));
            serverConfig.setPersonSyncInterval(Integer.parseInt(personSyncInterval));
            serverConfig.setPersonDelInterval(Integer.parseInt(personDelInterval));

        } else {
            // 地址无效--清空上报地址
            serverConfig.setHeartbeatUrl("");
            serverConfig.setIdentifyCallbackUrl("");
            serverConfig.setDeviceConfigSyncUrl("");
            serverConfig.setPersonSyncUrl("");
            serverConfig.setPersonDelUrl("");
        }
        // Runs after whichever branch was taken, so host, port, secret and protocol are saved in
        // all three cases.
        DeviceUtils.saveServerConfig(serverConfig);

        // Fires two seconds later: doInBackground yields 'ok', and onSuccess passes it to
        // onResultString, which ignores the value and sets AppContextHolder ready. The response
        // below is returned before that happens.
        ThreadUtils.executeDelayed(new ThreadUtils.Callback2() {
            @Override
            public Object doInBackground() {
                return getResultText();
            }

            @Override
            public void onSuccess(@Nullable Object result) {
                onResultString((String) result);
            }

            public void onResultString(@Nullable String result) {
                AppContextHolder.setReady(true);
            }

            public String getResultText() {
                return "ok";
            }
        }, 2L, TimeUnit.SECONDS);

        return HttpResultUtils.successJson(null);
    }

    /**
     * Port and intervals are turned into strings with String.valueOf. The key 'secret' holds what
     * updateServerConfig takes as appKey.
     */
    public String getServerConfig() {
        Map<String, String> map = Maps.newHashMap();
        ServerConfig serverConfig = DeviceUtils.getServerConfig();
        map.put("ip", serverConfig.getHost());
        map.put("port", String.valueOf(serverConfig.getPort()));
        map.put("secret", serverConfig.getSecret());
        map.put("protocol", serverConfig.getProtocol());
        map.put("deviceConfigSyncInterval", String.valueOf(serverConfig.getDeviceConfigSyncInterval()));
        map.put("personSyncInterval", String.valueOf(serverConfig.getPersonSyncInterval()));
        map.put("personDelInterval", String.valueOf(serverConfig.getPersonDelInterval()));
        return HttpResultUtils.successJson(map);
    }

    /**
     * Empty fields throw first. A wrong old password returns an error JSON and leaves the stored
     * hash as it was.
     */
    public String changePassword(String qPassword, String password) {
        if (StringUtils2.isEmpty(qPassword)) {
            throw new BasicException(Integer.parseInt(ResultCode.BAD_REQUEST.getCode()), "原密码不能为空！");
        }
        if (StringUtils2.isEmpty(password)) {
            throw new BasicException(Integer.parseInt(ResultCode.BAD_REQUEST.getCode()), "新密码不能为空！");
        }

        boolean isValid = isPasswordValid(qPassword);
        if (!isValid) {
            return HttpResultUtils.errorJson(ResultCode.BAD_REQUEST.getCode(), "更新失败，原密码错误！");
        }
        GsonSpUtils.putObject("USER.LOGIN.PWD", Md5Util.md5(password));

        // After the new hash is saved, a fresh id is written to 'sessionKey' with the same 1800
        // argument as login. The response carries no data.
        String sessionKey = IdGenerator.nextId();
        SessionStore.getInstance().put("sessionKey", sessionKey, 1800);
        return HttpResultUtils.successJson(null);
    }
}
