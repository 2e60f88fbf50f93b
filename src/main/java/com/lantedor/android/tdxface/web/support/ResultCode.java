/*
 * Lists the string codes and Chinese messages used in JSON replies. "000" is success and 400 to
 * 500 follow HTTP style; the rest fall in ranges for device (10xx), face (20xx), person (3000) and
 * advertisement (4000) failures.
 */
package com.lantedor.android.tdxface.web.support;

/**
 * Description: 自定义HTTP提示码
 */
public enum ResultCode {
    SUCCESS("000", "success"),

    BAD_REQUEST("400", "请求参数错误"),

    UNAUTHORIZED("401", "鉴权失败"),

    FORBIDDEN("403", "禁止访问"),

    INTERNAL_SERVER_ERROR("500", "服务端内部错误"),

    DEVICE_REBOOT_FAILED("1010", "设备重启失败, un root."),

    DEVICE_REMAIN_SPACE_ALARM("1011", "设备磁盘空间不足."),


    FACE_CREATE_FAILED("2000", "图片解析异常"),

    FACE_REMOVE_FAILED("2010", "删除人脸失败"),

    FACE_UPDATE_FAILED("2020", "更新人脸失败"),

    FACE_NOT_EXISTS("2030", "人脸不存在"),

    FACE_CHECK_FAILED("2040", "人脸检测失败"),


    PERSON_NOT_EXISTS("3000", "人员不存在"),


    AD_CREATE_FAILED("4000", "广告创建失败");


    /**
     * Codes are strings, so "000" keeps its leading zeros when written into a reply.
     */
    private final String code;

    private final String message;

    ResultCode(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

}
